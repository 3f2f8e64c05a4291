/*
 * Tests SimpleWebActivity, opened on a fixed page with a title extra before each test. It drives
 * the WebView through the clients and download listener the activity installed, bottom-bar clicks,
 * the back key and menu items. It then checks the shadow's last loaded URL, back and forward
 * counters, started intents, toasts and dialogs. ShadowWebView records calls but does not
 * navigate, so open and follow push history entries by hand to give back and forward something to
 * act on. Tracking and share text are checked through HomeTest helpers.
 */
package com.shopping.navigation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
	private static final String PAGE = "http://127.0.0.1/deals.html";
	private static final String LINK = "http://127.0.0.1/item.html";
	/**
	 * Rebuilt by open for every test, so counters, history and the last loaded URL start fresh
	 * each time.
	 */
	private SimpleWebActivity web;
	private WebView view;
	private ShadowWebView shadow;

	@Before
	public void open() {
		Intent intent = new Intent().putExtra("url", PAGE).putExtra("title", "Super Deals");
		web = Robolectric.buildActivity(SimpleWebActivity.class, intent).setup().get();
		// The WebView lives inside the pull-to-refresh wrapper; its clients are read from the
		// shadow of this inner view, not the wrapper.
		view = ((PullToRefreshWebView) web.findViewById(R.id.ptrWebview)).getRefreshableView();
		shadow = shadowOf(view);
		// Seeds history with the start page, so with nothing followed yet there is no earlier page
		// to go back to.
		shadow.pushEntryToHistory(PAGE);
	}

	/** Follows a link; the shadow keeps no history of its own, so the loaded page is pushed. */
	private void follow(String url) {
		// true means the activity handles the link itself, loading it into the same view, as the
		// last loaded URL then shows.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, url));
		shadow.pushEntryToHistory(url);
	}

	@Test
	public void loadsFollowsAndRefreshes() {
		assertEquals(PAGE, shadow.getLastLoadedUrl());
		assertEquals("Super Deals", web.getSupportActionBar().getTitle());
		// A title reported by the page replaces the title from the intent extra.
		shadow.getWebChromeClient().onReceivedTitle(view, "Deals of the day");
		assertEquals("Deals of the day", web.getSupportActionBar().getTitle());
		assertNotNull(Start.find(web.getWindow().getDecorView(), AdView.class));
		assertTrue(HomeTest.tracked("screen=SimpleWebActivity"));

		follow(LINK);
		assertEquals(LINK, shadow.getLastLoadedUrl());
		// Loading PAGE by hand changes the last loaded URL without adding history; refresh then
		// loads LINK again, so it does not just repeat the last loadUrl.
		view.loadUrl(PAGE);
		web.findViewById(R.id.rl_refresh).performClick();
		assertEquals(LINK, shadow.getLastLoadedUrl());
		assertTrue(HomeTest.tracked("action=bottomclick, category=webview, label=refresh"));
	}

	@Test
	public void bottomBarWalksHistory() {
		// Only the seeded entry exists, so back shows a toast instead of calling goBack.
		web.findViewById(R.id.rl_back).performClick();
		assertEquals("No page to back!", ShadowToast.getTextOfLatestToast());
		follow(LINK);
		web.findViewById(R.id.rl_back).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		web.findViewById(R.id.rl_pre).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		// Quit goes back while there is history, counted as the second goBack, and finishes the
		// activity only on the next click when none is left.
		web.findViewById(R.id.rl_quit).performClick();
		assertEquals(2, shadow.getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.findViewById(R.id.rl_quit).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void backKeyWalksHistoryThenCloses() {
		follow(LINK);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is consumed while history remains; other keys return false so the system handles
		// them.
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(web.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(web.isFinishing());
		// Now on the first entry, back closes the activity instead of going back.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(web.isFinishing());
	}

	@Test
	public void alertsShowAndDownloadsAreHandedOn() {
		// One-element array so the anonymous receiver can record the result set by the dialog
		// button.
		final boolean[] confirmed = { false };
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
				confirmed[0] = r.getResult();
			}
		});
		// true means the activity shows its own dialog for the alert.
		assertTrue(shadow.getWebChromeClient().onJsAlert(view, PAGE, "Sold out", result));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sold out", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs anything the click posted to the main looper before the receiver's value is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);

		// The file is not fetched in the page; its URL is handed to another app with an
		// ACTION_VIEW intent.
		shadow.getDownloadListener().onDownloadStart(LINK + ".apk", "ua", "", "application/octet-stream", 10);
		Intent download = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(LINK + ".apk", download.getDataString());

		// A tel link is sent out as an intent and consumed, so the view stays on PAGE.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "tel:123"));
		assertEquals("tel:123", shadowOf(web).getNextStartedActivity().getDataString());
		assertEquals(PAGE, shadow.getLastLoadedUrl());
	}

	@Test
	public void menuSharesCopiesOpensAndMails() {
		follow(LINK);
		// A second activity on another URL checks that the first one's menu actions still use its
		// own page, LINK, not whatever was loaded last.
		Robolectric.buildActivity(SimpleWebActivity.class, new Intent().putExtra("url", PAGE + "?other").putExtra("title", "t")).setup();
		shadowOf(web).clickMenuItem(R.id.mi_share);
		String text = HomeTest.sharedText(shadowOf(web).getNextStartedActivity());
		// Share text is a fixed phrase plus the current URL, ending with a store link that carries
		// the package name.
		assertTrue(text.startsWith("I found a very good product:" + LINK));
		assertTrue(text.endsWith("details?id=com.shopping.navigation"));

		shadowOf(web).clickMenuItem(R.id.mi_copy);
		ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copy Success!", ShadowToast.getTextOfLatestToast());

		shadowOf(web).clickMenuItem(R.id.mi_open_browser);
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(LINK, browser.getDataString());

		shadowOf(web).clickMenuItem(R.id.mi_mail);
		Intent mail = shadowOf(web).getNextStartedActivity();
		// A bare mailto leaves the recipient to the mail app; the subject is the app name and the
		// body ends with the page URL.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals(web.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK));
	}
}
