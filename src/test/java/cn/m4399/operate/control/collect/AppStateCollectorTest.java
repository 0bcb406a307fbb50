/*
 * Runs AppStateCollector against a local collect server and checks each report in order: the
 * launch report, a report for a screen-off broadcast, one for a user-present broadcast, and one
 * from a periodic run after the process drops to the background. Each report must carry the
 * expected action and a non-empty device, and ActionStore must hold that same action.
 */
package cn.m4399.operate.control.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import collectserver.CollectServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStateCollectorTest {

	private CollectServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The server listens on port 80 of the loopback address.
		server = new CollectServer(80);
		app = RuntimeEnvironment.getApplication();
		setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Replaces the shadow ActivityManager's process list with a single entry for this app at the
	 * given importance.
	 */
	private void setImportance(int importance) {
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = importance;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	private void assertReported(String action) throws Exception {
		// 15 seconds is longer than the 5-second period, so a periodic run can deliver the report
		// in time; a null here fails with an exception.
		String[] received = server.next(15);
		assertEquals(action, received[0]);
		assertFalse(received[1].isEmpty());
		assertEquals(action, ActionStore.action);
	}

	@Test
	public void reportsLaunchScreenStatesAndBackground() throws Exception {
		AppStateCollector.start(app);
		assertReported("APP_DID_FINISH_LAUNCHING");

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Runs the queued broadcast so the receiver hands the state to the reporter's thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertReported("APP_WILL_RESIGN_ACTIVE");

		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertReported("APP_DID_BECOME_ACTIVE");

		// The periodic run sees the process go to the background.
		setImportance(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		assertReported("APP_WILL_RESIGN_ACTIVE");
	}

}
