package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Services' NodeApi (no Play Services here; see README).
 */
public class NodeApi {

    /** The watches connected at the moment of the call, in the order they connected. */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<>(new GetConnectedNodesResult(
                new Status(client.isConnected()), new ArrayList<>(Node.CONNECTED)));
    }

    public static class GetConnectedNodesResult {

        private final Status mStatus;
        private final List<Node> mNodes;

        GetConnectedNodesResult(Status status, List<Node> nodes) {
            mStatus = status;
            mNodes = nodes;
        }

        public Status getStatus() {
            return mStatus;
        }

        public List<Node> getNodes() {
            return mNodes;
        }
    }
}
