/*
 * main runs the one JUnit test outside a build tool and turns its result into exit code 0 or 1.
 * run reads standard input to its end, and after every step report prints only what is new since
 * its last call, using the fields dialog, toasts and logs as its memory. idle drains the main
 * looper first, so delayed work such as the stub client's connect has happened before anything is
 * printed.
 */
package com.dorsalor.emeralddash;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easyndk.classes.AndroidNDKHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game's activity under Robolectric and plays the engine's part: each line of standard input is
 * a JSON call from the game, handed to the bridge; "tap TEXT" clicks a button of the dialog shown last, else
 * of the activity; "launch" starts the activity again. After each line it prints what the app showed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	/**
	 * Replaced by each launch, so taps and started intents refer to the newest activity.
	 */
	private MainActivityANDROID activity;
	/**
	 * The dialog report saw last, so the same dialog is printed once and tap knows whether to
	 * search it.
	 */
	private Dialog dialog;
	/**
	 * How many toasts and log items report has printed already.
	 */
	private int toasts, logs;

	public static void main(String[] args) {
		// Makes Robolectric instrument the Android jars itself instead of loading preinstrumented
		// ones.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
	}

	/** Signs the package with the certificate in that test resource, as an installed app is signed. */
	static void sign(String certificate) throws Exception {
		// The leading slash resolves the name from the classpath root; the signatures array is
		// replaced, so a later call with another file re-signs the package, as the rate-app test
		// does with debug.der.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.dorsalor.emeralddash").signatures = new Signature[] {
						new Signature(Launcher.class.getResourceAsStream("/" + certificate).readAllBytes()) };
	}

	@Test
	public void run() throws Exception {
		sign("release.der");
		launch();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			System.out.println("> " + line);
			// JSON calls go straight to the bridge, as from native code; a line matching none of
			// these branches is only echoed and reported.
			if (line.startsWith("{")) {
				AndroidNDKHelper.receiveCppMessage(line);
			} else if (line.equals("launch")) {
				launch();
			} else if (line.startsWith("tap ")) {
				// The text after "tap " must equal the whole button text, as in "tap Later"; once
				// the dialog is gone the activity's views are searched instead.
				View button = find(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
						: activity.getWindow().getDecorView(), line.substring(4));
				if (button == null) {
					System.out.println("no button " + line.substring(4));
				} else {
					button.performClick();
				}
			}
			report();
		}
	}

	private void launch() {
		activity = Robolectric.buildActivity(MainActivityANDROID.class).setup().get();
		report();
	}

	private static View find(View view, String text) {
		// isShown skips views that are hidden or under a hidden parent, such as the +1 button
		// while GONE; the search is depth first and the first match wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)
				&& view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void report() {
		idle();
		// If several toasts appeared in one step, only the text of the latest is printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Each call removes the entry it returns, so this drains the queue and no started activity
		// is printed twice.
		for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
			System.out.println("started: " + started.intent.toUri(0) + " for result " + started.requestCode);
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		// A new dialog is printed only while showing; one already printed stays in dialog and is
		// skipped.
		if (latest != dialog && latest != null && latest.isShowing()) {
			System.out.println("dialog: " + shadowOf(latest).getTitle() + (latest instanceof AlertDialog
					? " | " + shadowOf((AlertDialog) latest).getMessage() + " | buttons:"
							+ buttons((AlertDialog) latest) : ""));
		}
		dialog = latest;
		List<ShadowLog.LogItem> items = ShadowLog.getLogs();
		for (; logs < items.size(); logs++) {
			ShadowLog.LogItem item = items.get(logs);
			System.out.println("log " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
		}
	}

	/** Runs the main looper until no task is left, delayed ones included. */
	static void idle() {
		// Tasks posted while running, like a connect posted a second ahead, need another pass; a
		// zero next-task time means the queue is empty.
		do {
			shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		} while (!shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
	}

	private static String buttons(AlertDialog dialog) {
		String buttons = "";
		// BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE are -3, -2 and -1, so buttons are
		// listed in that order, e.g. " [Later] [No, thanks] [Rate]" for the rating dialog; unset
		// buttons are not shown and are skipped.
		for (int which = DialogInterface.BUTTON_NEUTRAL; which <= DialogInterface.BUTTON_POSITIVE; which++) {
			if (dialog.getButton(which) != null && dialog.getButton(which).isShown()) {
				buttons += " [" + dialog.getButton(which).getText() + "]";
			}
		}
		return buttons;
	}
}
