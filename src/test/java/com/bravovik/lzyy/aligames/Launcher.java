/*
 * Drives the app under Robolectric from the command line. main runs Session through JUnit, and its
 * single test reads commands from standard input and applies each to the activity at the top of a
 * stack of ActivityControllers. After each step it idles the main looper and prints the front
 * WebView's last URL and which of web, retry and login are visible. It also prints new log lines,
 * a new dialog, a new toast and whether the front activity is finishing. The request helper and
 * ERROR are shared with the tests to fake WebView load failures.
 */
package com.bravovik.lzyy.aligames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravovik.activity.BaseGameActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the host's part: launches the app's activities under Robolectric, reads steps from standard input,
 * one a line, and after each step prints what the activity in front shows.
 */
public class Launcher {

	public static void main(String[] args) {
		// Going through JUnitCore makes Session run under the Robolectric runner named on it.
		Result result = new JUnitCore().run(Session.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Traces of any failures are printed first, and the exit status is 0 only if the session
		// test passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The example of the BaseGameActivity library. */
	public static class ExampleGameActivity extends BaseGameActivity {

		@Override
		public void onGameExit() {
			exit();
		}
	}

	/** A request for the page shown, as the WebView hands it to its client. */
	public static WebResourceRequest request(final WebView webView, final boolean mainFrame) {
		// isForMainFrame returns the flag, and every other method returns the WebView's current
		// URL parsed as a Uri. Only those two answers carry meaning, for isForMainFrame and
		// getUrl.
		return (WebResourceRequest) Proxy.newProxyInstance(Launcher.class.getClassLoader(),
				new Class<?>[] {WebResourceRequest.class}, new InvocationHandler() {

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				return method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(webView.getUrl());
			}
		});
	}

	/**
	 * One fixed host-lookup failure, used for every faked load error.
	 */
	public static final WebResourceError ERROR = new WebResourceError() {

		public int getErrorCode() {
			return WebViewClient.ERROR_HOST_LOOKUP;
		}

		public CharSequence getDescription() {
			return "net::ERR_NAME_NOT_RESOLVED";
		}
	};

	@RunWith(RobolectricTestRunner.class)
	public static class Session {

		/**
		 * Stack of open activities: push adds a new front, peek reads the front, and pop removes
		 * the front once it is finishing.
		 */
		private final Deque<ActivityController<? extends Activity>> mActivities = new ArrayDeque<>();
		/**
		 * Counts of the ShadowLog entries and toasts already printed, so print shows only new
		 * ones.
		 */
		private int mLogs;
		private int mToasts;
		/**
		 * The dialog most recently printed; the ok and cancel steps click its buttons.
		 */
		private Dialog mDialog;

		@Test
		public void run() throws IOException {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			// Each line is one step, and the session ends at end of input.
			for (String line; (line = in.readLine()) != null; ) {
				try {
					// Splitting on runs of whitespace turns "base uid=7 nick=x" into the command
					// and two parameters. A blank line becomes [""] and falls through to "unknown
					// step".
					step(line.trim().split("\\s+"));
				} catch (RuntimeException e) { // a step that the app's state does not allow, such as ok with no dialog
					System.out.println("cannot " + line + ": " + e);
				}
				// Posted work, such as SDK events delivered through the main looper, runs here so
				// that print sees its results.
				shadowOf(Looper.getMainLooper()).idle();
				print();
			}
			// Activities still open at end of input are torn down, front first, because ArrayDeque
			// iterates from the head where push inserts.
			for (ActivityController<? extends Activity> activity : mActivities) {
				activity.pause().stop().destroy();
			}
		}

		private void step(String[] step) {
			Activity activity = front();
			// With no activity, or with a front activity that has no WebView, webView and client
			// stay null. Steps that use them then throw a NullPointerException, which run reports
			// as "cannot ...".
			WebView webView = activity == null ? null : activity.findViewById(R.id.webview);
			WebViewClient client = webView == null ? null : shadowOf(webView).getWebViewClient();
			switch (step[0]) {
			case "start":
			case "front": {
				// start and front both launch a new MainActivity with a launcher intent. front
				// adds FLAG_ACTIVITY_BROUGHT_TO_FRONT, and start may pass its argument as the
				// intent's data.
				Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
				if (step[0].equals("front")) {
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				} else if (step.length > 1) {
					intent.setData(Uri.parse(step[1]));
				}
				// The new activity is pushed even if it finishes at once, and print pops it again.
				mActivities.push(Robolectric.buildActivity(MainActivity.class, intent).setup());
				break;
			}
			case "base": {
				Map<String, String> params = new LinkedHashMap<>();
				for (int i = 1; i < step.length; i++) {
					// Each argument is split at its first '=', so "a=b=c" maps a to b=c, and an
					// argument without '=' maps to an empty value.
					String[] param = step[i].split("=", 2);
					params.put(param[0], param.length > 1 ? param[1] : "");
				}
				ActivityController<ExampleGameActivity> base = Robolectric.buildActivity(ExampleGameActivity.class).setup();
				mActivities.push(base);
				// loadGame runs on the activity after setup has brought it to resumed.
				base.get().loadGame(params);
				break;
			}
			case "back":
				// Throws a NullPointerException when no activity is open.
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				break;
			// Clicks a button of the dialog that print last reported. With none, getButton is
			// called on null and the step fails.
			case "ok":
			case "cancel":
				((AlertDialog) mDialog).getButton(step[0].equals("ok") ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE)
						.performClick();
				break;
			case "page":
				// A URL that the client takes over only triggers the bridge. Any other URL is
				// loaded and reported as started, because Robolectric calls no client callbacks
				// itself.
				if (!client.shouldOverrideUrlLoading(webView, step[1])) {
					webView.loadUrl(step[1]);
					client.onPageStarted(webView, step[1], null);
				}
				break;
			case "error":
				// Both failures are faked on the main frame. MainActivityTest sees retry after an
				// HTTP error once onPageFinished follows.
				client.onReceivedError(webView, request(webView, true), ERROR);
				break;
			case "httperror":
				client.onReceivedHttpError(webView, request(webView, true),
						new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));
				break;
			case "finished":
				client.onPageFinished(webView, webView.getUrl());
				break;
			case "retry":
				activity.findViewById(R.id.tv_reload).performClick();
				// The click triggers the reload, and the step reports the start itself because
				// Robolectric does not.
				client.onPageStarted(webView, webView.getUrl(), null);
				break;
			default:
				System.out.println("unknown step");
			}
		}

		private void print() {
			Activity activity = front();
			WebView webView = activity == null ? null : activity.findViewById(R.id.webview);
			if (webView != null) {
				// Robolectric records the last URL passed to loadUrl.
				System.out.println("url: " + shadowOf(webView).getLastLoadedUrl());
				System.out.println("shows:" + shown(webView, " web") + shown(activity.findViewById(R.id.tv_reload), " retry")
						+ shown(activity.findViewById(R.id.tv_login), " login"));
			}
			List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
			for (; mLogs < logs.size(); mLogs++) {
				if (!logs.get(mLogs).tag.equals("LifecycleMonitor")) { // the host's, not the app's
					System.out.println(logs.get(mLogs).tag + ": " + logs.get(mLogs).msg);
				}
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The latest dialog stays the latest, so it is printed only when it differs from the
			// one seen before.
			if (dialog != null && dialog != mDialog) {
				mDialog = dialog;
				System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getMessage());
			}
			// The count only grows, so a higher value means new toasts. When a step shows several
			// toasts, only the latest one's text is printed.
			if (ShadowToast.shownToastCount() > mToasts) {
				mToasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			// A finishing front activity is popped and destroyed, so the next step addresses the
			// activity below it.
			if (activity != null && activity.isFinishing()) {
				System.out.println("finishing");
				mActivities.pop().pause().stop().destroy();
			}
		}

		private Activity front() {
			// peek gives the most recently pushed controller.
			return mActivities.isEmpty() ? null : mActivities.peek().get();
		}

		private static String shown(View view, String name) {
			// Only VISIBLE counts; INVISIBLE and GONE both add nothing.
			return view.getVisibility() == View.VISIBLE ? name : "";
		}
	}
}
