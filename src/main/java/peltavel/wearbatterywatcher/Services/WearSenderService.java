package peltavel.wearbatterywatcher.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import peltavel.sharedwearbatterywatcherlib.Constants;

public class WearSenderService extends IntentService
{
    public static final String CURRENT_BATTERY = "peltavel.wearbatterywatcher.Service.current.battery";
    public static final String DEVICE_BATTERY = "peltavel.wearbatterywatcher.Service.device.battery";

    private Node mNode; // the connected device to send the message to
    private GoogleApiClient mGoogleApiClient;


    /**
     * Starts this service to perform action CURRENT_BATTERY with the given parameters. If
     * the service is already performing a task this action will be queued.
     * @see IntentService
     */
    public static void sendCurrentBatteryLevel(Context context, int currentBatteryLevel) {

        Intent intent = new Intent(context, WearSenderService.class);
        intent.setAction(CURRENT_BATTERY);
        // This key must match the one read in handleActionCurrentBattery.
        intent.putExtra(Constants.WEAR_GET_BATTERY_LEVEL, currentBatteryLevel);
        context.startService(intent);
    }

    public static void getDeviceBatteryLevel(Context context) {

        Intent intent = new Intent(context, WearSenderService.class);
        intent.setAction(DEVICE_BATTERY);
        context.startService(intent);
    }


    public WearSenderService()
    {
        super("WearSenderService");
    }

    /**
     * Connects to the Wearable API; once connected, the nodes are fetched and the intent's action is handled.
     * @param intent the intent holding the action to perform
     */
    @Override
    protected void onHandleIntent(final Intent intent)
    {
        // A null intent creates no client and sends nothing.
        if(intent != null) {

            // Each intent gets its own task and client, so a later intent can't take this one's client.
            final GetNodesTask nodesTask = new WearSenderService.GetNodesTask(intent);
            // Build a new GoogleApiClient that includes the Wearable API
            nodesTask.mClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {

                            // once connected fetch message nodes first so later can send to intent
                            nodesTask.execute();
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            // do nothing
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            // do nothing
                        }
                    })
                            // Request access only to the Wearable API
                    .addApi(Wearable.API)
                    .build();

            // connect() is asynchronous, so this method returns before any node lookup or send;
            // the work continues in onConnected.
            nodesTask.mClient.connect();
        }
    }


    // ------------
    // Our actions
    // ------------

    private void handleActionCurrentBattery(Intent intent) {

        // Falls back to 0 when the extra is missing.
        int batteryLevel = intent.getIntExtra(Constants.WEAR_GET_BATTERY_LEVEL, 0);
        // Packs the level into 4 big-endian bytes (Integer.SIZE/8 = 4), so 75 becomes 00 00 00 4B;
        // the receiver must read it with the same byte order.
        byte[] payload = ByteBuffer.allocate(Integer.SIZE/8).order(ByteOrder.BIG_ENDIAN).putInt(batteryLevel).array();
        sendMessage(Constants.WEAR_GET_BATTERY_LEVEL, payload);
    }

    private void handleActionDeviceBattery(Intent intent) {

        // A null payload sends the path alone as the request.
        sendMessage(Constants.DEVICE_GET_BATTERY_LEVEL, null);
    }

    public void sendMessage(final String path, final byte[] payload)
    {
        // Sending is dropped without notice when the client is not connected or no node was found.
        if(!mGoogleApiClient.isConnected() || mNode == null) {
            return;
        }

        Wearable.MessageApi.sendMessage(mGoogleApiClient, mNode.getId(), path, payload).setResultCallback(
                new ResultCallback<MessageApi.SendMessageResult>() {
                    @Override
                    public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                        // do nothing
                    }
                }
        );
    }


    // -----------------------------------
    // Task to get our list of connected nodes
    // -----------------------------------

    private class GetNodesTask extends AsyncTask<Void, Void, Void>
    {
        private Intent mIntent;
        private GoogleApiClient mClient;

        GetNodesTask(Intent intent)
        {
            mIntent = intent;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // await() blocks until the node list arrives, which is why this runs in doInBackground
            // and not on the main thread.
            NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(mClient).await();
            if (result.getStatus().isSuccess()) {
                if(result.getNodes().size() > 0) {
                    // Only the first connected node is used. If none is connected, mNode stays
                    // null and sendMessage sends nothing.
                    mNode = result.getNodes().get(0);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void res)
        {
            final String action = mIntent.getAction();
            // sendMessage sends through this intent's own client.
            mGoogleApiClient = mClient;

            if(CURRENT_BATTERY.equals(action)) {
                handleActionCurrentBattery(mIntent);
            } else if(DEVICE_BATTERY.equals(action)) {
                handleActionDeviceBattery(mIntent);
            }

            // Disconnects only after the action's message has been handed to the MessageApi, even
            // when the action is unknown and nothing was sent.
            mGoogleApiClient.disconnect();
        }
    }

}
