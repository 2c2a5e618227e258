/*
 * Tests BatteryCheckMainActivity. It shows the phone level from the sticky battery intent and asks
 * a connected watch for its level on start. It shows the watch level that AppListenerService
 * passes on as a new intent to the single-top screen, ignoring intents with other actions. On stop
 * it sends WEAR_STOP_BATTERY_LEVEL.
 */
package peltavel.wearbatterywatcher.Nav.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import peltavel.sharedwearbatterywatcherlib.Constants;
import peltavel.wearbatterywatcher.R;
import peltavel.wearbatterywatcher.Services.AppListenerService;

@RunWith(RobolectricTestRunner.class)
public class BatteryCheckMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Node's connected list is static, so the watch is disconnected after each test.
     */
    private final Node watch = new Node("watch");

    @After
    public void disconnectWatch() {
        watch.disconnect();
    }

    @Test
    public void showsPhoneBattery() {
        // "level" is the value of BatteryManager.EXTRA_LEVEL. The sticky intent must be sent
        // before setup for 75 to show.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 75));
        BatteryCheckMainActivity activity = Robolectric.buildActivity(BatteryCheckMainActivity.class).setup().get();
        // No looper idle is needed here, because the text is already set when setup returns.
        assertEquals("Device battery: 75%", ((TextView) activity.findViewById(R.id.device_battery_text)).getText().toString());
    }

    @Test
    public void startAsksWatchForItsLevel() {
        watch.connect();
        Robolectric.buildActivity(BatteryCheckMainActivity.class).setup();
        // The client connects on a main-looper post, so the request is sent only once the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one message arrives: starting the activity sends only the level request.
        assertEquals(1, watch.getReceived().size());
        assertEquals(Constants.WEAR_GET_BATTERY_LEVEL, watch.getReceived().get(0).getPath());
    }

    @Test
    public void showsWatchBatteryFromListenerAndIgnoresOtherActions() throws Exception {
        // Single top matters because the test passes the service's intent to the existing activity
        // through newIntent rather than building a second one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, BatteryCheckMainActivity.class), 0).launchMode);
        ActivityController<BatteryCheckMainActivity> controller =
                Robolectric.buildActivity(BatteryCheckMainActivity.class).setup();
        // The bytes are 42 as a big-endian int.
        Robolectric.buildService(AppListenerService.class).create().get()
                .onMessageReceived(new MessageEvent(Constants.WEAR_GET_BATTERY_LEVEL, new byte[]{0, 0, 0, 42}));
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        TextView watchText = (TextView) controller.get().findViewById(R.id.watch_battery_text);
        assertEquals("Watch battery: 42%", watchText.getText().toString());

        // This intent has the same extra key but another action, with 7 as the value. The text
        // staying at 42% shows the activity checks the action, not just the extra.
        controller.newIntent(new Intent("OTHER").putExtra(Constants.WEAR_GET_BATTERY_LEVEL, 7));
        assertEquals("Watch battery: 42%", watchText.getText().toString());
    }

    @Test
    public void stopTellsWatchToStop() {
        watch.connect();
        ActivityController<BatteryCheckMainActivity> controller =
                Robolectric.buildActivity(BatteryCheckMainActivity.class).setup();
        // Idling before stop delivers the start request first, so the stop message lands at index
        // 1.
        shadowOf(Looper.getMainLooper()).idle();
        controller.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, watch.getReceived().size());
        assertEquals(Constants.WEAR_STOP_BATTERY_LEVEL, watch.getReceived().get(1).getPath());
    }
}
