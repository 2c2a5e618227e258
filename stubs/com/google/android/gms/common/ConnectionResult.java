package com.google.android.gms.common;

/**
 * Stand-in for Google Play Services' ConnectionResult (no Play Services here; see README).
 * The project's code only takes it as a parameter.
 */
public class ConnectionResult {
}
