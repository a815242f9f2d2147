package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' banner view; the activity only declares a field of this type. */
public class AdView {
}
