package com.lorbevo.goaround;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
