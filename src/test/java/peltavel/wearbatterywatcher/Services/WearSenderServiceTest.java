/*
 * Tests the static helpers of WearSenderService, each of which starts the service with an intent.
 * sendCurrentBatteryLevel sends WEAR_GET_BATTERY_LEVEL with the level as four big-endian bytes.
 * getDeviceBatteryLevel sends DEVICE_GET_BATTERY_LEVEL with no payload. Nothing is sent when no
 * watch is connected or the action is unknown. runStartedServices replays the queued start intents
 * into one service instance, waits until it stops itself for the last start id, then drains the
 * main looper.
 */
package peltavel.wearbatterywatcher.Services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.Node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import peltavel.sharedwearbatterywatcherlib.Constants;

@RunWith(RobolectricTestRunner.class)
public class WearSenderServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Node watch = new Node("watch");

    /**
     * Runnable::run makes each AsyncTask's background work run on the thread that executes it,
     * with no separate pool.
     */
    @Before
    public void runAsyncTasksInOrder() {
        // The node lookup then runs within the main looper's turn, so idle() waits for all of it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void disconnectWatch() {
        watch.disconnect();
    }

    /** Runs the intents that were started, in one service as Android would, until it is done. */
    private void runStartedServices() throws InterruptedException {
        // One controller serves every queued intent, so each start reaches the same instance with
        // start ids 1, 2, and so on.
        ServiceController<WearSenderService> controller =
                Robolectric.buildService(WearSenderService.class).create();
        int startId = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Pre-increment gives the first intent start id 1. With two intents queued, the second
            // gets 2.
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        WearSenderService service = controller.get();
        // stopSelf may come from another thread, so this polls up to 500 times at 10 ms, about
        // five seconds. With ids 1 and 2, a stopSelf(1) does not end the wait, but stopSelf(2)
        // does.
        for (int i = 0; i < 500 && shadowOf(service).getStopSelfId() != startId; i++) Thread.sleep(10);
        // Fails when the wait ran out before the service stopped for the last start id.
        assertEquals(startId, shadowOf(service).getStopSelfId());
        // Drains posts left on the main looper, such as result callbacks, before the test checks
        // the watch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendCurrentBatteryLevelSendsItToWatch() throws Exception {
        watch.connect();
        WearSenderService.sendCurrentBatteryLevel(app, 42);
        // Queued before the first one's client connects, it must not take that client over.
        WearSenderService.sendCurrentBatteryLevel(app, 43);
        runStartedServices();
        // Both levels arrive, in the order they were queued.
        assertEquals(2, watch.getReceived().size());
        assertEquals(Constants.WEAR_GET_BATTERY_LEVEL, watch.getReceived().get(0).getPath());
        // This is 42 as a big-endian int.
        assertArrayEquals(new byte[]{0, 0, 0, 42}, watch.getReceived().get(0).getData());
        assertArrayEquals(new byte[]{0, 0, 0, 43}, watch.getReceived().get(1).getData());
    }

    @Test
    public void getDeviceBatteryLevelAsksWatch() throws Exception {
        watch.connect();
        WearSenderService.getDeviceBatteryLevel(app);
        runStartedServices();
        assertEquals(1, watch.getReceived().size());
        assertEquals(Constants.DEVICE_GET_BATTERY_LEVEL, watch.getReceived().get(0).getPath());
        // The request carries no payload, so its data is null.
        assertNull(watch.getReceived().get(0).getData());
    }

    @Test
    public void sendsNothingWithoutWatchOrForUnknownAction() throws Exception {
        WearSenderService.sendCurrentBatteryLevel(app, 42);
        // With no watch connected, the service still stops itself for its start id
        // (runStartedServices asserts this), but nothing is delivered.
        runStartedServices();
        watch.connect();
        // Started directly with an unknown action, bypassing both helpers.
        app.startService(new Intent(app, WearSenderService.class).setAction("UNKNOWN"));
        runStartedServices();
        // Zero covers both runs: the first had no watch, and the second had an unknown action.
        assertEquals(0, watch.getReceived().size());
    }
}
