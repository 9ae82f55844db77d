package com.mibeza.dictionary.enportug2.free;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
