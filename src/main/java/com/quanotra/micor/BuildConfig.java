package com.quanotra.micor;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
