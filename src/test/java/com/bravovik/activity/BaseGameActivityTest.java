/*
 * Robolectric tests of BaseGameActivity, run through a subclass that records each callback as a
 * string in mCalls. Each test starts a fresh activity and takes its WebView and the WebViewClient
 * installed on it. It then plays URLs, load errors, key presses and clicks into them. It checks
 * the last loaded URL, view visibility, toasts and the recorded calls. The expected login URL
 * hard-codes the ids 1283 and 100, which GameUrlFactory reads from the manifest meta-data.
 */
package com.bravovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravovik.base.R;
import com.bravovik.game.web.X5WebViewDelegate;
import com.bravovik.lzyy.aligames.Launcher;
import com.bravovik.lzyy.aligames.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseGameActivityTest {

	/** A shell on the library, as another channel writes one, that notes what reaches it. */
	public static class GameActivity extends BaseGameActivity {

		/**
		 * Entries are kept in call order, and List.toString gives the "[a, b]" form that the
		 * assertions compare against.
		 */
		final List<String> mCalls = new ArrayList<>();

		@Override
		public void onGameExit() {
			mCalls.add("exit");
			// The back test asserts that this call ends the process with status 0 and leaves the
			// activity finishing.
			exit();
		}

		@Override
		public void onGamePay(String payParams) {
			mCalls.add("pay " + payParams);
		}

		@Override
		public void onCreateRole(String info) {
			mCalls.add("createRole " + info);
		}

		@Override
		public void onLoginRole(String info) {
			mCalls.add("loginRole " + info);
		}

		@Override
		public void onClickLogin() {
			mCalls.add("login");
		}
	}

	private GameActivity mActivity;
	private WebView mWebView;
	private WebViewClient mClient;

	@Before
	public void setUp() {
		// setup() runs create, start, postCreate, resume and visible, so the layout and the
		// WebView client exist before each test body runs.
		mActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
		mWebView = mActivity.findViewById(R.id.webview);
		mClient = shadowOf(mWebView).getWebViewClient();
	}

	private static String base64(String json) {
		// NO_WRAP keeps the encoding on one line with no trailing newline, so it can sit inside a
		// URL query value.
		return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
	}

	@Test
	public void loadGameLoadsLoginUrlAndRetryLoadsItAgain() {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("uid", "7");
		params.put("nick", "a b&c");
		mActivity.loadGame(params);
		String url = "https://passport.game-portal.example/channel/1283/game/100?uid=7&nick=a+b%26c";
		assertEquals(url, shadowOf(mWebView).getLastLoadedUrl());

		// A main-frame load error must bring up the retry view.
		mClient.onReceivedError(mWebView, Launcher.request(mWebView, true), Launcher.ERROR);
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.tv_reload).getVisibility());
		// Robolectric's WebView runs no client callbacks on its own, so this plays onPageStarted
		// and onPageFinished for a clean page. The final check that the WebView is visible relies
		// on that clean start and finish.
		shadowOf(mWebView).performSuccessfulPageLoadClientCallbacks();
		mActivity.findViewById(R.id.tv_reload).performClick();
		// Runs any work that the click posted to the main looper before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(url, shadowOf(mWebView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, mWebView.getVisibility());
	}

	@Test
	public void backCallsOnGameExitWhichEndsProcess() {
		MainActivityTest.assertEndsProcess(mActivity, new Runnable() {

			@Override
			public void run() {
				// Only ACTION_DOWN is dispatched, so the activity has to act on the down event
				// alone.
				mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		// Exactly one onGameExit call, with nothing else recorded.
		assertEquals("[exit]", mActivity.mCalls.toString());
	}

	@Test
	public void showToastShowsTextOrString() {
		// Both the resource-id overload and the String overload must reach a toast. "Retry" is the
		// text of R.string.retry in the test resources.
		mActivity.showToast(R.string.retry);
		assertEquals("Retry", ShadowToast.getTextOfLatestToast());
		mActivity.showToast("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginButtonShownByDelegateReachesOnClickLogin() {
		// A second delegate is bound to the activity's own root, WebView, login and retry views,
		// with the activity as its click listener.
		X5WebViewDelegate delegate = new X5WebViewDelegate();
		delegate.setOnBtnClickListener(mActivity);
		delegate.inflaterView(mActivity.findViewById(R.id.root), R.id.webview, R.id.tv_login, R.id.tv_reload);
		delegate.initConfigs();
		delegate.showLoginBtn();
		// Showing the login button hides the WebView.
		assertEquals(View.GONE, mWebView.getVisibility());
		mActivity.findViewById(R.id.tv_login).performClick();
		assertEquals("[login]", mActivity.mCalls.toString());
	}

	@Test
	public void roleBridgeHandsDecodedJsonToListener() {
		// A bridge URL carries its JSON as Base64 in one query value. The listener gets the
		// decoded text, and a return of true keeps the WebView from loading the URL.
		assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "leyy://4177js/createRole?r=" + base64("{\"role\":1}")));
		assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "leyy://4177js/loginRole?r=" + base64("{\"role\":2}")));
		assertEquals("[createRole {\"role\":1}, loginRole {\"role\":2}]", mActivity.mCalls.toString());
	}

	@Test
	public void bridgeSwallowsEmptyValuesAndLeavesOtherUrlsToWebView() {
		// An empty value is still consumed (true) but reaches no callback.
		assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "leyy://4177js/pay?p="));
		assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "leyy://4177js/createRole?r="));
		assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "leyy://4177js/loginRole?r="));
		// An unknown path under the same scheme and host, and a known path under http, are both
		// left to the WebView (false).
		assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "leyy://4177js/share?p=" + base64("{}")));
		assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "http://passport.game-portal.example/pay?p=" + base64("{}")));
		assertTrue(mActivity.mCalls.isEmpty());
	}
}
