package gps.ils.vor.glasscockpit.tools;

import android.content.SharedPreferences;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/** Settings keys of the map object filters, and GL float buffers. */
public final class NavFilterTools {

    private NavFilterTools() {
    }

    /** Whether the object type is shown at the map scale: setting name + append + scale order. */
    public static boolean loadMapObjectVisibility(String name, String append, int scaleOrder, SharedPreferences prefs,
                                                  boolean defaultValue) {
        // The key is built like prefKey without the item number. For example, name "A", append
        // "_p" and order 2 read "A_p2". A missing key gives defaultValue.
        return prefs.getBoolean(name + append + scaleOrder, defaultValue);
    }

    /** name + item + append + scale order, e.g. "ShowInMapWPTType3_portrait2". */
    public static String prefKey(int item, int scaleOrder, String name, String append) {
        return name + item + append + scaleOrder;
    }

    public static FloatBuffer toFloatBuffer(ByteBuffer buffer, float[] values, int position) {
        return ListUtils.toFloatBuffer(buffer, values, position);
    }
}
