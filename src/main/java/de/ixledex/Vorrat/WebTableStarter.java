/*
 * Makes sure one of two tables is loaded, starting activity_loadwebtable only when the matching
 * AppState table is still null; otherwise the listener runs at once. The listener and mode wait in
 * static fields until complete is called, which clears them and runs the listener only on success.
 * Being static, a second request before completion replaces the waiting listener.
 */
package de.ixledex.Vorrat;

import android.content.Context;
import android.content.Intent;

import app.pantry.AppState;

public class WebTableStarter {
	private static Context context;
	/**
	 * 1 asks for the first table, 2 for the second; the loading screen reads it.
	 */
	public static int pendingMode;
	private static CompletionListener callback;
	public interface CompletionListener {
		void onComplete();
	}
	public static void complete(boolean success) {
		// Callback and context are cleared before the listener runs, so a load the listener starts
		// is not wiped out.
		CompletionListener listener = callback;
		callback = null;
		context = null;
		if (success && listener != null) {
			listener.onComplete();
		}
	}

	private static void launch(Class<?> loadactivity) {
		Intent intent = new Intent(context, loadactivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public void loadFirstTable(Context activeContext, CompletionListener listener) {
		context = activeContext;
		if (AppState.historyTable == null) {
			callback = listener;
			pendingMode = 1;
			launch(activity_loadwebtable.class);
		}
		else {
			context = null;
			listener.onComplete();
		}
	}
	public void loadSecondTable(Context activeContext, CompletionListener listener) {
		context = activeContext;
		if (AppState.prospectTable == null) {
			callback = listener;
			pendingMode = 2;
			launch(activity_loadwebtable.class);
		}
		else {
			context = null;
			listener.onComplete();
		}
	}
}
