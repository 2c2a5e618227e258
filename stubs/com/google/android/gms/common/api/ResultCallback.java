package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' ResultCallback (no Play Services here; see README).
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
