package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlSerializer;

import gps.ils.vor.glasscockpit.activities.preferences.PageInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

/** Small helpers for lists, list rows, text fields, strings and GL buffers. */
public final class ListUtils {

    private ListUtils() {
    }

    // ---------------------------------------------------------------------------------------------
    // Lists and rows
    // ---------------------------------------------------------------------------------------------

    /** The item counted from the end: 1 is the last one. */
    public static <T> T getItem(List<T> list, int fromEnd) {
        // fromEnd 1 is the last item. 0, or a value above the size, throws
        // IndexOutOfBoundsException.
        return list.get(list.size() - fromEnd);
    }

    public static <T> T getFromEnd(List<T> list, int fromEnd) {
        return getItem(list, fromEnd);
    }

    /** Inflates a row layout for the parent. */
    public static View inflate(ViewGroup context, int layoutId, ViewGroup root, boolean attachToRoot) {
        // The parameter named context is the parent view, and the inflater uses that view's
        // context.
        return LayoutInflater.from(context.getContext()).inflate(layoutId, root, attachToRoot);
    }

    /** Tells the preferences screen which page it shows (title, and whether it is the root page). */
    public static void postPageTitle(int titleResId, boolean isRoot, EventBus bus) {
        bus.post(new PageInfo(titleResId, isRoot));
    }

    /** The same for a page of a live activity; nothing without one. */
    public static void showTitle(int titleResId, boolean isRoot, Activity activity) {
        // Nothing is posted for a missing or finishing activity. Otherwise the title goes to the
        // default bus.
        if (activity == null || activity.isFinishing()) return;
        postPageTitle(titleResId, isRoot, EventBus.getDefault());
    }

    // ---------------------------------------------------------------------------------------------
    // Text fields
    // ---------------------------------------------------------------------------------------------

    public static String getText(EditText edit) {
        return edit.getText().toString();
    }

    public static String text(EditText edit) {
        return getText(edit);
    }

    public static String textOf(EditText edit) {
        return getText(edit);
    }

    public static String readText(EditText edit) {
        return getText(edit);
    }

    public static String getTrimmedText(EditText edit) {
        // Trims whitespace at both ends only.
        return getText(edit).trim();
    }

    // ---------------------------------------------------------------------------------------------
    // Strings
    // ---------------------------------------------------------------------------------------------

    /** The text without dropEnd characters at its end and dropStart at its start: ("a.zip", 4, 0) gives "a". */
    public static String substring(String s, int dropEnd, int dropStart) {
        // The end count comes first. If dropStart + dropEnd exceeds the length, it throws
        // StringIndexOutOfBoundsException.
        return s.substring(dropStart, s.length() - dropEnd);
    }

    public static String cut(String s, int dropEnd, int dropStart) {
        return substring(s, dropEnd, dropStart);
    }

    public static String dropLast(String s, int dropEnd, int dropStart) {
        return substring(s, dropEnd, dropStart);
    }

    /** ("\"x\"", 1, 1) gives "x". */
    public static String stripEnds(String s, int dropEnd, int dropStart) {
        return substring(s, dropEnd, dropStart);
    }

    public static String formatName(String s, int dropEnd, int dropStart) {
        return substring(s, dropEnd, dropStart);
    }

    /** prefix + value + suffix: (2, "%.", "f") gives "%.2f". */
    public static String concat(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String join(StringBuilder sb, String a, String b, String c) {
        // Appends to the given builder, so earlier builder content is part of the result.
        return sb.append(a).append(b).append(c).toString();
    }

    public static StringBuilder startBuilder(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /** Starts the XML tag and gives a builder that begins with the text, for the tag's value. */
    public static StringBuilder tagBuilder(XmlSerializer serializer, String namespace, String tag, String text) {
        try {
            // Only the start tag is written, and the caller must end it. IOException is rethrown
            // unchecked, so callers need no throws clause.
            serializer.startTag(namespace, tag);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new StringBuilder(text);
    }

    // ---------------------------------------------------------------------------------------------
    // Numbers and buffers
    // ---------------------------------------------------------------------------------------------

    /** (a - b) * t + c: from b towards a by t, shifted to c. */
    public static double interpolate(double a, double b, double t, double c) {
        return (a - b) * t + c;
    }

    /** i * span / steps + start: the angle of step i. */
    public static double mulDivAdd(int i, double span, double steps, float start) {
        // i = 3, span 360, steps 12 and start 0 give 90. span is a double, so the division never
        // truncates.
        return i * span / steps + start;
    }

    public static double stepAngle(int i, double span, double steps, double start) {
        return i * span / steps + start;
    }

    public static double linearStep(int i, double span, double steps, float start) {
        return i * span / steps + start;
    }

    /** The floats in the (direct) byte buffer in native order, positioned at position. */
    public static FloatBuffer toFloatBuffer(ByteBuffer buffer, float[] values, int position) {
        // The order must be set before asFloatBuffer, because the float view takes the order it
        // has at creation.
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer floats = buffer.asFloatBuffer();
        // The buffer needs values.length * 4 bytes from its position, or put throws
        // BufferOverflowException. put leaves the position after the values, hence the reset.
        floats.put(values);
        floats.position(position);
        return floats;
    }
}
