/*
 * Checks the activity through the same JSON bridge the engine uses, reading results from what the
 * stubs log, toast and start. Each test signs the package as a release build and sets up a fresh
 * activity. The stub client connects one second later, so tests run Launcher.idle to be connected
 * and make calls before it to see the connecting state. call idles only tasks due now, which
 * leaves that connect and the ad's delay pending.
 */
package com.dorsalor.emeralddash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityANDROIDTest {
	private MainActivityANDROID activity;

	@Before
	public void launch() throws Exception {
		// Release signing is the case in which showRateApp sends its analytics event; one test
		// re-signs with debug.der to check the other case.
		Launcher.sign("release.der");
		activity = Robolectric.buildActivity(MainActivityANDROID.class).setup().get();
	}

	private void call(String method, String params) {
		// params are inserted as raw JSON, so they must be object text such as "{}".
		AndroidNDKHelper.receiveCppMessage("{\"method\":\"" + method + "\",\"params\":" + params + "}");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int logged(String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// A substring match: "hit" counts every analytics hit and "unlocked" every unlock log.
			count += item.msg.contains(text) ? 1 : 0;
		}
		return count;
	}

	private String started() {
		// Removes the oldest started intent, so each call sees the next one in order; with none
		// left it throws NullPointerException.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	private static void tap(int button) {
		// Idles afterwards so work the click listener posts has run before the next check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches the game that many more times; true when AppRater asked for a rating. */
	private boolean asksAfter(int launches) {
		// Clears the record of dialogs, so only a dialog from these launches makes the result
		// true.
		ShadowDialog.reset();
		for (int launch = 0; launch < launches; launch++) {
			// The activity is the context, as the Rate button's cast needs.
			AppRater.app_launched(activity);
		}
		return ShadowDialog.getLatestDialog() != null;
	}

	/** Puts a client in place that is neither connected nor connecting, as after a lost connection. */
	private void disconnect() throws Exception {
		java.lang.reflect.Field client = MainActivityANDROID.class.getDeclaredField("mGoogleApiClient");
		client.setAccessible(true);
		// A client that is built but never connected reports false for both isConnecting and
		// isConnected; the activity is its callback, so a reconnect it starts still reaches
		// onConnected.
		client.set(activity, new GoogleApiClient.Builder(activity).addConnectionCallbacks(activity).build());
	}

	@Test
	public void launchConnectsLoadsTheAdAndShowsPlusOneOnceConnected() {
		View plusOne = activity.findViewById(R.id.plus_one_button);
		// Hidden until the client connects.
		assertEquals(View.GONE, plusOne.getVisibility());
		assertEquals(1, logged("interstitial loaded"));
		Launcher.idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google Play games enabled"));
		assertEquals(View.VISIBLE, plusOne.getVisibility());
		// The setup launch already counted once, which the AppRater test builds on.
		assertEquals(1, activity.getSharedPreferences("apprater", Context.MODE_PRIVATE)
				.getLong("launch_count", 0));
	}

	@Test
	public void storeLinksOpenTheStoreAppElseTheWebPage() {
		call("showAllAppsJNI", "{}");
		assertEquals("market://search?q=pub:ExamplePublisher", started());
		// From here an intent starts only if something resolves it; market links resolve to
		// nothing, so the activity falls back to the web pages registered for the browser below.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		// The chained assignment sets both names to "browser".
		browser.activityInfo.packageName = browser.activityInfo.name = "browser";
		for (String page : new String[] { "https://play.google.com/store/search?q=pub:ExamplePublisher",
				"http://play.google.com/store/apps/details?id=com.dorsalor.emeralddash" }) {
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(page)), browser);
		}
		call("showAllAppsJNI", "{}");
		assertEquals("https://play.google.com/store/search?q=pub:ExamplePublisher", started());
		call("showRateApp", "{}");
		assertEquals("http://play.google.com/store/apps/details?id=com.dorsalor.emeralddash", started());
	}

	@Test
	public void analyticsSendsTheNamedScreenAndEventAndNothingWithoutTheKey() {
		call("analyticsScreen", "{\"screen\":\"menu\"}");
		call("analyticsEvent", "{\"event\":\"play\"}");
		call("analyticsScreen", "{}");
		call("analyticsEvent", "{}");
		// Fields come sorted because the stub tracker keeps them in a TreeMap.
		assertEquals(1, logged("screen=menu, tid=UA-00000000-1, type=screenview"));
		// screen=menu is left on the tracker by the screen call above.
		assertEquals(1, logged("action=play, category=game, screen=menu, tid=UA-00000000-1, type=event"));
		// Only two hits in all, so the key-less calls sent nothing.
		assertEquals(2, logged("hit"));
	}

	@Test
	public void rateAppSendsTheEventUnlessDebugSignedAndOpensTheStore() throws Exception {
		call("showRateApp", "{}");
		assertEquals("market://details?id=com.dorsalor.emeralddash", started());
		assertEquals(1, logged("LABEL RATE APP"));
		Launcher.sign("debug.der");
		call("showRateApp", "{}");
		// The store opens either way; under the debug certificate the event count stays at one.
		assertEquals("market://details?id=com.dorsalor.emeralddash", started());
		assertEquals(1, logged("LABEL RATE APP"));
	}

	@Test
	public void appRaterAsksFromTheFifthLaunchAgainAfterLaterUntilNeverOrRated() {
		// Counts: setup made 1 and three more make 4, so no prompt; one more makes 5 and asks.
		// Later resets to 0, so four more stay below the limit and the fifth asks again.
		assertFalse(asksAfter(3));
		assertTrue(asksAfter(1));
		tap(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(asksAfter(4));
		assertTrue(asksAfter(1));
		// No, thanks sets dontshowagain, so six more launches stay silent.
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(asksAfter(6));
		// Clearing removes the flag, so the last check proves that Rate alone sets it again.
		activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().clear().apply();
		call("showRateDialog", "{}");
		tap(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.dorsalor.emeralddash", started());
		assertFalse(asksAfter(6));
	}

	@Test
	public void helloNativeLogsTheParams() {
		call("helloNative", "{\"a\":1}");
		assertEquals(1, logged("helloNative in native Android, prms: {\"a\":1}"));
	}

	@Test
	public void submitScoreWhenConnectedOnly() throws Exception {
		// Still connecting here, so nothing is submitted.
		call("submitScore", "{\"score\":120}");
		assertEquals(0, logged("submitted"));
		Launcher.idle();
		// A call with no score key submits nothing and must not throw, as the zero "call failed"
		// count shows.
		call("submitScore", "{}");
		call("submitScore", "{\"score\":120}");
		assertEquals(1, logged("score 120 submitted to leaderboard-placeholder"));
		assertEquals(0, logged("call failed"));
	}

	@Test
	public void unlockAchievementUnlocksEachNamedOneWhenConnected() {
		call("unlockAchievement", "{\"unlock\":\"master\"}");
		assertEquals(0, logged("unlocked"));
		Launcher.idle();
		for (String name : new String[] { "apprentice", "beginner", "experienced", "professional", "master",
				"unknown" }) {
			// "unknown" names no achievement, so six calls log five unlocks.
			call("unlockAchievement", "{\"unlock\":\"" + name + "\"}");
		}
		for (String name : new String[] { "apprentice", "beginner", "experienced", "professional", "master" }) {
			assertEquals(1, logged("achievement unlocked: achievement-" + name));
		}
		assertEquals(5, logged("unlocked"));
		// A missing unlock key sends a DEBUG event instead.
		call("unlockAchievement", "{}");
		assertEquals(1, logged("action=achievement unlock, category=DEBUG"));
	}

	@Test
	public void playGamesScreensWaitWhileConnectingOpenWhenConnectedElseReconnect() throws Exception {
		call("showAchievements", "{}");
		call("showLeaderboard", "{}");
		// While connecting, both screens only toast a wait message.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("wait some seconds"));
		Launcher.idle();
		call("showAchievements", "{}");
		// Achievements start with request code 0, the leaderboard with 1.
		assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		call("showLeaderboard", "{}");
		assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		disconnect();
		// With the client neither connected nor connecting, the call reconnects instead, and the
		// connect toast follows after idling.
		call("showLeaderboard", "{}");
		Launcher.idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google Play games enabled"));
		call("showAchievements", "{}");
		assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void interstitialShowsThreeSecondsLaterThenLoadsAgain() {
		call("mostraFullscreenAdJNI", "{}");
		// 2900 ms is short of the three-second delay; 100 more reach it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(0, logged("interstitial shown"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, logged("interstitial shown"));
		assertEquals(1, logged("action=ad open"));
		// Loaded at launch and again after the ad closed.
		assertEquals(2, logged("interstitial loaded"));
	}

	@Test
	public void plusOneButtonShowsOnTrueHidesOtherwiseAndSendsItsClick() {
		View plusOne = activity.findViewById(R.id.plus_one_button);
		call("plusOneButtonVisible", "{\"boolean\":true}");
		assertEquals(View.VISIBLE, plusOne.getVisibility());
		// A missing key leaves the button as it was; any value other than true hides it.
		call("plusOneButtonVisible", "{}");
		assertEquals(View.VISIBLE, plusOne.getVisibility());
		call("plusOneButtonVisible", "{\"boolean\":\"no\"}");
		assertEquals(View.GONE, plusOne.getVisibility());
		plusOne.performClick();
		assertEquals(1, logged("label=gplus"));
	}

	@Test
	public void signInFailureStartsItsResolutionElseShowsOneErrorDialogUntilDismissed() throws Exception {
		Launcher.idle();
		PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("resolve"),
				PendingIntent.FLAG_IMMUTABLE);
		disconnect();
		activity.onConnectionFailed(new ConnectionResult(4, resolution));
		// Code 4 with a resolution starts it under request code 1001; an OK result reconnects,
		// giving the second connect toast.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		activity.onActivityResult(1001, Activity.RESULT_OK, null);
		Launcher.idle();
		assertEquals(2, ShadowToast.shownToastCount());

		// With no resolution, the error dialog shows.
		activity.onConnectionFailed(new ConnectionResult(9, null));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error 9", shadowOf(dialog).getMessage().toString());
		// After the reset, a null latest dialog means the second failure built none while the
		// first was up.
		ShadowDialog.reset();
		activity.onConnectionFailed(new ConnectionResult(9, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the first dialog is dismissed, a new failure shows a dialog again.
		activity.onConnectionFailed(new ConnectionResult(9, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void callsThatDoNothingAreReachedWithoutError() {
		for (String method : new String[] { "bannerShowJNI", "bannerHideJNI", "showExitAdJNI", "showBigAds" }) {
			call(method, "{}");
		}
		// These four names are public methods that run without throwing.
		assertEquals(0, logged("call failed"));
	}
}
