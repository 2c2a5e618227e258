package com.google.android.gms.wearable;

/**
 * Stand-in for Google Play Services' MessageEvent (no Play Services here; see README):
 * a message's path and payload, as the watch or the phone received it.
 */
public class MessageEvent {

    private final String mPath;
    private final byte[] mData;

    public MessageEvent(String path, byte[] data) {
        mPath = path;
        mData = data;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
