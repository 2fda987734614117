package com.drasavio.wefax;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
