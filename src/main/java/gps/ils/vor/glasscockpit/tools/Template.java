/*
 * Stores a template file name and storage type in the app's default shared preferences, keyed by a
 * caller-given prefix, so getDefaultTemplate returns what setDefaultTemplate last saved under the
 * same prefix.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Template file name and storage type, kept per prefix in the default shared preferences.
 */
public class Template {

    /**
     * Storage type codes saved as an int preference; TYPE_UNDEFINED is also returned when nothing
     * was saved for the prefix.
     */
    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_ASSETS = 1;
    public static final int TYPE_DATA = 2;

    public String mFileName;
    public int mType;

    public Template() {
        mFileName = "";
        mType = TYPE_UNDEFINED;
    }

    public static Template getDefaultTemplate(Context context, String prefix) {
        SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Template t = new Template();
        // Keys are the prefix plus a fixed suffix, e.g. prefix "map" reads "map_templateName"; a
        // missing key gives an empty name.
        t.mFileName = sharedPreferences.getString(prefix + "_templateName", "");
        t.mType = sharedPreferences.getInt(prefix + "_templateType", TYPE_UNDEFINED);
        return t;
    }

    public void setDefaultTemplate(Context context, String prefix) {
        SharedPreferences sharedPreferences;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(prefix + "_templateName", mFileName);
        editor.putInt(prefix + "_templateType", mType);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
