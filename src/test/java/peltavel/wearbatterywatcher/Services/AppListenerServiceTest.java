/*
 * Tests AppListenerService with a connected watch and a sticky battery intent at level 75. A
 * DEVICE_GET_BATTERY_LEVEL message gets exactly one reply, carrying 75 as a 4-byte big-endian int.
 * A later battery change sends nothing more. An unknown path sends nothing and starts no activity.
 */
package peltavel.wearbatterywatcher.Services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import peltavel.sharedwearbatterywatcherlib.Constants;

@RunWith(RobolectricTestRunner.class)
public class AppListenerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Node watch = new Node("watch");
    private AppListenerService service;

    @Before
    public void setUp() {
        // The level is posted before the service is created, so the service already sees 75.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 75));
        watch.connect();
        service = Robolectric.buildService(AppListenerService.class).create().get();
    }

    @After
    public void disconnectWatch() {
        watch.disconnect();
    }

    @Test
    public void answersWatchOncePerRequestWithPhoneLevel() {
        service.onMessageReceived(new MessageEvent(Constants.DEVICE_GET_BATTERY_LEVEL, null));
        shadowOf(Looper.getMainLooper()).idle();
        // Changing the level to 50 after the reply checks that the service answers once and stops,
        // rather than reporting each change.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, watch.getReceived().size());
        assertEquals(Constants.DEVICE_GET_BATTERY_LEVEL, watch.getReceived().get(0).getPath());
        // This is 75 as a big-endian int, the phone level at the time of the request.
        assertArrayEquals(new byte[]{0, 0, 0, 75}, watch.getReceived().get(0).getData());
    }

    @Test
    public void unknownPathDoesNothing() {
        service.onMessageReceived(new MessageEvent("UNKNOWN", new byte[]{0, 0, 0, 42}));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, watch.getReceived().size());
        // A null next activity means the unknown path opened no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
