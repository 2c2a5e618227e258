/*
 * Shows the phone's battery level and the watch's battery level. While visible, it listens for
 * ACTION_BATTERY_CHANGED to update the phone line and sends WEAR_GET_BATTERY_LEVEL to the watch.
 * The watch's answer reaches this screen through AppListenerService, which starts it with an
 * intent that onNewIntent reads. onStop unregisters the receiver, sends WEAR_STOP_BATTERY_LEVEL
 * and disconnects.
 */
package peltavel.wearbatterywatcher.Nav.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import peltavel.sharedwearbatterywatcherlib.Constants;
import peltavel.wearbatterywatcher.Model.WearableAppCommunicator;
import peltavel.wearbatterywatcher.R;

public class BatteryCheckMainActivity extends ActionBarActivity {

    private TextView deviceBatteryView;
    private TextView wearBatteryView;

    /**
     * Battery-changed is a sticky broadcast, so the current level arrives as soon as the receiver
     * is registered. A level of 87 shows as the device_battery string followed by "87%". A missing
     * extra shows 0.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            StringBuilder b = new StringBuilder(context.getResources()
                    .getString(R.string.device_battery));
            b.append(level);
            b.append("%");
            deviceBatteryView.setText(b.toString());
        }
    };

    private WearableAppCommunicator mWearableAppCommunicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_check_main);
        deviceBatteryView = (TextView) findViewById(R.id.device_battery_text);
        wearBatteryView = (TextView) findViewById(R.id.watch_battery_text);
        mWearableAppCommunicator = new WearableAppCommunicator(this);
        // Auto-disconnect lets the client drop its connection once the request has gone out.
        mWearableAppCommunicator.setAutoDisconnect(true);
        // The watch's level can also come in the intent that starts this screen.
        onNewIntent(getIntent());
    }

    @Override
    public void onStart(){
        super.onStart();
        registerReceiver(mBatInfoReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Sent on every start; if the client is not connected yet, it is queued until onConnected
        // finds a node.
        mWearableAppCommunicator.sendMessage(Constants.WEAR_GET_BATTERY_LEVEL);
    }

    @Override
    public void onStop(){
        super.onStop();
        // Matches the registration in onStart, so the receiver is registered only while the screen
        // is started.
        unregisterReceiver(mBatInfoReceiver);
        mWearableAppCommunicator.sendMessage(Constants.WEAR_STOP_BATTERY_LEVEL);
        mWearableAppCommunicator.disconnect();
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        if(intent != null && Constants.WEAR_GET_BATTERY_LEVEL.equals(intent.getAction())){
            int level = intent.getIntExtra(Constants.WEAR_GET_BATTERY_LEVEL,0);
            String txt = getResources().getString(R.string.watch_battery);
            wearBatteryView.setText(txt + level + "%");
        }
    }
}
