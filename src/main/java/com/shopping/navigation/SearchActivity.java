/*
 * Shows paged product search results in a pull-to-refresh list and lets the user change the
 * keywords, the category and the price range. Every search path writes into the static parameter
 * map and starts a SearchTask: the edit box, its button, the action-bar SearchView, a search
 * intent and the filter dialog. New searches reset the page to 1 and ask the task to clear the
 * list, while pull-up and adapter load-more requests bump the page and append. SearchTask posts
 * the parameters off the main thread, then fills the one product list that both adapters share, so
 * switching layout needs no reload. The banner ad is hidden when a request starts, unless an idle
 * load is running, and shown again three seconds after each result.
 */
package com.shopping.navigation;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syritec.common.android.AndroidUtils;
import com.syritec.common.json.JsonUtils;
import com.syritec.net.NetWorkClient;
import com.syritec.storage.SharedPerferencesUtils;
import com.syritec.ui.widget.TopViewTouchScrollListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shopping.navigation.object.Ads;
import com.shopping.navigation.object.CommonAPI;
import com.shopping.navigation.object.SearchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implements the scroll-direction callbacks so the TopViewTouchScrollListener set up in onCreate
 * can call scrollUp and scrollDown, which slide the search bar out or in.
 */
public class SearchActivity extends ActionBarActivity implements TopViewTouchScrollListener.OnScrollDirectListener{

	/**
	 * Single list behind both adapters; only SearchTask.handleResult clears it or appends to it,
	 * so both layouts always show the same items.
	 */
	private List<SearchInfo.SearchResult.ProductInfo> products = new ArrayList<SearchInfo.SearchResult.ProductInfo>();
	/**
	 * Chooses which adapter the list shows. It is loaded from the "isBig" preference in onCreate
	 * and flipped by the switch menu item.
	 */
	private boolean isLargeMode = false;
	private MenuItem switchItem;
	private EditText searchEdit;
	private Button searchButton;
	private SmallProductAdapter smallAdapter;
	private LargeProductAdapter largeAdapter;
	/**
	 * The search parameters and page number are static, so they outlive the activity and are shared
	 * by every instance. onCreate rewrites every search key before the first request.
	 */
	private static HashMap<String, String> searchParams = new HashMap<String, String>();
	private static int pageNo = 1;
	/**
	 * Maps each display name to its categoryId parameter; "All Category" maps to the same empty id
	 * that new keyword searches write.
	 */
	private static HashMap<String, String> categoryIds = new HashMap<String, String>();
	/**
	 * Fixes the spinner order; the filter dialog needs every name here to also be a key in
	 * categoryIds.
	 */
	private static String [] categoryNames;
	private PullToRefreshListView resultList;
	private Button filterButton;
	static {
		categoryIds.put("All Category","");
		categoryIds.put("Apparel & Accessories", "3");
		categoryIds.put("Automobiles & Motorcycles", "34");
		categoryIds.put("Baby Products", "1501");
		categoryIds.put("Beauty & Health", "66");
		categoryIds.put("Computer & Networking", "7");
		categoryIds.put("Consumer Electronics", "44");
		categoryIds.put("Customized Products", "100008232");
		categoryIds.put("Electrical Equipment & Supplies", "5");
		categoryIds.put("Food", "2");
		categoryIds.put("Furniture", "1503");
		categoryIds.put("Gifts & Crafts", "17");
		categoryIds.put("Home & Garden", "15");
		categoryIds.put("Home Appliances", "6");
		categoryIds.put("Home Improvement", "13");
		categoryIds.put("Industry & Business", "200003590");
		categoryIds.put("Jewelry", "1509");
		categoryIds.put("Lights & Lighting", "39");
		categoryIds.put("Luggage & Bags", "1524");
		categoryIds.put("Office & School Supplies", "21");
		categoryIds.put("Phones & Telecommunications", "509");
		categoryIds.put("Shoes", "322");
		categoryIds.put("Sports & Entertainment", "18");
		categoryIds.put("Toys & Hobbies", "26");
		categoryIds.put("Watches", "1511");
		
		categoryNames = new String[] { "All Category", "Apparel & Accessories", "Automobiles & Motorcycles",
				"Baby Products", "Beauty & Health", "Computer & Networking", "Consumer Electronics",
				"Customized Products", "Electrical Equipment & Supplies", "Food", "Furniture", "Gifts & Crafts",
				"Home & Garden", "Home Appliances", "Home Improvement", "Industry & Business", "Jewelry",
				"Lights & Lighting", "Luggage & Bags", "Office & School Supplies", "Phones & Telecommunications",
				"Shoes", "Sports & Entertainment", "Toys & Hobbies", "Watches" };
	}

	private SearchView searchView;

	private String query;
	
	/**
	 * Created with the activity, so it runs on the main looper; handleResult sends it a delayed
	 * message to bring the banner container back.
	 */
	private Handler showAdHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(adContainer!=null && adContainer.getVisibility()!=LinearLayout.VISIBLE)
				adContainer.setVisibility(LinearLayout.VISIBLE);
			return true;
		}
	});
	private AdView adView;
	private MenuItem searchItem;
	private LinearLayout searchArea;
	private LinearLayout adContainer;
	/**
	 * Guards idle loads: scheduleIdleLoad sets it and handleResult clears it, so repeated
	 * load-more callbacks queue at most one IdleLoader until a response arrives.
	 */
	private boolean loading = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		resultList = (PullToRefreshListView) findViewById(R.id.ptl_search);
		searchEdit = (EditText) findViewById(R.id.et_search);
		searchButton = (Button) findViewById(R.id.btn_search);
		filterButton = (Button) findViewById(R.id.btn_filter);
		searchArea = (LinearLayout) findViewById(R.id.ll_search_area);
		// PULL_FROM_END makes the gesture at the bottom of the list load the next page instead of
		// refreshing from the top.
		resultList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		resultList.getLoadingLayoutProxy(true, true).setPullLabel("Pull to load more");
		resultList.getLoadingLayoutProxy(true, true).setReleaseLabel("Release to load more");
		resultList.getLoadingLayoutProxy(true, true).setRefreshingLabel("Loading...");
		resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up appends: the page is bumped before the request, and false keeps the
				// products already shown.
				pageNo++;
				searchParams.put("pageNo", String.valueOf(pageNo));
				new SearchTask().execute(CommonAPI.searchUrl, searchParams,false);
				ShoppingApp.sendEvent("search","NextPage",String.valueOf(pageNo));
			}
		});
		
		filterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog view is inflated fresh on each click and pre-filled from the current
				// parameters, so reopening it shows the filter in effect.
				View llFilter = getLayoutInflater().inflate(R.layout.ll_filter, null);
				final Spinner categorySpinner = (Spinner) llFilter.findViewById(R.id.sp_category);
				ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_spinner_item, categoryNames);
				categorySpinner.setAdapter(categoryAdapter);
				final EditText priceStart = (EditText) llFilter.findViewById(R.id.et_price_start);
				final EditText priceEnd = (EditText) llFilter.findViewById(R.id.et_price_end);
				if(!TextUtils.isEmpty(searchParams.get("priceFrom"))) priceStart.setText(searchParams.get("priceFrom"));
				if(!TextUtils.isEmpty(searchParams.get("priceTo"))) priceEnd.setText(searchParams.get("priceTo"));
				// Reverse-maps the stored id to its display name, then finds that name's spinner
				// index; for example, id "7" gives "Computer & Networking", which is index 5. An
				// id with no match leaves the spinner on its first item.
				if(!TextUtils.isEmpty(searchParams.get("categoryId"))){
					Set<String >keySet = categoryIds.keySet();
					String categoryName  = "";
					for (String key: keySet) {
						if(categoryIds.get(key).equals(searchParams.get("categoryId"))){
							categoryName = key;
							break;
						}
					}
					for (int i = 0; i < categoryNames.length; i++) {
						if(categoryNames[i].equals(categoryName)){
							categorySpinner.setSelection(i);
							break;
						}
					}
				}
				AlertDialog.Builder dialog = new AlertDialog.Builder(SearchActivity.this);
				dialog.setView(llFilter);
				dialog.setTitle("Filter");
				dialog.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Applying a filter restarts at page 1 and clears the list (true); blank
						// price boxes are sent as empty strings.
						String selectedStr = categorySpinner.getSelectedItem().toString();
						searchParams.put("categoryId", categoryIds.get(selectedStr));
						searchParams.put("priceFrom", priceStart.getText().toString());
						searchParams.put("priceTo", priceEnd.getText().toString());
						pageNo = 1;
						searchParams.put("pageNo","1");
						new SearchTask().execute(CommonAPI.searchUrl, searchParams,true);
						ShoppingApp.sendEvent("search","filter","apply");
					}
				});
				
				dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShoppingApp.sendEvent("search","filter","cancel");
					}
				});
				
				dialog.show();
				ShoppingApp.sendEvent("search","filter","pop");
			}
		});
		
		// One listener object serves as both the scroll and the touch listener and reports
		// direction back through scrollUp and scrollDown.
		TopViewTouchScrollListener listener = new TopViewTouchScrollListener();
		resultList.getRefreshableView().setOnScrollListener(listener);
		resultList.getRefreshableView().setOnTouchListener(listener);
		listener.setOnScrollDirectListener(this);
		// The query the activity was started with seeds the edit box, the title and the keywords
		// parameter for the first request.
		query = getIntent().getStringExtra(SearchManager.QUERY);
		ShoppingApp.sendEvent("search", "from", "editText");
		searchEdit.setText(query);
		getSupportActionBar().setTitle(query+" Results");
		pageNo = 1;
		searchParams.put("keywords", query);
		searchParams.put("trackingId", "YOUR_TRACKING_ID");
		searchParams.put("pageNo", String.valueOf(pageNo));
		searchParams.put("pageSize", "20");
		searchParams.put("categoryId", "");
		searchParams.put("commissionRateFrom", "");
		searchParams.put("commissionRateTo", "");
		searchParams.put("priceFrom", "");
		searchParams.put("priceTo", "");
		searchParams.put("promotionTo", "");

		// Both adapters wrap the same products list, and each asks for more through
		// scheduleIdleLoad rather than starting a request itself.
		smallAdapter = new SmallProductAdapter(this, products);
		largeAdapter = new LargeProductAdapter(this, products);
		smallAdapter.setOnLoadMoreListener(new SmallProductAdapter.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				scheduleIdleLoad();
			}
		});
		largeAdapter.setOnLoadMoreListener(new LargeProductAdapter.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				scheduleIdleLoad();
			}
		});
		
		// Restores the last chosen layout before the first request, so results appear in that
		// mode.
		isLargeMode  = SharedPerferencesUtils.getBooleanSharedPerferences(this, "isBig", false);
		if(isLargeMode){
			resultList.setAdapter(largeAdapter);
		}else{
			resultList.setAdapter(smallAdapter);
		}
		// First page with false; the list starts empty, so appending here has the same effect as
		// replacing.
		new SearchTask().execute(CommonAPI.searchUrl, searchParams,false);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled. An empty box shows a toast and
				// returns false, so the editor keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(TextUtils.isEmpty(searchEdit.getText().toString())){
						Toast.makeText(SearchActivity.this, "keywrods can not be empty!", Toast.LENGTH_SHORT).show();
					}else{
						// A new keyword search resets the page to 1 and clears the category and
						// price filters, so results are not narrowed by an earlier filter.
						AndroidUtils.hideIME(SearchActivity.this, true);
						searchParams.put("keywords", searchEdit.getText().toString());
						getSupportActionBar().setTitle(searchEdit.getText().toString()+" Results");
						pageNo = 1;
						searchParams.put("pageNo","1");
						searchParams.put("priceFrom", "");
						searchParams.put("priceTo", "");
						searchParams.put("categoryId", "");
						new SearchTask().execute(CommonAPI.searchUrl, searchParams,true);
						ShoppingApp.sendEvent("search","editAction","SearchKey");
						return true;
					}
				}
				return false;
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same reset as the keyboard search action: page 1, no category or price filter,
				// and the list is cleared.
				AndroidUtils.hideIME(SearchActivity.this, true);
				searchParams.put("keywords", searchEdit.getText().toString());
				getSupportActionBar().setTitle(searchEdit.getText().toString()+" Results");
				pageNo = 1;
				searchParams.put("pageNo", "1");
				searchParams.put("priceFrom", "");
				searchParams.put("priceTo", "");
				searchParams.put("categoryId", "");
				new SearchTask().execute(CommonAPI.searchUrl, searchParams,true);
				ShoppingApp.sendEvent("search","editAction","SearchBtn");
			}
		});
		
		// The banner sits in a LinearLayout added over the content at the bottom. The container,
		// not the AdView, is what SearchTask hides and showAdHandler shows.
		adView = new AdView(getApplicationContext());
		adView.setAdUnitId(Ads.UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		adContainer = new LinearLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM | Gravity.CENTER;
		addContentView(adContainer, params);
		adContainer.addView(adView, params);
		AdRequest adRequestBuilder = new AdRequest.Builder().build();
		adView.loadAd(adRequestBuilder);
		ShoppingApp.sendScreen(getClass().getSimpleName());
	}


	
	  /** Called when leaving the activity */
	  @Override
	  public void onPause() {
	    // The AdView is passed the activity's pause, resume and destroy events, so its work
	    // follows the screen's lifecycle.
	    adView.pause();
	    super.onPause();
	  }
	
	  /** Called when returning to the activity */
	  @Override
	  public void onResume() {
	    super.onResume();
	    adView.resume();
	  }
	
	  /** Called before the activity is destroyed */
	  @Override
	  public void onDestroy() {
	    adView.destroy();
	    super.onDestroy();
	  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handle = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up acts like back, returning to the previous screen rather than to a fixed parent.
			super.onBackPressed();
			break;
		case R.id.mi_share:
			AndroidUtils.share(this, getString(R.string.app_name), "I found a very useful application, come to experience it! download url is: https://play.google.com/store/apps/details?id="+getPackageName());
	

			break;
		case R.id.mi_switch:
			// Saves the new mode so the next onCreate and onCreateOptionsMenu start in it, swaps
			// the adapter on the same list, and sets the item's title and icon to offer the other
			// mode. switchItem was set in onCreateOptionsMenu, which runs before any item can be
			// chosen.
			if(isLargeMode){
				isLargeMode = false;
				SharedPerferencesUtils.setBooleanSharedPerferences(this, "isBig", isLargeMode);
				switchItem.setTitle("To Large");
				switchItem.setIcon(R.drawable.menu_large_gray);

				resultList.setAdapter(smallAdapter);
				smallAdapter.notifyDataSetChanged();
				ShoppingApp.sendEvent("search", "switch", "UseSmall");
			}else{
				isLargeMode = true;
				SharedPerferencesUtils.setBooleanSharedPerferences(this, "isBig", isLargeMode);
				switchItem.setTitle("To List");
				switchItem.setIcon(R.drawable.menu_list_gray);
				resultList.setAdapter(largeAdapter);
				largeAdapter.notifyDataSetChanged();
				ShoppingApp.sendEvent("search", "switch", "UseLarge");
			}
			break;
		default:
			handle = super.onOptionsItemSelected(item);
			break;
		}
		return handle;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		switchItem = menu.findItem(R.id.mi_switch);
		// The icon shows the mode the item switches to, matching the titles set in
		// onOptionsItemSelected.
		if(isLargeMode) {
		    switchItem.setIcon(R.drawable.menu_list_gray);
		}else{
			switchItem.setIcon(R.drawable.menu_large_gray);
		}
		
		searchItem = menu.findItem(R.id.mi_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setIconifiedByDefault(false);
		searchView.setEnabled(true);
		searchView.clearFocus();
		searchView.setQueryHint("Search products");
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				AndroidUtils.hideIME(SearchActivity.this, true);
				searchParams.put("keywords", query);
				pageNo = 1;
				searchParams.put("pageNo", "1");
				searchParams.put("priceFrom", "");
				searchParams.put("priceTo", "");
				searchParams.put("categoryId", "");
				new SearchTask().execute(CommonAPI.searchUrl, searchParams,true);
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

		return true;
	}

	@Override
	public void onNewIntent(Intent intent){
	    super.onNewIntent(intent);
	    // A search intent delivered to this existing instance is treated as a new keyword search;
	    // other actions are ignored.
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	    	String query = intent.getStringExtra(SearchManager.QUERY);
	    	AndroidUtils.hideIME(SearchActivity.this, true);
			searchParams.put("keywords", query);
			getSupportActionBar().setTitle(query+" Results");
			pageNo = 1;
			searchParams.put("pageNo", "1");
			searchParams.put("priceFrom", "");
			searchParams.put("priceTo", "");
			searchParams.put("categoryId", "");
			new SearchTask().execute(CommonAPI.searchUrl, searchParams,true);
	    }
	}

	
	/**
	 * Parameters are the URL, the parameter map and a Boolean. True clears products when the
	 * response arrives, while false appends it.
	 */
	class SearchTask extends AsyncTask {
		/**
		 * Written in doRequest from the third execute parameter, then read in handleResult to
		 * decide whether to clear or append.
		 */
		private boolean clearOnLoad = false;
		
		@Override
		protected Object doInBackground(Object... params) {
			return this.doRequest(params);
		}

		@Override
		protected void onPostExecute(Object data) {
			this.handleResult((String) data);
		}

		@Override
		public void onPreExecute() {
			setProgressBarIndeterminateVisibility(true);
			// An idle load sets loading before its task starts, so the banner stays visible during
			// background page loads.
			if(adContainer!=null && !loading){
				adContainer.setVisibility(LinearLayout.GONE);
			}
		}

		/**
		 * Any failure, including a bad cast of the parameters, is reported through ShoppingApp and
		 * yields an empty string, which handleResult treats as no result. If the cast of the flag
		 * itself fails, clearOnLoad stays false.
		 */
		protected String doRequest(Object... params) {
			String result = "";
			try {
				clearOnLoad = (Boolean) params[2];
				result = NetWorkClient.getInstace().http((String) params[0], (HashMap) params[1], "POST", "utf-8");
			} catch (Exception e) {
				ShoppingApp.sendException("GetSearchData Error "+e,true);
				e.printStackTrace();
			}
			return result;
		}

		protected void handleResult(String result) {
			// Stops the pull-to-refresh spinner and frees the idle-load guard whether or not the
			// request succeeded.
			resultList.onRefreshComplete();
			loading = false;
			// The list the adapters show changes only here, on the main thread.
			if(clearOnLoad)
				products.clear();
			try {
				// A failed parse gives "" rather than a SearchInfo.
				Object parsed = JsonUtils.jsonToObject(result, SearchInfo.class);
				SearchInfo search = parsed instanceof SearchInfo ? (SearchInfo) parsed : null;
				// A null parse or a missing result is treated as having no more items, and nothing
				// is appended. The page number steps back so the next load asks for that page again.
				if(search !=null && search.result!=null){
					products.addAll(search.result.items);
				}else{
					pageNo--;
					Toast.makeText(SearchActivity.this, "No more result to load.", Toast.LENGTH_SHORT).show();
				}
				setProgressBarIndeterminateVisibility(false);
				// The banner comes back three seconds after each result; the catch branch posts
				// the same message so an error does not leave it hidden.
				showAdHandler.sendEmptyMessageDelayed(1, 3*1000);
				// Both adapters are notified so the hidden one is already current if the user
				// switches layout.
				smallAdapter.notifyDataSetChanged();
				largeAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				showAdHandler.sendEmptyMessageDelayed(1, 3*1000);
				setProgressBarIndeterminateVisibility(false);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Defers the next-page request until the main message queue has no pending work, so it does
	 * not compete with the scrolling that triggered it.
	 */
	public void scheduleIdleLoad() {
		if (!loading) {
			loading = true;
			Looper.myQueue().addIdleHandler(new IdleLoader());
		}
	}
	class IdleLoader implements MessageQueue.IdleHandler {
		@Override
		public boolean queueIdle() {
			pageNo++;
			searchParams.put("pageNo", String.valueOf(pageNo));
			new SearchTask().execute(CommonAPI.searchUrl, searchParams,false);
			ShoppingApp.sendEvent("search","IdleLoad",String.valueOf(pageNo));


			// Returning false removes the idle handler after one run, so each accepted
			// scheduleIdleLoad call loads exactly one page.
			return false;
		}
	}

	@Override
	public void scrollUp() {
		// Scrolling up hides the search bar; scrollDown shows it again.
		toggleSearchArea(false);
	}

	@Override
	public void scrollDown() {
		toggleSearchArea(true);
	}
	/**
	 * Zero means no toggle yet. The first call only stamps the time, so nothing toggles until more
	 * than three seconds later.
	 */
	private long lastToggleTime = 0;
	private void toggleSearchArea(final boolean isShow){
		if(lastToggleTime == 0){
			lastToggleTime = System.currentTimeMillis();
		}
		// Integer division means at least 4 whole seconds must pass; for example, 3999 ms gives 3
		// and is ignored, while 4000 ms gives 4. Ignored calls do not reset the timer.
		if(((System.currentTimeMillis()-lastToggleTime)/1000)>3){
			lastToggleTime = System.currentTimeMillis();
			// Animates only when the bar is not already in the target state. Visibility changes
			// only in onAnimationEnd, so during a hide animation the bar still counts as visible.
			if((isShow?searchArea.getVisibility()!=View.VISIBLE:searchArea.getVisibility()!=View.GONE)){
				
				final Animation am = searchArea.getAnimation();
				// Any animation still running is cancelled before the new one starts on the same
				// view.
				if(am!=null && !am.hasEnded()) am.cancel();
				final Animation showAnimation = AnimationUtils.loadAnimation(this, isShow?R.anim.show_top_to_bottom:R.anim.hide_bottom_to_top);
				searchArea.startAnimation(showAnimation);
				showAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						searchArea.setVisibility(isShow?View.VISIBLE:View.GONE);
					}
				});
			}
		}
	}
	
}
