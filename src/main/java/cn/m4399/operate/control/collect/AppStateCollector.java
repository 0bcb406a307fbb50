/*
 * Starts app state reporting: one scheduler thread runs an AppStateReporter at once and then 5
 * seconds after each run ends, while a receiver on the application context turns screen-off and
 * user-present broadcasts into a state change plus an immediate run on that same thread.
 */
package cn.m4399.operate.control.collect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The start of app state reporting: the host app calls start(Context) once.
 */
public class AppStateCollector {

	private static final long PERIOD_SECONDS = 5;

	public static void start(Context context) {
		Context appContext = context.getApplicationContext();
		final AppStateReporter reporter = new AppStateReporter(appContext);
		final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		// Fixed delay, not fixed rate: a slow report pushes the next run back instead of letting
		// runs pile up.
		executor.scheduleWithFixedDelay(reporter, 0, PERIOD_SECONDS, TimeUnit.SECONDS);

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		appContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter holds only these two actions, so anything other than screen-off is
				// the user-present unlock.
				final String state = Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
						? "SCREEN_OFF" : "SCREEN_UNLOCK";
				// On the reporter's thread, so that a periodic run can't come between the two.
				executor.execute(new Runnable() {
					@Override
					public void run() {
						reporter.setState(state);
						reporter.run();
					}
				});
			}
		}, filter);
	}

}
