package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' Status (no Play Services here; see README).
 */
public class Status {

    private final boolean mSuccess;

    public Status(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
