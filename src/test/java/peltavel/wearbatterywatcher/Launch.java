/*
 * Runs the whole app once under Robolectric and reports what it shows and sends. It first posts a
 * sticky battery intent with the phone level from -Dphone and connects a watch Node, then launches
 * the package's launcher activity and drains the main looper. If -Dwatch is set, it hands the
 * wearable listener service a WEAR_GET_BATTERY_LEVEL message with that level and routes the
 * activity intent the service started back into the running screen. It then prints both battery
 * texts and the watch's received paths, draws the screen to target/screen.png, and stops the
 * activity to print what the stop sent.
 */
package peltavel.wearbatterywatcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.stream.Collectors;

import peltavel.sharedwearbatterywatcherlib.Constants;

/**
 * The start: runs the app in Robolectric, its Android host, with a stand-in watch (see README).
 * mvn -B test -Dtest=Launch -Dphone=75 -Dwatch=42
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // The sticky intent is sent before the activity is built, so the level is already there
        // when the activity starts. Integer.getInteger falls back to 75 when -Dphone is absent or
        // not a number.
        Application app = RuntimeEnvironment.getApplication();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("phone", 75));
        app.sendStickyBroadcast(battery);

        Node watch = new Node("watch");
        // Node.deliver only reaches nodes in the connected list, so the watch must connect before
        // setup to catch the messages sent on start.
        watch.connect();

        // The launcher activity comes from the manifest, not from a named class. If the package
        // declares none, launch is null and the next statement throws NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume, and makes it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Drains the main looper, where the client connection and the sends that follow it run, so
        // the start's messages reach the watch before anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Without -Dwatch this block is skipped, and the watch text keeps whatever the activity
        // set on start.
        String watchLevel = System.getProperty("watch");
        if (watchLevel != null) {
            // Resolves this package's service for the wearable BIND_LISTENER action. If there is
            // none, resolveService returns null and reading serviceInfo throws.
            Intent bind = new Intent("com.google.android.gms.wearable.BIND_LISTENER").setPackage(app.getPackageName());
            String listenerName = app.getPackageManager().resolveService(bind, 0).serviceInfo.name;
            WearableListenerService listener = (WearableListenerService) Robolectric.buildService(
                    Class.forName(listenerName).asSubclass(Service.class)).create().get();
            // ByteBuffer is big-endian, so -Dwatch=42 becomes the bytes {0, 0, 0, 42}. A
            // non-numeric value makes parseInt throw NumberFormatException.
            listener.onMessageReceived(new MessageEvent(Constants.WEAR_GET_BATTERY_LEVEL,
                    ByteBuffer.allocate(4).putInt(Integer.parseInt(watchLevel)).array()));
            // The screen is singleTop: Android hands the service's intent to the running screen.
            controller.newIntent(shadowOf(app).getNextStartedActivity());
            // Runs whatever handling the new intent posted to the main looper before the texts are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
        }

        Activity activity = controller.get();
        System.out.println(((TextView) activity.findViewById(R.id.device_battery_text)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.watch_battery_text)).getText());
        // Index 0 lists every path received since connect, in order and separated by spaces.
        System.out.println("The watch received: " + paths(watch, 0));

        // The decor view has its size after setup's visible step. A zero width or height would
        // make createBitmap throw IllegalArgumentException.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Because the class uses native graphics mode, draw fills the bitmap with real pixels.
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen is drawn in target/screen.png");

        // Counting first means only the messages caused by stop are printed next.
        int before = watch.getReceived().size();
        controller.stop();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("After the stop the watch received: " + paths(watch, before));
        // The connected list is static, so disconnecting keeps this watch out of later runs in the
        // same JVM.
        watch.disconnect();
    }

    private static String paths(Node watch, int from) {
        return watch.getReceived().stream().skip(from).map(MessageEvent::getPath).collect(Collectors.joining(" "));
    }
}
