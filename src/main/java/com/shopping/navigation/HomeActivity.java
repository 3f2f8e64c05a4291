/*
 * Main screen: shows MenuFragment in the content frame and lays a banner ad over the bottom edge.
 * The ad view is created in onCreate and then paused, resumed and destroyed along with the
 * activity. The back key opens a rating dialog instead of closing the screen, so the activity ends
 * only through that dialog. Action bar items open SimpleWebActivity with a URL and title, start a
 * share, or send a typed query to SearchActivity.
 */
package com.shopping.navigation;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syritec.common.android.AndroidUtils;
import com.syritec.storage.SharedPerferencesUtils;
import com.syritec.ui.dialog.IphoneDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.shopping.navigation.object.Ads;
import com.shopping.navigation.object.CommonAPI;

public class HomeActivity extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// After a configuration change the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			MenuFragment fragment = new MenuFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commit();
		}
		// Must be assigned here, because onPause, onResume and onDestroy call adView without a
		// null check.
		adView = new AdView(getApplicationContext());
		adView.setAdUnitId(Ads.UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = new LinearLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// addContentView stacks this layout over the existing content, so BOTTOM |
		// CENTER_HORIZONTAL pins the banner to the bottom of the screen above the fragment.
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		this.addContentView(layout, params);
		layout.addView(adView,params);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// Passes the simple class name, "HomeActivity", to ShoppingApp.sendScreen.
		ShoppingApp.sendScreen(getClass().getSimpleName());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true) and never reaches the superclass; every other key gets the
		// default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// show dialog
			showRatingDialog();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onPause() {
		// The ad is paused before the superclass call and resumed after it, so it runs only while
		// the activity is in the foreground.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * The positive button is labelled "Not Now" and finishes the activity. The negative button is
	 * labelled "Rate Now" and opens this app's store page.
	 */
	public void showRatingDialog() {
		IphoneDialog.Builder builder = new IphoneDialog.Builder(this);
		builder.setMessage("Can you give us a feedback? Thanks a lot!");
		builder.setTitle("Notice");
		builder.setPositiveButton("Not Now",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HomeActivity.this.finish();
					}
				});
		builder.setNegativeButton("Rate Now",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// navigation to googleplay
						Uri uri = Uri.parse("market://details?id="
								+ getPackageName());
						// The market: scheme needs an app that handles store links. If none
						// exists, the exception is swallowed and "rated" is still stored as "Y".
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
						}
						// update rate status
						SharedPerferencesUtils.setStringSharedPerferences(
								HomeActivity.this, "rated", "Y");
					}
				});
		IphoneDialog dialog = builder.create();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		// Window attributes are edited before show(). Assigning flags replaces every earlier flag
		// with FLAG_DIM_BEHIND alone, so 0.55 dimming applies behind a dialog sized to its
		// content.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.dimAmount = 0.55f;
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.windowAnimations = R.style.dialog_fragment_animation;
		window.setAttributes(lp);
		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home/up button is consumed with no action.
			return true;
		case R.id.mi_best_selling:
			// The three web items differ only in the "url" and "title" extras and the event label,
			// and each starts SimpleWebActivity in a new task.
			Intent intentBS = new Intent(this, SimpleWebActivity.class);
			intentBS.putExtra("url", CommonAPI.bestSellingUrl);
			intentBS.putExtra("title", "Best Selling");
			intentBS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentBS);
			ShoppingApp.sendEvent("homePage", "bestSelling", "click");
			return true;
		case R.id.mi_super_deal:
			Intent intentSD = new Intent(this, SimpleWebActivity.class);
			intentSD.putExtra("url", CommonAPI.superDealsUrl);
			intentSD.putExtra("title", "Super Deals");
			intentSD.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentSD);
			ShoppingApp.sendEvent("homePage", "superDeals", "click");
			return true;
		case R.id.mi_coupon:
			Intent intentCp = new Intent(this, SimpleWebActivity.class);
			intentCp.putExtra("url", CommonAPI.getCouponFreeUrl);
			intentCp.putExtra("title", "Get Coupon Free");
			intentCp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentCp);
			ShoppingApp.sendEvent("homePage", "coupon", "click");
			return true;
		case R.id.mi_share:
			// The share text ends with a Play Store link built from this app's package name.
			AndroidUtils
					.share(this, getString(R.string.app_name),
							"I found a very useful application, come to experience it! download url is: https://play.google.com/store/apps/details?id="
									+ getPackageName());
			ShoppingApp.sendEvent("homePage", "share", "click");
			return true;
		default:
			// Ids not listed here fall through to the superclass.
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem searchItem;
		getMenuInflater().inflate(R.menu.main, menu);
		// 搜索按钮
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchItem = menu.findItem(R.id.mi_search);
		searchView = (SearchView) MenuItemCompat
				.getActionView(searchItem);
		// Iconified by default first, but the later false call wins, so the search field shows
		// expanded.
		searchView.setIconifiedByDefault(true);
		searchView.setEnabled(true);
		searchView.clearFocus();
		searchView.setQueryHint("Search products");
		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						// Hides the keyboard, then sends the query to SearchActivity as an
						// ACTION_SEARCH intent with the SearchManager.QUERY extra.
						AndroidUtils.hideIME(HomeActivity.this, true);
						Intent intent = new Intent(HomeActivity.this,
								SearchActivity.class);
						intent.setAction(Intent.ACTION_SEARCH);
						intent.putExtra(SearchManager.QUERY, query);
						startActivity(intent);
						return true;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						// Returning false leaves typing to SearchView's default behaviour.
						return false;
					}
				});
		// Assumes current activity is the searchable activity
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		return true;
	}

	/**
	 * Set only once onCreateOptionsMenu has run.
	 */
	private SearchView searchView;
	private AdView adView;
}
