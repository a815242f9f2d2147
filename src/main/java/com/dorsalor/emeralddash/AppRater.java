/*
 * Both methods share the "apprater" preferences: app_launched raises launch_count and opens
 * showRateDialog, whose three buttons either reset that count or set dontshowagain, the flag that
 * stops all counting.
 */
package com.dorsalor.emeralddash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Counts the game's launches and, from LAUNCHES_UNTIL_PROMPT on, asks the player to rate it, unless the
 * player rated it or chose never. "Later" starts the count again.
 */
public class AppRater {
	private static final int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Checked before counting, so once the flag is set the count freezes and no dialog is
		// built again.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		prefs.edit().putLong("launch_count", launchCount).apply();
		// With the limit 5, a stored count of 4 becomes 5 and prompts; a dialog closed without a
		// button keeps the count at 5 or more, so every later launch prompts again.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
			showRateDialog(context);
		}
	}

	public static void showRateDialog(final Context context) {
		final SharedPreferences.Editor editor = context.getSharedPreferences("apprater", Context.MODE_PRIVATE)
				.edit();
		new AlertDialog.Builder(context).setTitle("Rate this game")
				.setMessage("If you enjoy playing, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Rate sets the flag and then hands off to the activity's showRateApp, so
						// the context passed in must be a MainActivityANDROID or the cast throws
						// ClassCastException.
						editor.putBoolean("dontshowagain", true).apply();
						((MainActivityANDROID) context).showRateApp(null);
					}
				}).setNeutralButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Zero, not the limit, so five more launches (counts 1 to 5) pass before
						// the next prompt.
						editor.putLong("launch_count", 0).apply();
					}
				}).setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						editor.putBoolean("dontshowagain", true).apply();
					}
				}).show();
	}
}
