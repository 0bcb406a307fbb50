/*
 * Tracks whether the app is in the foreground and posts each state change as a form request
 * carrying the action and the device id. The last reported state lives in a static field shared by
 * all instances. setState writes an event such as launch, screen off or screen unlock into that
 * field, and the next run() reports the event and replaces it with the resulting state. Any other
 * run polls this process's importance and reports only when it differs from the stored state. Each
 * report also records its action in ActionStore.
 */
package cn.m4399.operate.control.collect;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import cn.m4399.operate.device.DeviceInfoHolder;

/**
 * 主要是采集游戏状态：休眠/激活，并上报
 * ‘APP_DID_FINISH_LAUNCHING’：游戏启动；
 * ‘APP_WILL_RESIGN_ACTIVE’：游戏进入后台或屏幕锁屏；
 * ‘APP_DID_BECOME_ACTIVE’：游戏被再次切换至前台；
 * ‘SCREEN_OFF’：屏幕锁屏；
 * ‘SCREEN_UNLOCK’：屏幕解锁。
 */
public class AppStateReporter implements Runnable {

	/**
	 * Static, so it outlives any one reporter; it holds either a pending event set through
	 * setState or the last reported state.
	 */
	private static String state = "APP_DID_FINISH_LAUNCHING";
	private Context mContext;
	private ActivityManager activityManager;
	/**
	 * Set on SCREEN_OFF and cleared on SCREEN_UNLOCK; while it is true, currentState answers
	 * resign-active without querying processes.
	 */
	private boolean screenOff;

	AppStateReporter(Context context) {
		this.mContext = context;
		activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public void setState(String state) {
		AppStateReporter.state = state;
	}

	/**
	 * Finds this package's process by name and maps its importance: IMPORTANCE_VISIBLE maps to
	 * active and IMPORTANCE_BACKGROUND to resign-active. If no process matches, importance stays
	 * 0, which matches no case and falls through to resign-active.
	 */
	private String currentState() {
		if (screenOff) {
			return "APP_WILL_RESIGN_ACTIVE";
		}
		int importance = 0;
		for (RunningAppProcessInfo appProcessInfo : activityManager.getRunningAppProcesses()) {
			if (appProcessInfo.processName.equals(mContext
					.getPackageName())) {
				importance = appProcessInfo.importance;
				break;
			}
		}
		switch (importance) {
		case RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
		case RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE:
		case RunningAppProcessInfo.IMPORTANCE_VISIBLE:
			return "APP_DID_BECOME_ACTIVE";
		case RunningAppProcessInfo.IMPORTANCE_SERVICE:
		case RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
		case RunningAppProcessInfo.IMPORTANCE_EMPTY:
			return "APP_WILL_RESIGN_ACTIVE";
		}

		return "APP_WILL_RESIGN_ACTIVE";
	}

	@Override
	public void run() {
		// Launch is reported once, and state then becomes APP_DID_BECOME_ACTIVE so that later
		// polls compare against it.
		if (state.equals("APP_DID_FINISH_LAUNCHING")) {
			reportLaunch();
		} else if (state.equals("SCREEN_OFF")) {
			screenOff = true;
			reportResignActive();
		} else if (state.equals("SCREEN_UNLOCK")) {
			screenOff = false;
			// After unlock, active is reported only if the process is foreground-like; otherwise
			// state is set to resign-active with no request sent.
			if (currentState().equals("APP_DID_BECOME_ACTIVE")) {
				reportBecomeActive();
			} else {
				state = "APP_WILL_RESIGN_ACTIVE";
			}
		} else {
			// 将当前状态与上次状态进行比较
			String currentState = currentState();
			// Only a change is sent. For example, stored APP_DID_BECOME_ACTIVE with current
			// APP_WILL_RESIGN_ACTIVE posts resign-active once and stores it, so repeated polls in
			// the same state send nothing.
			if (!state.equals(currentState)) {
				reportState(currentState);
				state = currentState;
			}
		}
	}

	private void reportLaunch() {
		reportState("APP_DID_FINISH_LAUNCHING");
		state = "APP_DID_BECOME_ACTIVE";
	}

	private void reportResignActive() {
		reportState("APP_WILL_RESIGN_ACTIVE");
		state = "APP_WILL_RESIGN_ACTIVE";
	}

	private void reportBecomeActive() {
		reportState("APP_DID_BECOME_ACTIVE");
		state = "APP_DID_BECOME_ACTIVE";
	}

	private void storeAction(String action) {
		ActionStore.action = action;
	}

	/**
	 * Posts the action and device as UTF-8 form fields, using a new client for each call. The
	 * response body is logged only on HTTP 200, and any exception is printed and swallowed. The
	 * connection manager is shut down in every case. The state is not changed here; callers assign
	 * it after this returns.
	 */
	private void reportState(String action) {
		// Stored before the request, so ActionStore holds the action even when the post fails.
		storeAction(action);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(
				"http://collect.example/openapi/collect-single.html");

		try {
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("action", action));
			parameters.add(new BasicNameValuePair("device",
					DeviceInfoHolder.getInstance().getDevice()));
			httpPost.setEntity(new UrlEncodedFormEntity(parameters,
					HTTP.UTF_8));

			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// state still holds the previous value here, because callers assign it only after
				// reportState returns, so the log reads old ====> new.
				FtnnLog.v(state + "====>" + action
						+ ": " + EntityUtils.toString(httpResponse.getEntity()) + " at "
						+ System.currentTimeMillis());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

}
