package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play Services' Wearable entry point (no Play Services here; see README).
 */
public class Wearable {

    public static final Object API = new Object();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
}
