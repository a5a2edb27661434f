package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;

import org.xmlpull.v1.XmlSerializer;

import gps.ils.vor.glasscockpit.data.DataFolders;

import java.io.IOException;
import java.util.List;

/** Text helpers for paths in the temporary data folder, preference keys, XML tags and resources. */
public final class TextHelper {

    private TextHelper() {
    }

    /** The temporary data folder followed by the name ("/file.csv"). */
    public static String appendPath(StringBuilder sb, String name) {
        // No separator is added, so the name must start with "/". Any text already in sb stays in
        // front of the folder.
        return sb.append(DataFolders.getTempDir()).append(name).toString();
    }

    public static String buildPath(StringBuilder sb, String name) {
        return appendPath(sb, name);
    }

    /** The text without dropEnd characters at its end and dropStart at its start. */
    public static String removeTail(String s, int dropEnd, int dropStart) {
        // "abcdef" with dropEnd 1 and dropStart 2 gives "cde". If dropStart plus dropEnd exceeds
        // the length, substring throws.
        return s.substring(dropStart, s.length() - dropEnd);
    }

    public static String trimEnd(String s, int dropEnd, int dropStart) {
        return removeTail(s, dropEnd, dropStart);
    }

    /** The item counted from the end: 1 is the last one. */
    public static <T> T getFromEnd(List<T> list, int fromEnd) {
        // size 5 and fromEnd 2 gives index 3. A fromEnd of 0, or one above the size, throws
        // IndexOutOfBoundsException.
        return list.get(list.size() - fromEnd);
    }

    /** Starts the XML tag and gives a builder that begins with the text, for the tag's value. */
    public static StringBuilder startTagBuilder(XmlSerializer serializer, String namespace, String tag, String text) {
        try {
            serializer.startTag(namespace, tag);
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        // Only the start tag is written here. The text and the end tag are left to the caller.
        return new StringBuilder(text);
    }

    /** Appends the string resource and the text. */
    public static String appendText(Context context, int resId, StringBuilder sb, String text) {
        return sb.append(context.getString(resId)).append(text).toString();
    }

    /**
     * Stores the boolean under the key and gives a builder that starts the next key
     * (nextName + append; the caller adds the index).
     */
    public static StringBuilder putBooleanNextKey(SharedPreferences.Editor editor, String key, boolean value,
                                                  String nextName, String append) {
        // This only puts the value on the editor. Nothing is stored until the editor is committed
        // or applied.
        editor.putBoolean(key, value);
        return new StringBuilder(nextName).append(append);
    }

    /** name + item + append + scale order, e.g. "ShowInMapWPTType3_portrait2". */
    public static String indexedKey(int item, int scaleOrder, String name, String append) {
        return name + item + append + scaleOrder;
    }
}
