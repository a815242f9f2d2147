package com.google.android.gms.plus;

/** Stand-in for Google+'s API and sign-in scope names. */
public final class Plus {
	public static final String API = "plus";
	public static final String SCOPE_PLUS_LOGIN = "plus.login";
}
