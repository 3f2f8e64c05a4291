/*
 * Shows one web page in a pull-to-refresh WebView, with a bottom bar for refresh, quit, back and
 * forward, a banner ad and an action-bar menu for sharing, copying, opening in a browser, mailing
 * and searching. onCreate reads the "url" and "title" extras from the launching Intent, configures
 * the WebView, installs the chrome, page and download clients, loads the URL and then requests the
 * ad. The field currentUrl is shared state: onCreate sets it, the page client overwrites it on
 * each intercepted web link, and refresh and the menu actions read it. The lifecycle callbacks
 * pass pause, resume and destroy to the ad view and the WebView, and destruction of the WebView is
 * deferred through a Handler.
 */
package com.shopping.navigation;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syritec.common.android.AndroidUtils;
import com.syritec.common.log.Log;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.shopping.navigation.object.Ads;

public class SimpleWebActivity extends ActionBarActivity {

    private Intent intent;
    private Bundle extras;
    /**
     * Each instance of this screen keeps its own current URL. It is updated on each intercepted
     * link and read by refresh, share, copy, open-in-browser and mail.
     */
    private String currentUrl;
    /**
     * Read once from the extras; each page title received later replaces it in the action bar.
     */
    private String title;
    private PullToRefreshWebView pullToRefreshWebView;
    private WebView webView;
    private ProgressBar progressBar;

    protected RelativeLayout quitLayout;
    protected RelativeLayout refreshLayout;
    protected RelativeLayout backLayout;
    protected RelativeLayout preLayout;

    private AdView adView;
    private LinearLayout adContainer;

    private SearchView searchView;
    /**
     * Created with the activity, so it posts to the thread that builds the activity; onDestroy
     * uses it for the delayed WebView teardown.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_web);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        quitLayout = (RelativeLayout) findViewById(R.id.rl_quit);
        refreshLayout = (RelativeLayout) findViewById(R.id.rl_refresh);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        preLayout = (RelativeLayout) findViewById(R.id.rl_pre);

        pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.ptrWebview);
        webView = pullToRefreshWebView.getRefreshableView();

        // 加载进度条
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Height of the loading bar: 2 dp converted to pixels for this screen.
        int dp = AndroidUtils.dp2px(getApplicationContext(), 2);
        // WebView is an AbsoluteLayout, so these params with x and y of 0 pin the full-width bar
        // to the top-left corner of the page view.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, dp, 0, 0));
        Drawable drawable = getResources().getDrawable(R.drawable.customer_seek);
        progressBar.setProgressDrawable(drawable);
        webView.addView(progressBar);

        webView.requestFocus();

        adContainer = (LinearLayout) findViewById(R.id.ll_ad);

        refreshLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads currentUrl, the last URL set by onCreate or by an intercepted link.
                // Exceptions and OutOfMemoryError are swallowed so a tap cannot crash the screen.
                try {
                    webView.loadUrl(currentUrl);
                } catch (Exception e) {

                } catch (OutOfMemoryError ex) {

                }
                ShoppingApp.sendEvent("webview", "bottomclick", "refresh");
            }
        });

        quitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShoppingApp.sendEvent("webview", "bottomclick", "quit");
                if (webView.canGoBack() == true) { // 如果webview 可以返回上一个页面，则返回，否则finish()结束该页面
                    webView.goBack();
                } else {
                    // Child views, including the progress bar, are detached before finishing; any
                    // failure here is ignored so finish still runs.
                    try {
                        if (webView != null) {
                            webView.removeAllViews();
                        }
                    } catch (Exception e) {

                    }
                    SimpleWebActivity.this.finish();
                }
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike quit, back never closes the screen and only shows a toast when there is
                // no history.
                if (webView.canGoBack() == true) {
                    webView.goBack();
                } else {
                    Toast.makeText(getApplicationContext(), "No page to back!", Toast.LENGTH_SHORT).show();
                }
                ShoppingApp.sendEvent("webview", "bottomclick", "goback");
            }
        });
        preLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No canGoForward check is made here, unlike the back button.
                webView.goForward();
                ShoppingApp.sendEvent("webview", "bottomclick", "pre");
            }
        });

        // Precondition: the Intent must carry extras with a "url" string, because getExtras
        // returns null when there are none and the next line would then throw.
        intent = getIntent();
        extras = intent.getExtras();
        currentUrl = extras.getString("url");
        title = extras.getString("title");
        getSupportActionBar().setTitle(title);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // Together with overview mode, a wide viewport renders pages zoomed out to fit the screen
        // width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Below API 19 images start disabled so text can show first; onPageFinished turns them
        // back on.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            // Shows JavaScript alerts as a native dialog. It cannot be cancelled, so OK is the
            // only way to call confirm, and returning true tells the WebView the alert is handled.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SimpleWebActivity.this).setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            // At 100 the bar is hidden and the pull-to-refresh spinner is stopped; any other value
            // shows the bar and sets its level, so 40 fills 40 of the bar's default maximum of
            // 100.
            public void onProgressChanged(WebView view, int progress) {
                try {
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);
                        pullToRefreshWebView.onRefreshComplete();
                    } else {
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        progressBar.setProgress(progress);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                getSupportActionBar().setTitle(title);
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Starts the action-bar spinner; onPageFinished stops it.
                SimpleWebActivity.this.setProgressBarIndeterminateVisibility(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The WebView's error description is shown to the user as it is.
                Toast.makeText(SimpleWebActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with other schemes, such as tel:, mailto: or market:, open in the app that
                // handles them.
                if (!URLUtil.isNetworkUrl(url)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                    }
                    return true;
                }
                // Stored before loading, so refresh and the menu actions act on this link even if
                // the load fails.
                currentUrl = url;
                Log.d("webviewclient", "shouldOverrideUrlLoading");
                try {
                    view.loadUrl(url);
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    // A failed load from low memory asks for a collection and is otherwise
                    // ignored.
                    System.gc();
                }
                // True because the URL was already loaded into this same view. Every web link
                // stays inside this WebView.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("webviewclient", "onPageFinished");
                SimpleWebActivity.this.setProgressBarIndeterminateVisibility(false);
                // Only below API 19 is image loading still off at this point; the first finished
                // page turns it on for every later page.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        this.webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                // Downloads are handed to whatever app opens this URI with ACTION_VIEW; the
                // WebView downloads nothing itself.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        try {
            // First page load; on OutOfMemoryError the screen stays up with no page.
            webView.loadUrl(currentUrl);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
        }

        // Banner ad, using the unit id from Ads, added at the bottom centre of the ad container.
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(Ads.UNIT_ID);
        adView.setAdSize(AdSize.BANNER);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER | Gravity.BOTTOM;
        adContainer.addView(adView, params);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Reports this screen to analytics under the class's simple name.
        ShoppingApp.sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        // The ad and WebView pause before super.onPause, and onResume resumes them after
        // super.onResume, the reverse order.
        adView.pause();
        try {
            if (webView != null) {
                webView.onPause();
            }
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        try {
            if (webView != null) {
                webView.onResume();
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        try {
            if (webView != null) {
                // The WebView is destroyed only after the zoom-controls timeout plus one second,
                // since built-in zoom controls are enabled in onCreate. The runnable reads the
                // webView field when it runs, so the field stays set until then.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        webView.stopLoading();
                        webView.setVisibility(View.GONE);
                        webView.removeAllViews();
                        webView.destroy();
                        webView = null;
                    }
                }, ViewConfiguration.getZoomControlsTimeout() + 1000);

                // The pull-to-refresh wrapper is cleared at once, before the delayed WebView
                // teardown runs.
                pullToRefreshWebView.removeAllViews();
                pullToRefreshWebView = null;
            }
        } catch (Exception e) {

        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back follows the same rule as the quit button: history first, finish when empty. Other
        // keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack() == true) { // 如果webview 可以返回上一个页面，则返回，否则finish()结束该页面
                webView.goBack();
            } else {
                try {
                    if (webView != null) {
                        webView.removeAllViews();
                    }
                } catch (Exception e) {

                }
                finish();
            }
            // Back is consumed in both branches, so the default handling never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for every item handled here; unknown ids return the superclass result.
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up calls onBackPressed directly, so it closes the screen without walking the WebView
            // history as onKeyDown does.
            super.onBackPressed();
            break;
        case R.id.mi_share:
            // Share text holds currentUrl and a store link built from this app's package name.
            AndroidUtils.share(this, getString(R.string.app_name), "I found a very good product:" + currentUrl
                    + ", App download url is: https://play.google.com/store/apps/details?id=" + getPackageName());
            break;
        case R.id.mi_copy:
            AndroidUtils.setToClipboard(this, currentUrl);
            Toast.makeText(this, "Copy Success!", Toast.LENGTH_SHORT).show();
            break;
        case R.id.mi_open_browser:
            // Opens currentUrl in an external app; it must not be null, since Uri.parse rejects
            // null.
            Uri uri = Uri.parse(currentUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
            break;
        case R.id.mi_mail:
            // ACTION_SENDTO with a bare mailto: URI offers only mail apps, with subject and body
            // prefilled.
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setData(Uri.parse("mailto:"));
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            email.putExtra(Intent.EXTRA_TEXT, "  The URL is : " + currentUrl);
            startActivity(email);
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // The action view is read through MenuItemCompat. mi_search must be in R.menu.web, or this
        // lookup fails.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.mi_search));
        // Set to true here, but the call at the end of this method sets it to false, so the field
        // ends up expanded.
        searchView.setIconifiedByDefault(true);
        searchView.setEnabled(true);
        searchView.clearFocus();
        searchView.setQueryHint("Search products");

        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Hides the keyboard and hands the query to SearchActivity as an ACTION_SEARCH
                // intent. Returning true marks the submit as handled, so SearchView sends no
                // search intent of its own.
                AndroidUtils.hideIME(SimpleWebActivity.this, true);
                Intent intent = new Intent(SimpleWebActivity.this, SearchActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // False leaves each text change to the SearchView's default handling.
                return false;
            }
        };

        searchView.setOnQueryTextListener(listener);

        // Uses the searchable configuration registered for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        // True makes the inflated menu show.
        return true;
    }
}
