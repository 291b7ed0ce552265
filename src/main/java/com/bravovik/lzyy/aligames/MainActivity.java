/*
 * Activity that starts the platform SDK, logs the user in through it, and then loads the game page
 * with the session id from the login. SDK results arrive through annotated methods on an event
 * receiver. A successful init sets mSdkInited and starts the login, and a successful login stores
 * mSid and loads the game URL. Pay requests from the page are parsed into PayInfo and sent to the
 * SDK. If the activity was launched only to bring an existing task to the front, it finishes at
 * once. In that case the mRepeatCreate flag keeps every lifecycle method away from the delegate,
 * which was never built.
 */
package com.bravovik.lzyy.aligames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.bravovik.game.web.GameWebViewClient;
import com.bravovik.game.web.X5WebViewDelegate;
import com.bravovik.util.ManifestMetaData;

public class MainActivity extends Activity {

	private X5WebViewDelegate mWebViewDelegate;
	private String mUrl;
	private String mSid;

	/**
	 * The SDK calls these private handlers through the Subscribe annotations; the receiver takes
	 * effect only once registerSDKEventReceiver has run in onCreate.
	 */
	private SDKEventReceiver sdkEventReceiver = new SDKEventReceiver() {
		@Subscribe(event = 1)
		private void onInitSucc(){
			// The flag is set before sdkLogin because sdkLogin does nothing while it is false.
			mSdkInited = true;
			
			sdkLogin();
		}
		@Subscribe(event = 2)
		private void onInitFailed(String desc){
			Log.d("", "");
		}

		
		@Subscribe(event = 4)
		private void onLoginSucc(String sid){
			mSid = sid;
			
			// A repeat instance has no web view, so its login result is stored but no game is
			// loaded.
			if (!mRepeatCreate) {
				loadGame();
			}
		}
		@Subscribe(event = 5)
		private void onLoginFailed(String desc){
		}

		
		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderInfo){
			Log.d("", "");
		}

		
		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo){
			Log.d("", "");
		}

		
		@Subscribe(event = 13)
		private void onLogoutSucc(){
		}
		@Subscribe(event = 14)
		private void onLogoutFailed(){
		}

		
		@Subscribe(event = 15)
		private void onExitSucc(){
			finish();
			System.exit(0);
		}
	};
	
	private boolean mSdkInited = false;
	
	private boolean mRepeatCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The launch info is taken from the intent data string first, and from the "data" extra
		// only if that string is empty; the result goes to the SDK as pullup_info.
		Intent intent = getIntent();
        // 获取"平台拉起游戏"信息
        String pullInfo = intent.getDataString();
        if(TextUtils.isEmpty(pullInfo)){
            // 獲取“自我拉起”信息
            pullInfo = intent.getStringExtra("data");
        }
        // 上传"平台拉起游戏"调用信息
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("pullup_info", pullInfo);
        try {
            // 加入游戏SDK的参数信息
            GameParamInfo gpi = new GameParamInfo();
            gpi.setGameId(972911);
            gpi.setOrientation(UCOrientation.PORTRAIT);
            sdkParams.put("gameParams", gpi);
            UCGameSdk.defaultSdk().initSdk(this, sdkParams);

            // 注册SDK事件监听器
            UCGameSdk.defaultSdk().registerSDKEventReceiver(sdkEventReceiver);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
		
		// The SDK is started and the receiver registered even for a repeat launch; the receiver is
		// still removed in onDestroy. Only the layout and the delegate are skipped here.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {			
			mRepeatCreate = true;
            finish();
        } else {
    		setContentView(R.layout.activity_main);
    		initWebViewDelegate();
        }
	}

	private void initWebViewDelegate() {
		
		mWebViewDelegate = new X5WebViewDelegate();
		// Page errors and recovery switch the delegate's views. A pay request is parsed as PayInfo
		// JSON and passed to sdkPay.
		mWebViewDelegate.setGameJsListener(new GameWebViewClient.GameJsListener() {
			
			@Override
			public void onGamePay(String payParams) {
				PayInfo info = PayInfo.parse(payParams);
				sdkPay(info);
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
				mWebViewDelegate.showReloadBtn();
			}

			@Override
			public void onWebRecoverFromError() {
				mWebViewDelegate.showWebContent();
			}
		});
		mWebViewDelegate.setOnBtnClickListener(new X5WebViewDelegate.OnBtnClickListener() {
			
			@Override
			public void onClickLogin() {
			}
			
			@Override
			public void onClickReload() {
				// This reloads the URL built by loadGame. Before a login has succeeded, mUrl is
				// still null.
				mWebViewDelegate.webLoad(mUrl);
			}
		});
		mWebViewDelegate.inflaterView(findViewById(R.id.root), R.id.webview, R.id.tv_login, R.id.tv_reload);
		mWebViewDelegate.initConfigs();
	}

	/**
	 * The URL is the fixed base address, then the LEYY_GAME_ID manifest value, then "?sid=" and
	 * the SDK session. For example, id 5 and sid "s1" end in "5?sid=s1".
	 */
	private void loadGame() {
		String url = "https://passport.game-portal.example/channel/1283/game/";
		int gameId = ManifestMetaData.getInstance().getInt(this, "LEYY_GAME_ID");
		mUrl = url + gameId + "?sid=" + mSid;
		mWebViewDelegate.webLoad(mUrl);
	}

	private void sdkLogin() {
		// Both login and payment are skipped silently until the init-success event has arrived.
		// Exceptions from the SDK are only printed.
		if (mSdkInited) {
			try {
                UCGameSdk.defaultSdk().login(this, null);
            } catch (AliNotInitException e) {
                e.printStackTrace();
            } catch (AliLackActivityException e) {
                e.printStackTrace();
            }
		}
	}

	private void sdkPay(PayInfo payInfo) {
		if (mSdkInited) {
			SDKParams sdkParams = new SDKParams();
			// Each PayInfo field is passed to the SDK under the key the SDK reads; fields missing
			// from the page's JSON are passed as null.
			sdkParams.put("amount", payInfo.amount);
			sdkParams.put("notifyUrl", payInfo.notifyUrl);
			sdkParams.put("cpOrderId", payInfo.cpOrderId);
			sdkParams.put("accountId", payInfo.accountId);
			sdkParams.put("signType", payInfo.signType);
			sdkParams.put("sign", payInfo.sign);
			try {
                UCGameSdk.defaultSdk().pay(this, sdkParams);
            } catch (AliNotInitException e) {
                e.printStackTrace();
            } catch (AliLackActivityException e) {
                e.printStackTrace();
            }
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if (mRepeatCreate) {
			
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (mRepeatCreate) {
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		// The repeat guard keeps a finished repeat instance from calling the delegate, which it
		// never created.
		if (!mRepeatCreate) {			
			mWebViewDelegate.onResume();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if (mRepeatCreate) {
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (!mRepeatCreate) {			
			mWebViewDelegate.onPause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (mRepeatCreate) {
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The receiver is removed on every destroy, repeat or not. Otherwise the SDK could still
		// deliver events to this dead activity.
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(sdkEventReceiver);
		sdkEventReceiver = null;
		if (!mRepeatCreate) {
			mWebViewDelegate.destroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (mRepeatCreate) {
			
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // The back key asks the SDK to exit; the process ends only when its exit-success handler
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	try {
                UCGameSdk.defaultSdk().exit(this, null);
            } catch (AliNotInitException e) {
                e.printStackTrace();
            } catch (AliLackActivityException e) {
                e.printStackTrace();
            }
        	return true;
        }
		return super.onKeyDown(keyCode, event);
    }
}
