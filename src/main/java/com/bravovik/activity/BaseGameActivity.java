/*
 * Hosts a game web page inside an activity that subclasses extend. onCreate sets the layout and
 * builds an X5WebViewDelegate, with this activity as both its button listener and its JavaScript
 * listener. The pause, resume and destroy lifecycle calls are passed on to the delegate. A
 * subclass starts the game with loadGame. A page error swaps the web view for a reload button,
 * which reloads the last URL that loadGame built. The back key goes to the subclass through
 * onGameExit.
 */
package com.bravovik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bravovik.base.R;
import com.bravovik.game.web.GameWebViewClient;
import com.bravovik.game.web.X5WebViewDelegate;
import com.bravovik.util.GameUrlFactory;

import java.util.Map;

public abstract class BaseGameActivity extends Activity implements X5WebViewDelegate.OnBtnClickListener, 
		GameWebViewClient.GameJsListener{
	
	private X5WebViewDelegate mWebViewDelegate;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		
		// This must run after setContentView, because the delegate looks up the root and its child
		// views by id; earlier, those lookups would return null.
		initWebViewDelegate();
	}

	private void initWebViewDelegate() {
		
		// Both listeners are set before initConfigs, because the delegate installs its web client
		// only if a JS listener is already present at that point.
		mWebViewDelegate = new X5WebViewDelegate();
		mWebViewDelegate.setOnBtnClickListener(this);
		mWebViewDelegate.setGameJsListener(this);
		mWebViewDelegate.inflaterView(findViewById(R.id.root), R.id.webview, R.id.tv_login, R.id.tv_reload);
		mWebViewDelegate.initConfigs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The null check matters after onDestroy has run once, since the field is cleared here and
		// the delegate cannot be used after destroy.
		if (mWebViewDelegate != null) {
			mWebViewDelegate.destroy();
			mWebViewDelegate = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mWebViewDelegate != null) {
			mWebViewDelegate.onPause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mWebViewDelegate != null) {
			mWebViewDelegate.onResume();
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key is consumed and handed to onGameExit, so the subclass decides whether to
        // leave; returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	onGameExit();
        	return true;
        }
		return super.onKeyDown(keyCode, event);
    }
	
	public abstract void onGameExit();

	/**
	 * finish alone would close only this activity; System.exit(0) then ends the whole process.
	 */
	public void exit() {
		
		finish();
		System.exit(0);
	}
	
	/**
	 * This is valid only after onCreate has created the delegate. The URL is kept in mUrl so that
	 * onClickReload can load the same address again.
	 */
	public void loadGame(Map<String, String> params) {
		
		mUrl = GameUrlFactory.createLogin(this, params);
		
		mWebViewDelegate.webLoad(mUrl);
	}
	
	@Override
	public void onGamePay(String payParams) {
		
	}

	@Override
	public void onGameReport(String reportParams) {
		
	}

	@Override
	public void onCreateRole(String info) {
		
	}

	@Override
	public void onLoginRole(String info) {
		
	}

	@Override
	public void onWebError() {
		// Page errors reported by GameWebViewClient hide the web view and show the reload button;
		// a later clean page load restores the content through onWebRecoverFromError.
		mWebViewDelegate.showReloadBtn();
	}

	@Override
	public void onWebRecoverFromError() {
		mWebViewDelegate.showWebContent();
	}

	@Override
	public void onClickLogin() {
		
	}

	@Override
	public void onClickReload() {
		mWebViewDelegate.webLoad(mUrl);
	}

	public void showToast(int resId) {
		Toast.makeText(this.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}
	
	public void showToast(String msg) {
		Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
