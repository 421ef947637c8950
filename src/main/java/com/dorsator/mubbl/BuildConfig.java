package com.dorsator.mubbl;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
