package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play Services' MessageApi (no Play Services here; see README).
 */
public class MessageApi {

    /** Delivers at once to the connected watch with that id, only while the client is connected. */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        boolean delivered = client.isConnected() && Node.deliver(nodeId, new MessageEvent(path, data));
        return new PendingResult<>(new SendMessageResult(new Status(delivered)));
    }

    public static class SendMessageResult {

        private final Status mStatus;

        SendMessageResult(Status status) {
            mStatus = status;
        }

        public Status getStatus() {
            return mStatus;
        }
    }
}
