/*
 * Hosts the cocos2d-x game inside an Android activity and exposes native services to it:
 * interstitial ads, Google Analytics events, Google Play Games achievements and leaderboards, a +1
 * button, and store links for rating. onCreate wires these up in order: it registers itself with
 * AndroidNDKHelper, stores itself in the static me field that the handlers use to reach the UI
 * thread, loads the first interstitial and starts connecting a GoogleApiClient. Connection
 * outcomes flow back through onConnected, onConnectionFailed and onActivityResult, which share the
 * mResolvingError flag so only one error resolution is pending at a time. Analytics trackers are
 * created lazily and cached per TrackerName.
 */
package com.dorsalor.emeralddash;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusOneButton;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.security.auth.x500.X500Principal;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityANDROID extends Cocos2dxActivity implements
		GoogleApiClient.OnConnectionFailedListener,
		GoogleApiClient.ConnectionCallbacks {
	static {
		// Runs once when the class is initialised, so the cocos2djs native library is loaded
		// before any onCreate runs.
		System.loadLibrary("cocos2djs");
	}

	/**
	 * Keys for the mTrackers cache; getTracker gives APP_TRACKER the configured analytics id and
	 * creates separate trackers for the other two.
	 */
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,

	}

	/**
	 * True while a resolution screen or error dialog is pending; onConnectionFailed ignores
	 * further failures until onActivityResult or onDialogDismissed clears it.
	 */
	private boolean mResolvingError = false;

	private static final String DIALOG_ERROR = "dialog_error";
	/**
	 * Request code shared by startResolutionForResult and the error dialog so onActivityResult can
	 * recognise their results; the achievement and leaderboard screens use 0 and 1, which
	 * onActivityResult does not handle.
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1001;
	public static AdView adView;
	public static InterstitialAd interstitial;
	/**
	 * Set in onCreate and read by getBasicContext and by handlers that post work to the UI thread;
	 * null until the first onCreate.
	 */
	public static MainActivityANDROID me;
	/**
	 * Counts fullscreen ad requests made through mostraFullscreenAdJNI.
	 */
	static int numeroPropaganda = 1;
	static LinearLayout ll;
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Subject name of the certificate the Android SDK uses for debug signing, compared against
	 * each signing certificate in isDebuggable.
	 */
	private static final X500Principal DEBUG_DN = new X500Principal(
			"CN=Android Debug,O=Android,C=US");

	private GoogleApiClient mGoogleApiClient;
	private PlusOneButton plusOneButton;

	AdRequest adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppRater.app_launched(this);

		// Registers this activity with AndroidNDKHelper as the receiver for messages coming from
		// native code.
		AndroidNDKHelper.SetNDKReciever(this);

		me = this;
		GoogleAnalytics.getInstance(this)
				.newTracker(R.string.google_analytics_id);
		LinearLayout.LayoutParams adDimensions = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_interstitial));
		// The emulator and the listed devices are registered as test devices so they get test ads;
		// the same request object is reused for every later reload.
		adRequest = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR).
				addTestDevice("3CBF20A270E1F983ADF0280CE39CFD92").
				addTestDevice("3DF8B415A1C77A52F1F425E5A0E77751").
				addTestDevice("D26F4D887E934CB07C6545CC8D7474A3").
				build();

		// The first interstitial is requested at startup so one can already be loaded when
		// mostraFullscreenAdJNI fires.
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Requests a new ad after each close, because the timer in mostraFullscreenAdJNI
				// only shows the interstitial when isLoaded is true.
				if (interstitial != null && adRequest != null) {
					interstitial.loadAd(adRequest);
				}
			}

			@Override
			public void onAdOpened() {
				eventTrack("ad open", "ads", "ads open");
			}
		});

		// google plus
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();
		// Connecting is asynchronous; the result arrives later through onConnected or
		// onConnectionFailed.
		mGoogleApiClient.connect();

		LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(
				R.layout.basiclayout, null, true);
		addContentView(ll, adDimensions);
		// The +1 button stays hidden until onConnected makes it visible and initializes it with
		// the store URL.
		plusOneButton = findViewById(R.id.plus_one_button);
		plusOneButton.setAnnotation(1);
		plusOneButton.setSize(2);
		plusOneButton.setVisibility(View.GONE);
		plusOneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eventTrack("button click", "button", "gplus");
			}
		});
	}

	/**
	 * Reads every signing certificate of this package and returns true as soon as one has the
	 * subject DEBUG_DN; if the package info or a certificate cannot be read, the result stays
	 * false. showRateApp uses it to keep debug-signed builds out of analytics.
	 */
	@SuppressWarnings({ "unused", "deprecation","rawtypes" })
	private boolean isDebuggable(Context ctx) {
		boolean debuggable = false;

		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature signatures[] = pinfo.signatures;

			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			for (int i = 0; i < signatures.length; i++) {
				ByteArrayInputStream stream = new ByteArrayInputStream(
						signatures[i].toByteArray());
				X509Certificate cert = (X509Certificate) cf
						.generateCertificate(stream);
				debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
				if (debuggable)
					break;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// debuggable variable will remain false
		} catch (CertificateException e) {
			// debuggable variable will remain false
		}
		return debuggable;
	}

	// MANDA PARA OUTRA CLASSE
	public static Context getBasicContext() {
		// Returns null if called before any onCreate has run.
		return MainActivityANDROID.me;
	}

	/**************************************/
	/*********** GOOGLE ANALYTICS *********/
	public void showAllAppsJNI(JSONObject prms) {
		try {
			// Tries the Play Store app URI first; if no activity handles market: links,
			// ActivityNotFoundException falls back to the web search page.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://search?q=pub:ExamplePublisher")));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/search?q=pub:ExamplePublisher")));
		}
	}

	public void analyticsScreen(JSONObject prms) {
		// Screen name (Cross Platform)
		try {
			// A missing "screen" key throws JSONException, which is printed, and no hit is sent.
			Tracker t = getTracker(TrackerName.APP_TRACKER);
			t.setScreenName(prms.get("screen").toString());
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void analyticsEvent(JSONObject prms) {
		try // Event (Cross Platform)
		{
			Tracker t = getTracker(TrackerName.APP_TRACKER);
			// Sends the "event" value as the action under the fixed category "game"; a missing key
			// is printed and nothing is sent.
			t.send(new HitBuilders.EventBuilder().setAction(prms.get("event").toString())
					.setCategory("game").build());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showRateApp(JSONObject prms) {
		// Debug-signed builds skip the analytics hit but still go on to open the store page.
		if (!isDebuggable(this.getApplicationContext())) {
			Tracker t = getTracker(TrackerName.APP_TRACKER);
			// Build and send an Event.
			t.send(new HitBuilders.EventBuilder().setAction("BUTTON CLICK")
					.setCategory("MENU CATEGORY").setLabel("LABEL RATE APP")
					.build());
		}

		String appPackageName = getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ appPackageName)));
		}

	}

	public void showRateDialog(JSONObject prms) {
		// Runs AppRater.showRateDialog on the UI thread through the shared me instance.
		MainActivityANDROID.me.runOnUiThread(new Runnable() {
			public void run() {
				AppRater.showRateDialog(MainActivityANDROID.me);
			}
		});

	}

	// METODO DO NDK
	public void helloNative(JSONObject prms) {
		Log.i("TAG", " this is method: helloNative in native Android, prms: "
				+ prms.toString());
	}

	/**
	 * Creates one Tracker per TrackerName on first use and caches it in mTrackers; because the
	 * method is synchronized, the check and the put cannot interleave, so concurrent first calls
	 * for one key create a single tracker.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker = null;
			if (trackerId == TrackerName.APP_TRACKER)
				tracker = analytics.newTracker(getString(R.string.google_analytics_id));
			else if (trackerId == TrackerName.GLOBAL_TRACKER)
				tracker = analytics.newTracker("");
			else
				tracker = analytics.newTracker("");

			mTrackers.put(trackerId, tracker);

		}
		return mTrackers.get(trackerId);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Shown on every successful connection, including reconnects started by showAchievements
		// or showLeaderboard.
		Toast.makeText(
				MainActivityANDROID.me,
				"Google Play games enabled, now you can see RANK and ACHIEVEMENTS",
				Toast.LENGTH_LONG).show();
		try {
			plusOneButton.setVisibility(View.VISIBLE);
			plusOneButton.initialize("https://market.android.com/details?id="
					+ getPackageName(), 0);
		} catch (Exception e) {
			Toast.makeText(this.getApplicationContext(), "error XXX: " + e,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int response, Intent data) {
		// Only results of a resolution started in onConnectionFailed are handled; the flag is
		// cleared even when the user cancels, so a later failure can start a new resolution.
		if (requestCode == REQUEST_RESOLVE_ERROR) {
			mResolvingError = false;
			if (response == RESULT_OK) {
				// Make sure the app is not already connected or attempting to
				// connect
				if (!mGoogleApiClient.isConnecting()
						&& !mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				}
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Failures that arrive while a resolution or dialog is pending are ignored, so resolution
		// screens do not stack.
		if (!mResolvingError) {
			if (result.hasResolution()) {
				try {
					mResolvingError = true;
					// Opens the Play Services resolution screen; its outcome returns through
					// onActivityResult with REQUEST_RESOLVE_ERROR.
					result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
				} catch (IntentSender.SendIntentException e) {
					// There was an error with the resolution intent. Try again.
					mGoogleApiClient.connect();
				}
			} else {
				// Show dialog using GooglePlayServicesUtil.getErrorDialog()
				showErrorDialog(result.getErrorCode());
				// The flag stays set until the error dialog fragment is dismissed and calls
				// onDialogDismissed.
				mResolvingError = true;
			}
		}
	}

	/* Creates a dialog for an error message */
	private void showErrorDialog(int errorCode) {
		// Create a fragment for the error dialog
		ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
		// Pass the error that should be displayed
		Bundle args = new Bundle();
		// The error code travels in the fragment arguments, so onCreateDialog can rebuild the
		// dialog from them.
		args.putInt(DIALOG_ERROR, errorCode);
		dialogFragment.setArguments(args);
		dialogFragment.show(getFragmentManager(), "errordialog");
	}

	/* Called from ErrorDialogFragment when the dialog is dismissed. */
	public void onDialogDismissed() {
		mResolvingError = false;
	}

	/* A fragment to display an error dialog */
	public static class ErrorDialogFragment extends DialogFragment {
		/**
		 * The framework needs a public no-argument constructor to recreate the fragment.
		 */
		public ErrorDialogFragment() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Get the error code and retrieve the appropriate dialog
			int errorCode = this.getArguments().getInt(DIALOG_ERROR);
			return GooglePlayServicesUtil.getErrorDialog(errorCode,
					this.getActivity(), REQUEST_RESOLVE_ERROR);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Tells the activity so mResolvingError is cleared; the cast requires the fragment to
			// be attached to a MainActivityANDROID.
			super.onDismiss(dialog);
			((MainActivityANDROID) this.getActivity()).onDialogDismissed();
		}
	}

	public void submitScore(JSONObject prms) {
		try {
			// Reads "score" as an int; a missing or non-numeric value, or any exception from the
			// submit call, is printed and swallowed.
			Games.Leaderboards.submitScore(mGoogleApiClient,
					getString(R.string.leaderboard_leaderboard),
					prms.getInt("score"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unlockAchievement(JSONObject prms) {
		// When the client is not connected, the request is dropped and not retried.
		if (mGoogleApiClient.isConnected()) {
			try {

				// Each name is tested independently against the "unlock" value; a value matching
				// none of the five unlocks nothing. A missing key throws on this first lookup and
				// is reported as a DEBUG analytics event.
				if (prms.get("unlock").toString().equals("apprentice")) {
					Log.d("UNLOCK", "UNLOCK java ac1");
					Games.Achievements.unlock(mGoogleApiClient,
							getString(R.string.achievement_apprentice));
				}
				if (prms.get("unlock").toString().equals("beginner")) {
					Log.d("UNLOCK", "UNLOCK java ac2");
					Games.Achievements.unlock(mGoogleApiClient,
							getString(R.string.achievement_beginner));
				}

				if (prms.get("unlock").toString().equals("experienced")) {
					Log.d("UNLOCK", "UNLOCK java ac3");
					Games.Achievements.unlock(mGoogleApiClient,
							getString(R.string.achievement_experienced));
				}

				if (prms.get("unlock").toString().equals("professional")) {
					Log.d("UNLOCK", "UNLOCK java ac4");
					Games.Achievements.unlock(mGoogleApiClient,
							getString(R.string.achievement_professional));
				}

				if (prms.get("unlock").toString().equals("master")) {
					Log.d("UNLOCK", "UNLOCK java ac5");
					Games.Achievements.unlock(mGoogleApiClient,
							getString(R.string.achievement_master));
				}

			} catch (JSONException e) {
				eventTrack("achievement unlock", "DEBUG", "error: " + e);
				e.printStackTrace();
			}
		}

	}

	public void showAchievements(JSONObject prms) {
		// While a connection is in progress, the user is only told to wait; the achievements
		// screen is not queued.
		if (mGoogleApiClient.isConnecting()) {
			Log.d("xxx", "x: conectado");
			Toast.makeText(
					getApplicationContext(),
					"Connecting to Google Play Services, wait some seconds the login message",
					Toast.LENGTH_LONG).show();
		} else if (mGoogleApiClient.isConnected()) {
			// The result comes back with request code 0, which onActivityResult does not handle.
			startActivityForResult(
					Games.Achievements.getAchievementsIntent(mGoogleApiClient),
					0);
		} else {
			// When the client is neither connecting nor connected, a new client replaces
			// mGoogleApiClient and connects; this call does not open the screen, so the caller
			// must ask again after onConnected.
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).addApi(Plus.API)
					.addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API)
					.addScope(Games.SCOPE_GAMES).build();
			mGoogleApiClient.connect();
		}
	}

	public void showLeaderboard(JSONObject prms) {
		if (mGoogleApiClient.isConnecting()) {
			Log.d("xxx", "x: conectado");
			Toast.makeText(
					getApplicationContext(),
					"Still connecting to Google Play Services, wait some seconds the login message",
					Toast.LENGTH_LONG).show();
		} else if (mGoogleApiClient.isConnected()) {
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
					mGoogleApiClient,
					getString(R.string.leaderboard_leaderboard)), 1);
		} else {
			Log.d("xxx", "x: DESconectado");
			// Same reconnect path as showAchievements; the leaderboard opens only on a later call
			// once the client is connected.
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).addApi(Plus.API)
					.addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API)
					.addScope(Games.SCOPE_GAMES).build();
			mGoogleApiClient.connect();
		}
	}

	/**
	 * ENVIA CODIGOS AO GOOGLE ANALYTICS
	 * 
	 * @Descricao: Envia dados ao Google Analytics
	 */
	public void eventTrack(String action, String category, String label) {
		// Every custom event goes to APP_TRACKER; the ad listener, the +1 button and the
		// achievement error path all report through here.
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setAction(action)
				.setCategory(category).setLabel(label).build());
	}

	public void bannerShowJNI(JSONObject prms) {
		MainActivityANDROID.me.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public void bannerHideJNI(JSONObject prms) {
		MainActivityANDROID.me.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}

	public void mostraFullscreenAdJNI(JSONObject prms) {
		// Keeps the counter off zero, which it can only reach by wrapping around after integer
		// overflow.
		if (numeroPropaganda == 0) {
			numeroPropaganda = 1;
		}
		// Any int modulo 1 is 0, so every call passes this check; for example, the first call sees
		// 1, schedules the ad, and leaves the counter at 2.
		if (numeroPropaganda % 1 == 0) {
			MainActivityANDROID.me.runOnUiThread(new Runnable() {
				public void run() {
					// Waits 3000 ms with a single tick interval, then shows the interstitial only
					// if it has loaded; otherwise this request is dropped. The timer is created on
					// the UI thread, so its callbacks run there.
					CountDownTimer ct = new CountDownTimer(3000, 3000) {
						@SuppressWarnings("deprecation")
						@Override
						public void onFinish() {
							if (interstitial.isLoaded()) {
								interstitial.show();
							}
						}

						@Override
						public void onTick(long millisUntilFinished) {
						}

					};
					ct.start();
				}
			});
		}
		numeroPropaganda++;
	}

	@SuppressWarnings("deprecation")
	public void plusOneButtonVisible(JSONObject prms) throws Exception {
		// The button is shown only when the "boolean" value is the string "true"; any other value
		// hides it, and a missing key throws JSONException to the caller.
		if (prms.get("boolean").toString().equals("true")
				|| prms.get("boolean").toString() == "true")
			plusOneButton.setVisibility(View.VISIBLE);
		else
			plusOneButton.setVisibility(View.GONE);

	}

	public void showExitAdJNI(JSONObject prms) {

	}

	public void showBigAds(JSONObject prms) throws Exception {
		runOnGLThread(new Runnable() {
			public void run() {
			}
		});
	}

}
