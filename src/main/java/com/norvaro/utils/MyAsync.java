package com.norvaro.utils;

import android.os.AsyncTask;

public class MyAsync {

	/**
	 * Starts a fresh task on the thread pool, so several tasks can run at the same time instead of
	 * one after another on the default serial executor.
	 */
	public static void callAsync(AsyncTask<Void, Void, Void> task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
