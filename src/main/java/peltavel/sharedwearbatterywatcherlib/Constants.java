/*
 * Shared message path names; the activity and service also reuse one as an intent action and extra
 * key.
 */
package peltavel.sharedwearbatterywatcherlib;

public class Constants {

    public static final String WEAR_GET_BATTERY_LEVEL = "WEAR_GET_BATTERY_LEVEL";
    public static final String WEAR_STOP_BATTERY_LEVEL = "WEAR_STOP_BATTERY_LEVEL";
    public static final String DEVICE_GET_BATTERY_LEVEL = "DEVICE_GET_BATTERY_LEVEL";

}
