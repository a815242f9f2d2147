package com.dorsalor.emeralddash;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
