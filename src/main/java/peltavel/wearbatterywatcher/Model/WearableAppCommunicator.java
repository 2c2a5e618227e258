/*
 * Keeps a Wearable API client and sends messages to one connected node, queueing them until that
 * node is known. The constructor starts connecting. onConnected runs setupNode, which looks up the
 * connected nodes, keeps the first one and flushes the queue through sendMessage. A send made
 * while disconnected is queued and triggers a new connect. A send made while connected but before
 * a node is found is queued and waits for the lookup. With auto-disconnect on, the client drops
 * its connection after a flush, or after a direct send when nothing is queued.
 */
package peltavel.wearbatterywatcher.Model;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;

/**
 * Class for communicating with wearable devices
 */

public class WearableAppCommunicator implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "WearableAppCommunicator";

    /**
     * Built in the constructor; every send and node lookup goes through this client.
     */
    private final GoogleApiClient mGoogleApiClient;

    /**
     * First node from the last successful lookup that found any; while it is null, connected sends
     * are queued instead of sent.
     */
    private Node mNode;

    /**
     * FIFO queue: packets are appended at the end and drained from index 0, so stored messages go
     * out in the order they were sent.
     */
    private ArrayList<Packet> messagesToSend;

    private boolean mAutoDisconnect = false;

    /**
     * Connection is asynchronous, so a send right after construction usually takes the
     * disconnected branch and is queued.
     */
    public WearableAppCommunicator(Context context) {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API).build();
        mGoogleApiClient.connect();
        messagesToSend = new ArrayList<>();
    }

    public void sendMessage(String path) {
        sendMessage(path, null);
    }

    /**
     * Bytes may be null, as the one-argument overload passes. Three cases: not connected, so queue
     * and reconnect; connected with no node yet, so queue only; node known, so send now.
     */
    public void sendMessage(final String path, final byte[] bytes) {
        if (mGoogleApiClient.isConnected()) {
            if (mNode == null) {
                messagesToSend.add(new Packet(path, bytes));
            } else {
                Wearable.MessageApi.sendMessage(mGoogleApiClient, mNode.getId(), path, bytes).setResultCallback(
                        new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                if (!sendMessageResult.getStatus().isSuccess()) {
                                    // Kept to go out with the queue at the next connection.
                                    messagesToSend.add(new Packet(path, bytes));
                                }
                            }
                        }
                );

                // Disconnects only when no earlier messages are still waiting.
                if (messagesToSend.size() == 0 && mAutoDisconnect) disconnect();
            }
        } else {
            messagesToSend.add(new Packet(path, bytes));
            mGoogleApiClient.connect();
        }
    }

    public void disconnect() {
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * If the lookup fails or finds no nodes, mNode and the queue are left as they were.
     */
    private void setupNode() {
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                        if (getConnectedNodesResult.getStatus().isSuccess()) {
                            if (getConnectedNodesResult.getNodes().size() > 0) {
                                mNode = getConnectedNodesResult.getNodes().get(0);
                                sendAllStoredMessages();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Each packet is passed back through sendMessage with mNode now set, so it takes the
     * direct-send branch. It is removed only after that call.
     */
    private void sendAllStoredMessages() {
        while (messagesToSend.size() > 0) {
            Packet packet = messagesToSend.get(0);
            sendMessage(packet.mPath, packet.mBytes);
            messagesToSend.remove(0);
        }
        if (mAutoDisconnect) disconnect();
    }


    @Override
    public void onConnected(Bundle bundle) {
        setupNode();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * When true, the client disconnects once queued work has been handed off, and reconnects on
     * the next send.
     */
    public void setAutoDisconnect(boolean enable) {
        mAutoDisconnect = enable;
    }

    /**
     * One queued message: its path and optional payload.
     */
    private static class Packet {
        Packet(String path, byte[] bytes) {
            mPath = path;
            mBytes = bytes;
        }

        String mPath;
        byte[] mBytes;
    }

}
