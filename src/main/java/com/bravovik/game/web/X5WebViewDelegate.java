/*
 * Wraps a WebView together with a login view and a reload view found inside a parent view. It
 * forwards clicks and page events to listeners set by the host. Calls must come in this order: the
 * setters, then inflaterView, then initConfigs; after that, webLoad, the show methods and the
 * lifecycle calls can be used until destroy. The three show methods make exactly one of the three
 * views visible.
 */
package com.bravovik.game.web;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class X5WebViewDelegate {

	private WebView mWebView;
	private View mViewLogin;
	private View mViewReload;

	private GameWebViewClient.GameJsListener mGameJsListener;
	private GameWebViewClient mWebViewClient;
	private OnBtnClickListener mBtnClickListener;

	/**
	 * All three ids must belong to children of parentView; an id that is not found leaves a null
	 * field, and initConfigs or the show methods then fail on it.
	 */
	public void inflaterView(View parentView, int rid, int loginBtnId, int reloadBtnId) {
		mWebView = parentView.findViewById(rid);
		mViewLogin = parentView.findViewById(loginBtnId);
		mViewReload = parentView.findViewById(reloadBtnId);
	}
	
	public void initConfigs() {
		WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        // The listener is read only here. A listener set after initConfigs never receives page
        // events, because no GameWebViewClient is installed.
        if (mGameJsListener != null) {
	        mWebViewClient = new GameWebViewClient(mGameJsListener);
	        mWebView.setWebViewClient(mWebViewClient);
        }
        
        // The button listener is looked up when a click happens, so setOnBtnClickListener can
        // still change the target after initConfigs.
        mViewLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mBtnClickListener != null) {
					mBtnClickListener.onClickLogin();
				}
			}
		});
        mViewReload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBtnClickListener != null) {
					mBtnClickListener.onClickReload();
				}
			}
		});
	}
	
	public void webLoad(String url) {
		mWebView.loadUrl(url);
	}
	
	public void showLoginBtn() {
		mWebView.setVisibility(View.GONE);
		mViewReload.setVisibility(View.GONE);
		mViewLogin.setVisibility(View.VISIBLE);
	}
	
	public void showReloadBtn() {
		mWebView.setVisibility(View.GONE);
		mViewLogin.setVisibility(View.GONE);
		mViewReload.setVisibility(View.VISIBLE);
	}
	
	public void showWebContent() {
		mViewReload.setVisibility(View.GONE);
		mViewLogin.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
	}

	public void onPause() {
		mWebView.onPause();
	}

	public void onResume() {
		mWebView.onResume();
	}

	/**
	 * After this, every other method fails on the nulled WebView, so the owner must stop calling
	 * the delegate.
	 */
	public void destroy() {
		mBtnClickListener = null;
		mGameJsListener = null;
		mWebViewClient = null;
		mViewLogin = null;
		mViewReload = null;
		mWebView.destroy();
		mWebView = null;
	}
	
	public void setOnBtnClickListener(OnBtnClickListener listener) {
		this.mBtnClickListener = listener;
	}
	
	public void setGameJsListener(GameWebViewClient.GameJsListener listener) {
		this.mGameJsListener = listener;
	}
	
	public interface OnBtnClickListener {
		
		public void onClickLogin();
		
		public void onClickReload();
	}
}
