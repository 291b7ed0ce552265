/* Stand-in for the game platform's SDK (cn.uc.gamesdk): a plain replacement that lets the app run. */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UCGameSdk {

	private static final String TAG = "UCGameSdk";
	private static final UCGameSdk sInstance = new UCGameSdk();

	private final List<SDKEventReceiver> mReceivers = new ArrayList<>();
	private Application mApplication;
	private boolean mInited;

	public static UCGameSdk defaultSdk() {
		return sInstance;
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		attach(activity);
		if (!mInited) {
			mInited = true;
			Log.i(TAG, "init " + params);
			post(1);
		}
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		mReceivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		mReceivers.remove(receiver);
	}

	public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		check(activity);
		String sid = UUID.randomUUID().toString();
		Log.i(TAG, "login sid=" + sid);
		post(4, sid);
	}

	public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		check(activity);
		Log.i(TAG, "pay " + params);
		post(8, new OrderInfo());
	}

	public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
		check(activity);
		new AlertDialog.Builder(activity)
				.setMessage("Leave the game?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						post(15);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/** The state belongs to the running application: a new one starts afresh. */
	private void attach(Activity activity) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		if (activity.getApplication() != mApplication) {
			mApplication = activity.getApplication();
			mInited = false;
			mReceivers.clear();
		}
	}

	private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
		attach(activity);
		if (!mInited) {
			throw new AliNotInitException();
		}
	}

	/** Calls, after the current call returns, each receiver's methods that subscribe to the event. */
	private void post(final int event, final Object... args) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				for (SDKEventReceiver receiver : new ArrayList<>(mReceivers)) {
					for (Method method : receiver.getClass().getDeclaredMethods()) {
						Subscribe subscribe = method.getAnnotation(Subscribe.class);
						if (subscribe != null && subscribe.event() == event) {
							try {
								method.setAccessible(true);
								method.invoke(receiver, args);
							} catch (ReflectiveOperationException e) {
								throw new RuntimeException(e);
							}
						}
					}
				}
			}
		});
	}
}
