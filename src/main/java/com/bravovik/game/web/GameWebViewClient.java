/*
 * Intercepts navigation in the game WebView and tracks whether the current page load failed. URLs
 * under one custom scheme and host carry a Base64 parameter; it is decoded and passed to the
 * GameJsListener method chosen by the URL path. Each page start clears an error flag, and each
 * main-frame failure sets it and reports onWebError. When a page finishes without that flag set,
 * onWebRecoverFromError is reported, so the listener can switch between the error view and the
 * content.
 */
package com.bravovik.game.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GameWebViewClient extends WebViewClient {
	
	private boolean mError = false;
	private GameJsListener mListener;
	
	public GameWebViewClient(GameJsListener listener) {
		mListener = listener;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// Only URLs with scheme leyy and host 4177js are handled here, and only for the three
		// listed paths. Anything else goes to the default handling, so normal pages still load.
		Uri uri = Uri.parse(url);
		String schema = uri.getScheme();
		String host = uri.getHost();
		if (schema.equals("leyy") && host.equals("4177js")) {
			String path = uri.getPath();
			String query = uri.getQuery();
			switch (path) {
			case "/pay": {
				// Only the text after the first "=" is used. For example, the query "d=XYZ" splits
				// into ["d","XYZ"], and "XYZ" is Base64-decoded to a JSON string. A query with no
				// "=" gives one element and is ignored.
				String[] ps = query.split("=");
				if (mListener != null && ps.length > 1) {
					String paramsBase64 = ps[1];
					String paramsJson = new String(Base64.decode(paramsBase64, Base64.DEFAULT));
					mListener.onGamePay(paramsJson);
				}
				break;
			}

			case "/createRole": {
				String[] ps = query.split("=");
				if (mListener != null && ps.length > 1) {
					String paramsBase64 = ps[1];
					String paramsJson = new String(Base64.decode(paramsBase64, Base64.DEFAULT));
					mListener.onCreateRole(paramsJson);
				}
				break;
			}

			case "/loginRole": {
				String[] ps = query.split("=");
				if (mListener != null && ps.length > 1) {
					String paramsBase64 = ps[1];
					String paramsJson = new String(Base64.decode(paramsBase64, Base64.DEFAULT));
					mListener.onLoginRole(paramsJson);
				}
				break;
			}

			default:
				return super.shouldOverrideUrlLoading(view, url);
			}
			// Returning true tells the WebView that the URL was handled, so it does not try to
			// navigate to the custom scheme.
			return true;
		}

		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		// The flag is reset at each page start, so an error from an earlier load cannot block the
		// recovery callback for this one.
		mError = false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		// This reports recovery only if no main-frame error arrived between onPageStarted and now.
		if (!mError) {
			if (mListener != null) {
				mListener.onWebRecoverFromError();
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		// On M and later, the request-based overload below handles errors, and its super call
		// passes main-frame errors on to this older method. The version check keeps each failure
		// from being reported twice.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			onError(view);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);
		
		if (request.isForMainFrame()) {
			onError(view);
		}
	}

	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		super.onReceivedHttpError(view, request, errorResponse);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Only main-frame HTTP errors switch the view; failing images or scripts inside the
			// page leave the content visible.
			if (request.isForMainFrame()) {
				onError(view);
			}
		}
	}

	private void onError(WebView view) {
		
		mError = true;
		
		if (mListener != null) {
			mListener.onWebError();
		}		
	}

	public interface GameJsListener {

		public void onGamePay(String payParams);
		
		public void onGameReport(String reportParams);

		public void onCreateRole(String info);

		public void onLoginRole(String info);
		
		public void onWebError();
		
		public void onWebRecoverFromError();
	}
	
}
