/*
 * Robolectric tests of the search screen against a local SearchApiServer. setUp points
 * CommonAPI.searchUrl at that server and runs AsyncTasks on the calling thread, so the background
 * work finishes inside the call that starts it, and what it posts to the main thread runs at the
 * next idle. The tests reach SearchActivity the way a user does, from a SearchView on another
 * screen. They then cover paging, load-more, keyword changes, the filter dialog, the small and
 * large card switch, and the hiding search area. server.requests records each request's parameters
 * in order, so a test proves that nothing was sent by comparing its size before and after an
 * action.
 */
package com.shopping.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.shopping.navigation.object.CommonAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import searchapi.SearchApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private SearchApiServer server;
	private ActivityController<SearchActivity> controller;
	private SearchActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new SearchApiServer();
		CommonAPI.searchUrl = server.url("/search");
		// Runnable::run executes each task right away on the thread that starts it; the main
		// looper must still be idled for whatever the task posts back.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Searches from the home screen's SearchView, as a user does, and opens SearchActivity. */
	private void search(String query) {
		// A new HomeActivity each time, so one test can call search twice to launch SearchActivity
		// again, as switchKeepsListModeAcrossLaunches does.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Submitting with true fires the query. The home screen then starts an ACTION_SEARCH
		// intent, which is passed to SearchActivity as it is.
		Start.find(home.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, intent.getAction());
		controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		activity = controller.get();
		idle();
	}

	/**
	 * Runs the main queue until idle. Robolectric runs IdleHandlers only after it dispatches a
	 * message, while a real looper runs them whenever its queue goes idle, so one empty message goes
	 * first.
	 */
	private static void idle() {
		new Handler(Looper.getMainLooper()).post(() -> { });
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return ((PullToRefreshListView) activity.findViewById(R.id.ptl_search)).getRefreshableView();
	}

	private ListAdapter adapter() {
		// The list wraps its adapter in a HeaderViewListAdapter, so it is unwrapped to reach the
		// product adapter.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
	}

	private String subject(int position) {
		// Binds a new row with a null convertView. Binding the last position also fires load-more,
		// so tests only do that when they mean to.
		return ((TextView) adapter().getView(position, null, list()).findViewById(R.id.tv_subject)).getText().toString();
	}

	/** Releases a pull at the list end, as PullToRefreshBase does on ACTION_UP. */
	private void pullUp() {
		PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.ptl_search);
		// Calls the stored refresh listener directly instead of playing the pull gesture; the
		// field name follows the library's internals.
		ReflectionHelpers.<PullToRefreshBase.OnRefreshListener<ListView>>getField(view, "mOnRefreshListener").onRefresh(view);
		idle();
	}

	private Map<String, String> lastRequest() {
		return server.requests.get(server.requests.size() - 1);
	}

	@Test
	public void webScreenSearchViewOpensSearch() {
		Intent page = new Intent().putExtra("url", "http://127.0.0.1/").putExtra("title", "t");
		SimpleWebActivity web = Robolectric.buildActivity(SimpleWebActivity.class, page).setup().get();
		Start.find(web.getWindow().getDecorView(), SearchView.class).setQuery("watch", true);
		Intent intent = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, intent.getAction());
		assertEquals("watch", intent.getStringExtra("query"));
	}

	@Test
	public void listsFirstPageAndOpensProduct() {
		search("lamp");
		assertEquals("lamp Results", activity.getSupportActionBar().getTitle());
		// The lamp search returns nine rows, fewer than the 20 of a full first page in the e
		// search.
		assertEquals(9, adapter().getCount());
		assertEquals("LED Desk Lamp with USB Charging Port", subject(0));
		View row = adapter().getView(0, null, list());
		assertEquals("US $8.50", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
		View banner = Start.find(activity.getWindow().getDecorView(), AdView.class);
		// Advancing the clock by three seconds lets delayed work run before the banner's
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(banner.isShown());
		row.performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(SimpleWebActivity.class.getName(), open.getComponent().getClassName());
		// The product URL comes from the local server, so the test builds it with server.url
		// instead of writing it out.
		assertEquals(server.url("/product/32001001"), open.getStringExtra("url"));
		assertEquals("LED Desk Lamp with USB Charging Port", open.getStringExtra("title"));
	}

	@Test
	public void emptyAndFailedAnswersShowNoMore() {
		search("nothing-sells-like-this");
		assertEquals(0, adapter().getCount());
		// An empty first page shows the same toast as running out of pages.
		assertEquals("No more result to load.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The server does not serve this path, so the request fails, and the screen answers with
		// the same toast.
		CommonAPI.searchUrl = server.url("/missing");
		activity.findViewById(R.id.btn_search).performClick();
		idle();
		assertEquals("No more result to load.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullUpAndLoadMoreAppendNextPages() {
		search("e");
		// Page one of the e search fills 20 rows and page two adds 14, so after the pull the list
		// holds 34 rows and position 33 is the last.
		assertEquals(20, adapter().getCount());
		pullUp();
		assertEquals("2", lastRequest().get("pageNo"));
		assertEquals(34, adapter().getCount());
		int requests = server.requests.size();
		// Binding the last row fires load-more for page 3. That page is empty, so the count stays
		// at 34 and the toast appears.
		adapter().getView(33, null, list());
		idle();
		assertEquals(requests + 1, server.requests.size());
		assertEquals("3", lastRequest().get("pageNo"));
		assertEquals(34, adapter().getCount());
		assertEquals("No more result to load.", ShadowToast.getTextOfLatestToast());
		// Binding the same last row again sends nothing, because the adapter remembers the product
		// it last asked at.
		adapter().getView(33, null, list());
		idle();
		assertEquals(requests + 1, server.requests.size());

		// Each new search whose first page is full asks for page 2 at its end.
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.btn_search).performClick();
			idle();
			assertEquals(20, adapter().getCount());
			// The replaced rows are new ProductInfo objects, so the adapter's remembered row no
			// longer matches and binding position 19 asks for more again.
			adapter().getView(19, null, list());
			idle();
			assertEquals("2", lastRequest().get("pageNo"));
			assertEquals(34, adapter().getCount());
		}
	}

	@Test
	public void newKeywordsReplaceTheListFromPageOne() {
		search("e");
		pullUp();
		EditText box = (EditText) activity.findViewById(R.id.et_search);
		box.setText("");
		int requests = server.requests.size();
		// onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key. An empty box must
		// show the toast and send no request.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("keywrods can not be empty!", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, server.requests.size());

		box.setText("watch");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		// Indexing with the count taken before the empty attempt finds the first request of the
		// watch search. It must ask for page 1 even though the list before it had reached page 2.
		assertEquals("1", server.requests.get(requests).get("pageNo"));
		assertEquals(4, adapter().getCount());
		assertEquals("watch Results", activity.getSupportActionBar().getTitle());

		box.setText("lamp");
		activity.findViewById(R.id.btn_search).performClick();
		// Right after the click, the old four rows remain; the new results appear only once the
		// main looper is idled.
		assertEquals(4, adapter().getCount());
		idle();
		assertEquals(9, adapter().getCount());

		Start.find(activity.getWindow().getDecorView(), SearchView.class).setQuery("speaker", true);
		idle();
		assertEquals(1, adapter().getCount());

		// newIntent delivers a search to the running activity, which must also replace the list.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "scarf"));
		idle();
		assertEquals("Wool Winter Scarf", subject(0));
		assertEquals(1, adapter().getCount());
	}

	private AlertDialog openFilter() {
		activity.findViewById(R.id.btn_filter).performClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void filterAppliesAndIsShownAgain() {
		search("lamp");
		AlertDialog dialog = openFilter();
		((Spinner) dialog.findViewById(R.id.sp_category)).setSelection(17);
		((EditText) dialog.findViewById(R.id.et_price_start)).setText("10");
		((EditText) dialog.findViewById(R.id.et_price_end)).setText("30");
		// Requests sent so far; the entry at this index is the first one sent after the filter is
		// applied.
		int applied = server.requests.size();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Map<String, String> request = server.requests.get(applied);
		assertEquals("39", request.get("categoryId"));
		assertEquals("10", request.get("priceFrom"));
		assertEquals("30", request.get("priceTo"));
		// Applying a filter restarts paging at page 1.
		assertEquals("1", request.get("pageNo"));
		assertEquals(5, adapter().getCount());

		dialog = openFilter();
		Spinner category = (Spinner) dialog.findViewById(R.id.sp_category);
		assertEquals("Lights & Lighting", category.getSelectedItem());
		assertEquals("10", ((EditText) dialog.findViewById(R.id.et_price_start)).getText().toString());
		assertEquals("30", ((EditText) dialog.findViewById(R.id.et_price_end)).getText().toString());
		category.setSelection(0);
		int requests = server.requests.size();
		// Cancel must send nothing and keep the applied filter, even though the spinner was moved
		// to position 0 inside the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(requests, server.requests.size());
		assertEquals("Lights & Lighting", openFilter().<Spinner>findViewById(R.id.sp_category).getSelectedItem());

		// The search button drops the filter: its request carries none of the filter parameters,
		// and the dialog shows All Category again.
		activity.findViewById(R.id.btn_search).performClick();
		idle();
		Map<String, String> reset = server.requests.get(requests);
		assertEquals("1", reset.get("pageNo"));
		assertFalse(reset.containsKey("categoryId") || reset.containsKey("priceFrom") || reset.containsKey("priceTo"));
		assertEquals(9, adapter().getCount());
		assertEquals("All Category", openFilter().<Spinner>findViewById(R.id.sp_category).getSelectedItem());
	}

	@Test
	public void everyCategoryLabelMapsToAnId() {
		search("lamp");
		Spinner category = openFilter().findViewById(R.id.sp_category);
		// Applies each spinner position in turn and checks that a newly opened dialog shows the
		// same label again.
		for (int i = 0; i < category.getCount(); i++) {
			AlertDialog dialog = openFilter();
			((Spinner) dialog.findViewById(R.id.sp_category)).setSelection(i);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(category.getItemAtPosition(i), openFilter().<Spinner>findViewById(R.id.sp_category).getSelectedItem());
		}
	}

	@Test
	public void switchKeepsListModeAcrossLaunches() {
		search("lamp");
		assertTrue(adapter() instanceof SmallProductAdapter && !(adapter() instanceof LargeProductAdapter));
		// The menu item is read from the activity's field so its title and icon can be checked.
		MenuItem item = ReflectionHelpers.getField(activity, "switchItem");
		shadowOf(activity).clickMenuItem(R.id.mi_switch);
		assertTrue(adapter() instanceof LargeProductAdapter);
		assertEquals("To List", item.getTitle());
		assertEquals(R.drawable.menu_list_gray, shadowOf(item.getIcon()).getCreatedFromResId());
		// A second launch must reopen in large card mode, so the mode outlives the activity
		// instance.
		search("lamp");
		assertTrue(adapter() instanceof LargeProductAdapter);
		item = ReflectionHelpers.getField(activity, "switchItem");
		assertEquals(R.drawable.menu_list_gray, shadowOf(item.getIcon()).getCreatedFromResId());
		shadowOf(activity).clickMenuItem(R.id.mi_switch);
		assertFalse(adapter() instanceof LargeProductAdapter);
	}

	private void drag(float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Moves in ten equal steps of (toY - fromY) / 10. From 400 to 100, moves go to 400, 370
		// and so on down to 130, and the up event lands at 100. The != test ends only when the
		// steps land exactly on toY, which whole-number arguments like these do.
		for (float y = fromY; y != toY; y += (toY - fromY) / 10) {
			list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void searchAreaHidesOnUpAndShowsOnDown() {
		search("e");
		View area = activity.findViewById(R.id.ll_search_area);
		// Only the state after the second drag is checked; that drag follows wait4s, so enough
		// time has passed since the last toggle.
		drag(400, 100);
		wait4s();
		drag(400, 100);
		idle();
		assertEquals(View.GONE, area.getVisibility());
		// Dragging down right after the hide leaves the area hidden, because the last toggle is
		// too recent.
		drag(100, 400);
		idle();
		assertEquals(View.GONE, area.getVisibility());
		wait4s();
		drag(100, 400);
		idle();
		assertEquals(View.VISIBLE, area.getVisibility());
	}

	/** The search area toggles by the wall clock; this moves its last toggle 4 s back. */
	private void wait4s() {
		long last = ReflectionHelpers.getField(activity, "lastToggleTime");
		ReflectionHelpers.setField(activity, "lastToggleTime", last - 4000);
	}
}
