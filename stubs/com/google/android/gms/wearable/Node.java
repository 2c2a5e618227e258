package com.google.android.gms.wearable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a paired watch, as Google Play Services' Node shows it (no watch here; see README).
 * A run or a test connects and disconnects it and reads what it received, in order. It answers
 * nothing by itself.
 */
public class Node {

    static final List<Node> CONNECTED = new CopyOnWriteArrayList<>();

    private final String mId;
    private final List<MessageEvent> mReceived = new CopyOnWriteArrayList<>();

    public Node(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void connect() {
        if (!CONNECTED.contains(this)) CONNECTED.add(this);
    }

    public void disconnect() {
        CONNECTED.remove(this);
    }

    public List<MessageEvent> getReceived() {
        return mReceived;
    }

    static boolean deliver(String nodeId, MessageEvent message) {
        for (Node node : CONNECTED) {
            if (node.mId.equals(nodeId)) {
                node.mReceived.add(message);
                return true;
            }
        }
        return false;
    }
}
