/*
 * Handles incoming Wearable messages by path. A WEAR_GET_BATTERY_LEVEL message carries the watch's
 * level as a 4-byte big-endian int; the service decodes it and starts BatteryCheckMainActivity
 * with it. A DEVICE_GET_BATTERY_LEVEL message registers a one-shot battery receiver. On its first
 * delivery, that receiver sends the phone's level back under the same path and unregisters itself.
 */
package peltavel.wearbatterywatcher.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import peltavel.sharedwearbatterywatcherlib.Constants;
import peltavel.wearbatterywatcher.Model.WearableAppCommunicator;
import peltavel.wearbatterywatcher.Nav.Activities.BatteryCheckMainActivity;

public class AppListenerService extends WearableListenerService {

    private WearableAppCommunicator mWearableAppCommunicator;
    /**
     * Tracks the one-shot receiver so onDestroy unregisters it only when it is still registered.
     */
    private boolean mReceiverRegistered;


    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            // Encodes the level as 4 big-endian bytes, e.g. 75 becomes {0, 0, 0, 75}; the reader
            // on the other side must use the same order.
            byte[] bytes = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(level).array();
            mWearableAppCommunicator.sendMessage(Constants.DEVICE_GET_BATTERY_LEVEL, bytes);
            unregisterReceiver(mBatInfoReceiver);
            mReceiverRegistered = false;
        }
    };

    @Override
    public void onCreate(){
        super.onCreate();
        mWearableAppCommunicator = new WearableAppCommunicator(this);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
            if (messageEvent.getPath().equals(Constants.WEAR_GET_BATTERY_LEVEL)) {
                handleGotWearBatteryLevel(messageEvent.getData());
            } else if (messageEvent.getPath().equals(Constants.DEVICE_GET_BATTERY_LEVEL)) {
                handleGetDeviceBatteryLevel();
            }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // A request whose broadcast has not come yet goes unanswered.
        if (mReceiverRegistered) unregisterReceiver(mBatInfoReceiver);
        mWearableAppCommunicator.disconnect();
    }

    private void handleGotWearBatteryLevel(byte[] data) {
        Intent intent = new Intent(this, BatteryCheckMainActivity.class);
        intent.setAction(Constants.WEAR_GET_BATTERY_LEVEL);
        // Starting an activity from a service context requires a new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Reads the first four bytes; a payload shorter than four bytes throws
        // BufferUnderflowException.
        int level = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN).getInt();
        intent.putExtra(Constants.WEAR_GET_BATTERY_LEVEL, level);
        startActivity(intent);
    }

    private void handleGetDeviceBatteryLevel() {
        // Set before registering, because the sticky battery broadcast can arrive right after
        // registration.
        mReceiverRegistered = true;
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
