/*
 * Robolectric tests that follow the app from its launcher activity to HomeActivity and check what
 * the tiles, options menu, back key and rating dialog start or record. Analytics is checked
 * through the log: tracked and count scan ShadowLog entries under the tag Tracker, so the tests
 * depend on that tag and on the text the tracker writes. Started activities are read back with
 * getNextStartedActivity, which takes each intent off the queue, so each click is followed by one
 * read.
 */
package com.shopping.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.shopping.navigation.object.CommonAPI;
import com.syritec.storage.SharedPerferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;

	/** Starts the app from its launcher screen and follows it to the home screen. */
	@Before
	public void launch() {
		// setup runs create, start and resume, so the dispatcher has already started its next
		// screen by the time the intent is read.
		ActivityController<DispatcherActivity> dispatcher = Robolectric.buildActivity(DispatcherActivity.class).setup();
		Intent next = shadowOf(dispatcher.get()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Pausing and stopping mirrors the hand-off; the assertion then checks that the dispatcher
		// called finish on itself.
		dispatcher.pause().stop();
		assertTrue(dispatcher.get().isFinishing());
		// Building HomeActivity from the same intent the dispatcher sent keeps its extras as a
		// real launch would.
		controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
		home = controller.get();
	}

	static boolean tracked(String text) {
		return count(text) > 0;
	}

	/**
	 * Counts matching entries instead of testing for presence, so rotationKeepsTheRestoredMenu can
	 * require exactly one more screen view after a recreate.
	 */
	private static int count(String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			if (item.msg.contains(text)) {
				n++;
			}
		}
		return n;
	}

	static void assertOpensWeb(Intent intent, String url, String title) {
		assertEquals(SimpleWebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		assertEquals(title, intent.getStringExtra("title"));
	}

	static String sharedText(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent under EXTRA_INTENT, the way
		// Intent.createChooser in AndroidUtils.share builds it.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void appSetsUpImageLoaderAndAnalytics() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ShoppingApp);
		assertTrue(ImageLoader.getInstance().isInited());
		assertTrue(tracked("screen=HomeActivity"));
		assertTrue(tracked("screen=MenuFragment"));
		ShoppingApp.sendException("boom", true);
		assertTrue(tracked("description=boom, fatal=true"));
	}

	@Test
	public void tilesOpenPagesAndShare() {
		// Row i holds the expected title and URL for tile ids[i]. The ids do not follow the
		// labels: rl_moreapp opens the coupon page.
		String[][] tiles = { { "Best Selling", CommonAPI.bestSellingUrl }, { "Get Coupon Free", CommonAPI.getCouponFreeUrl },
				{ "Super Deals", CommonAPI.superDealsUrl } };
		int[] ids = { R.id.rl_main, R.id.rl_moreapp, R.id.rl_deals };
		assertTrue(home.findViewById(R.id.rl_share).isShown());
		for (int i = 0; i < ids.length; i++) {
			assertTrue(home.findViewById(ids[i]).isShown());
			home.findViewById(ids[i]).performClick();
			assertOpensWeb(shadowOf(home).getNextStartedActivity(), tiles[i][1], tiles[i][0]);
		}
		home.findViewById(R.id.rl_share).performClick();
		assertTrue(sharedText(shadowOf(home).getNextStartedActivity())
				.endsWith("https://play.google.com/store/apps/details?id=com.shopping.navigation"));
		assertTrue(tracked("action=share, category=menuPage"));

		View banner = Start.find(home.getWindow().getDecorView(), AdView.class);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams()).gravity);
		assertTrue(banner.isShown());
	}

	@Test
	public void rotationKeepsTheRestoredMenu() {
		int menus = count("screen=MenuFragment");
		// recreate destroys the activity and rebuilds it from saved state. The count rising by
		// exactly one means the rebuilt screen logs one MenuFragment view.
		controller.recreate();
		assertEquals(menus + 1, count("screen=MenuFragment"));
		assertTrue(controller.get().findViewById(R.id.rl_main).isShown());
	}

	@Test
	public void optionsItemsOpenPagesShareAndTrack() {
		shadowOf(home).clickMenuItem(R.id.mi_best_selling);
		assertOpensWeb(shadowOf(home).getNextStartedActivity(), CommonAPI.bestSellingUrl, "Best Selling");
		shadowOf(home).clickMenuItem(R.id.mi_super_deal);
		assertOpensWeb(shadowOf(home).getNextStartedActivity(), CommonAPI.superDealsUrl, "Super Deals");
		shadowOf(home).clickMenuItem(R.id.mi_coupon);
		assertOpensWeb(shadowOf(home).getNextStartedActivity(), CommonAPI.getCouponFreeUrl, "Get Coupon Free");
		shadowOf(home).clickMenuItem(R.id.mi_share);
		assertTrue(sharedText(shadowOf(home).getNextStartedActivity()).contains("id=com.shopping.navigation"));
		for (String action : new String[] { "bestSelling", "superDeals", "coupon", "share" }) {
			assertTrue(action, tracked("action=" + action + ", category=homePage"));
		}
	}

	private void clickInRatingDialog(String button) {
		// true means the back key is consumed to show the rating dialog instead of closing the
		// screen.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		assertNotNull(findText(root, "Notice"));
		assertNotNull(findText(root, "Can you give us a feedback? Thanks a lot!"));
		// findText needs an exact match of the whole label; if no view matches, it returns null
		// and this click throws.
		findText(root, button).performClick();
	}

	/**
	 * Depth-first search for the first TextView, Buttons included since they extend TextView,
	 * whose text equals text. Returns null when none does.
	 */
	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void backAsksForRatingNotNowCloses() {
		clickInRatingDialog("Not Now");
		assertTrue(home.isFinishing());
	}

	@Test
	public void backAsksForRatingRateNowOpensStore() {
		clickInRatingDialog("Rate Now");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Intent market = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.shopping.navigation", market.getDataString());
		// Rate Now must also store rated as Y in shared preferences. The null default makes a
		// missing value fail the check.
		assertEquals("Y", SharedPerferencesUtils.getStringSharedPerferences(home, "rated", null));
		assertFalse(home.isFinishing());
	}
}
