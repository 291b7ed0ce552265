/*
 * Robolectric tests of MainActivity and its use of the game SDK, whose calls are checked through
 * the lines it logs under the UCGameSdk tag. start sets up the activity and keeps its controller
 * and WebView in fields that client, shows and the other checks read, so each test calls start
 * first. The tests cover SDK init parameters, login loading the game URL, the pay bridge, load
 * errors and retry, and the exit dialog. They also cover lifecycle forwarding and a second launch
 * brought to front.
 */
package com.bravovik.lzyy.aligames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> mController;
	private WebView mWebView;

	private MainActivity start(Intent intent) {
		// signInLoadsGameWithSid expects the game URL to be loaded already when this returns.
		mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
		mWebView = mController.get().findViewById(R.id.webview);
		return mController.get();
	}

	private WebViewClient client() {
		return shadowOf(mWebView).getWebViewClient();
	}

	private static String lastSdkLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UCGameSdk");
		// The newest line logged under the UCGameSdk tag. It throws when no such line exists.
		return logs.get(logs.size() - 1).msg;
	}

	/** Which of web, retry and login the activity shows. */
	private String shows() {
		// Names of visible views are joined in fixed order, so "web" alone means the WebView shows
		// while retry and login are hidden.
		return (mWebView.getVisibility() == View.VISIBLE ? "web" : "")
				+ (mController.get().findViewById(R.id.tv_reload).getVisibility() == View.VISIBLE ? "retry" : "")
				+ (mController.get().findViewById(R.id.tv_login).getVisibility() == View.VISIBLE ? "login" : "");
	}

	public static void assertEndsProcess(Activity activity, Runnable action) {
		// A SecurityManager that refuses only exit turns System.exit into a SecurityException, so
		// the test keeps running and can read the status.
		System.setSecurityManager(new SecurityManager() {

			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			// fail throws an AssertionError, which the RuntimeException catch below does not
			// swallow.
			fail("the process goes on");
		} catch (RuntimeException e) {
			Throwable cause = e;
			// The exit can arrive wrapped, for example by a reflective call that delivers an SDK
			// event, so the cause chain is walked down to the SecurityException.
			while (!(cause instanceof SecurityException)) {
				cause = cause.getCause();
			}
			assertEquals("exit 0", cause.getMessage());
		} finally {
			// Removed in every case, so other tests run without it.
			System.setSecurityManager(null);
		}
		// The test requires both status 0 and a finishing activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launchInitsSdkWithGameAndPullUpInfo() {
		// The init log shows the params map's toString, with the intent's data as pull-up info.
		start(new Intent(Intent.ACTION_MAIN, Uri.parse("pullup-1")));
		assertEquals("init {pullup_info=pullup-1, gameParams=gameId=972911 orientation=PORTRAIT}",
				ShadowLog.getLogsForTag("UCGameSdk").get(0).msg);
	}

	@Test
	public void launchWithoutDataTakesPullUpInfoFromExtra() {
		// Without intent data, the "data" extra takes its place.
		start(new Intent(Intent.ACTION_MAIN).putExtra("data", "self-1"));
		assertTrue(ShadowLog.getLogsForTag("UCGameSdk").get(0).msg.startsWith("init {pullup_info=self-1,"));
	}

	@Test
	public void signInLoadsGameWithSid() {
		start(new Intent(Intent.ACTION_MAIN));
		// The login log line reads "login sid=<uuid>", so its tail after "login " must be exactly
		// the query of the loaded URL.
		assertEquals("https://passport.game-portal.example/channel/1283/game/100?"
				+ lastSdkLog().substring("login ".length()), shadowOf(mWebView).getLastLoadedUrl());
		assertEquals("web", shows());
	}

	@Test
	public void payBridgeHandsOrderFieldsToSdkParams() {
		start(new Intent(Intent.ACTION_MAIN));
		// The JSON lists its fields in reverse order, and the logged params come out in the order
		// the activity inserts them, amount first.
		String order = "{\"sign\":\"6\",\"signType\":\"5\",\"accountId\":\"4\",\"cpOrderId\":\"3\",\"notifyUrl\":\"2\",\"amount\":\"1\"}";
		assertTrue(client().shouldOverrideUrlLoading(mWebView,
				"leyy://4177js/pay?p=" + Base64.encodeToString(order.getBytes(), Base64.NO_WRAP)));
		assertEquals("pay {amount=1, notifyUrl=2, cpOrderId=3, accountId=4, signType=5, sign=6}", lastSdkLog());
	}

	@Test
	public void loadErrorShowsRetryWhichLoadsGameAgain() {
		start(new Intent(Intent.ACTION_MAIN));
		String url = shadowOf(mWebView).getLastLoadedUrl();
		// A main-frame error alone, with no onPageFinished, already shows retry and hides the
		// WebView.
		client().onReceivedError(mWebView, Launcher.request(mWebView, true), Launcher.ERROR);
		assertEquals("retry", shows());

		shadowOf(mWebView).performSuccessfulPageLoadClientCallbacks();
		mController.get().findViewById(R.id.tv_reload).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, shadowOf(mWebView).getLastLoadedUrl());
		assertEquals("web", shows());
	}

	@Test
	public void onlyMainFrameErrorsShowRetryUntilNextLoadStarts() {
		start(new Intent(Intent.ACTION_MAIN));
		WebResourceResponse response = new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null);
		// Failures of sub-resources (mainFrame false) leave the page showing.
		client().onReceivedError(mWebView, Launcher.request(mWebView, false), Launcher.ERROR);
		client().onReceivedHttpError(mWebView, Launcher.request(mWebView, false), response);
		assertEquals("web", shows());

		client().onReceivedHttpError(mWebView, Launcher.request(mWebView, true), response);
		// After a main-frame HTTP error, the finished page shows retry.
		client().onPageFinished(mWebView, mWebView.getUrl());
		assertEquals("retry", shows());

		// A new load start clears the error, so the following finish shows the page again.
		client().onPageStarted(mWebView, mWebView.getUrl(), null);
		client().onPageFinished(mWebView, mWebView.getUrl());
		assertEquals("web", shows());
	}

	@Test
	public void backAsksSdkExitAndConfirmingEndsProcess() {
		final MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
		// Back opens the SDK's exit dialog, and cancelling it leaves the activity running.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Confirming posts the SDK's exit event, and the idle inside the action delivers it. The
		// activity must then end the process with status 0.
		assertEndsProcess(activity, new Runnable() {

			@Override
			public void run() {
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		});
	}

	@Test
	public void lifecycleReachesWebViewAndDestroyUnregisters() throws Exception {
		MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
		String url = shadowOf(mWebView).getLastLoadedUrl();
		// After full teardown, the WebView shadow must report resume, pause and destroy forwarded
		// by the activity.
		mController.pause().stop().destroy();
		assertTrue(shadowOf(mWebView).wasOnResumeCalled());
		assertTrue(shadowOf(mWebView).wasOnPauseCalled());
		assertTrue(shadowOf(mWebView).wasDestroyCalled());

		// A login after destroy must not reach the destroyed activity, so the loaded URL stays the
		// same.
		UCGameSdk.defaultSdk().login(activity, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, shadowOf(mWebView).getLastLoadedUrl());
	}

	@Test
	public void launchBroughtToFrontFinishesAtOnceWithNoContent() throws Exception {
		// The first instance stays as the live game, and the second launch carries
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT.
		start(new Intent(Intent.ACTION_MAIN));
		Intent intent = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		ActivityController<MainActivity> front = Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertTrue(front.get().isFinishing());
		// The second instance finishes without setting any content view.
		assertNull(front.get().findViewById(R.id.root));

		// A login started through the finishing instance still reaches the first activity, which
		// loads the new sid into its WebView.
		UCGameSdk.defaultSdk().login(front.get(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(mWebView).getLastLoadedUrl().endsWith(lastSdkLog().substring("login ".length())));

		front.pause().stop().destroy();
		// After the second instance is destroyed, the pay event must be handled once, counted as
		// one log line under the empty tag.
		UCGameSdk.defaultSdk().pay(mController.get(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("only the game's receiver hears the order", 1, ShadowLog.getLogsForTag("").size());
	}
}
