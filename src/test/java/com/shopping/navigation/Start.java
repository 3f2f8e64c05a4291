/*
 * Boots the app end to end inside one JUnit method and prints what each screen shows. A local
 * search server answers requests, and the intent DispatcherActivity starts is replayed to build
 * HomeActivity. When the query property is set, the query is submitted through the home SearchView
 * and the SearchActivity it starts is built. The main looper is then drained so the answer
 * arrives, and each list row's subject and price is printed, along with any toast. show, texts and
 * find walk the view tree recursively; WebTest also uses find.
 */
package com.shopping.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.shopping.navigation.object.CommonAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import searchapi.SearchApiServer;

/**
 * The start, not a test: boots the app as Android does, under Robolectric (its host here), with
 * CommonAPI.searchUrl pointed at the search stand-in, and prints what the screens show.
 * Run: mvn test -Dtest=Start [-Dquery=lamp]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		SearchApiServer server = new SearchApiServer();
		// Static field, so every search made later in this run goes to the local server; it has to
		// be set before any activity is built.
		CommonAPI.searchUrl = server.url("/search");
		// Search requests run as soon as they are made, so the answer is in once the queue is idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity dispatcher = Robolectric.buildActivity(DispatcherActivity.class).setup().get();
		// Robolectric records startActivity instead of following it, so the dispatcher's started
		// intent is taken from its shadow to build the home screen.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(dispatcher).getNextStartedActivity()).setup().get();
		show(home);
		String query = System.getProperty("query");
		if (query != null) {
			// Passing true submits the query, which makes HomeActivity start the search screen
			// picked up on the next line.
			find(home.getWindow().getDecorView(), SearchView.class).setQuery(query, true);
			SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
			// Delivers the search result posted back to the main thread before the list is read.
			shadowOf(Looper.getMainLooper()).idle();
			show(search);
			ListView list = find(search.getWindow().getDecorView(), ListView.class);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				// Null items are skipped, so only rows backed by an item are printed.
				if (item != null) {
					View row = list.getAdapter().getView(i, null, list);
					System.out.println("  " + ((TextView) row.findViewById(R.id.tv_subject)).getText() + " | "
							+ ((TextView) row.findViewById(R.id.tv_price)).getText());
				}
			}
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
		server.stop();
	}

	private static void show(ActionBarActivity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getSupportActionBar().getTitle());
		texts(activity.getWindow().getDecorView());
	}

	private static void texts(View view) {
		// Only shown text views with at least one character are printed, so hidden or empty labels
		// add no lines.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		}
		// ListView children are not walked here because search rows are printed from the adapter
		// instead.
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Depth-first, checking the view itself before each child in index order, so the first match
	 * in that order wins; null when nothing matches.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
