package com.mellerel.RainbowAlarm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
