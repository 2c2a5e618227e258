/*
 * Checks that WearableAppCommunicator holds messages while no watch is connected. Once one
 * connects, it delivers them in order with their payloads. With auto-disconnect on, a later
 * message must wait for a fresh connection on the main looper.
 */
package peltavel.wearbatterywatcher.Model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.wearable.Node;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WearableAppCommunicatorTest {

    /**
     * Node's connected list is static, so each test disconnects its watch afterwards.
     */
    private final Node watch = new Node("watch");

    @After
    public void disconnectWatch() {
        watch.disconnect();
    }

    @Test
    public void queuesUntilWatchIsThereThenSendsInOrderAndDisconnects() {
        WearableAppCommunicator communicator = new WearableAppCommunicator(RuntimeEnvironment.getApplication());
        communicator.setAutoDisconnect(true);
        communicator.sendMessage("A");
        shadowOf(Looper.getMainLooper()).idle();
        communicator.sendMessage("B", new byte[]{1});
        shadowOf(Looper.getMainLooper()).idle();
        // With no watch connected, nothing arrives, however many looper turns run.
        assertEquals(0, watch.getReceived().size());

        watch.connect();
        // With the watch now connected, the send of C after this disconnect leads to a new
        // connection, whose turn delivers A, B and C in that order.
        communicator.disconnect();
        communicator.sendMessage("C");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, watch.getReceived().size());
        assertEquals("A", watch.getReceived().get(0).getPath());
        // A was sent with no payload, so its data is null, not an empty array.
        assertNull(watch.getReceived().get(0).getData());
        assertEquals("B", watch.getReceived().get(1).getPath());
        assertArrayEquals(new byte[]{1}, watch.getReceived().get(1).getData());
        assertEquals("C", watch.getReceived().get(2).getPath());

        // Disconnected after the flush, so the next message waits for a new connection.
        communicator.sendMessage("D");
        // D stays unsent until the reconnect posted to the main looper runs.
        assertEquals(3, watch.getReceived().size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, watch.getReceived().size());
    }
}
