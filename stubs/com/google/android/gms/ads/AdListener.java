package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdListener: the events an ad reports. */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdOpened() {
	}
}
