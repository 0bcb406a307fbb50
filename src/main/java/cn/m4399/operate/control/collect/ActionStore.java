package cn.m4399.operate.control.collect;

/**
 * The last state action that AppStateReporter reported.
 */
public class ActionStore {

	/**
	 * Volatile so a reader on another thread sees the reporter thread's latest write.
	 */
	public static volatile String action;

}
