package com.alvoto.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells the user that the most photos or albums allowed has been reached.
 */
public class PhotoAlertDialog {

	/**
	 * Posted to the main thread, because some callers run in a background task.
	 */
	public static void alertCount(final Context context, final String what, final int max) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context)
						.setTitle(what + " limit")
						.setMessage("You can have at most " + max + " " + what.toLowerCase() + "s.")
						.setPositiveButton("OK", null)
						.show();
			}
		});
	}
}
