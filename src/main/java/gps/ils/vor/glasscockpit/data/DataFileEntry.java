/*
 * Describes one data file by source type, folder and file name, and saves or restores it in
 * SharedPreferences under keys prefixed by a caller-chosen tag; getBaseName uses the stored suffix
 * to strip the extension.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.SharedPreferences;

public final class DataFileEntry {
    public static final int UNDEFINED = 0;
    public static final int ASSETS = 1;
    public static final int USER_DEFINED = 2;
    public String fileName;
    public String path;

    public int type = 0;
    private String suffix = "txt";

    public DataFileEntry() {

        this.path = "";
        this.fileName = "";
    }

    /**
     * Case-insensitive match on "." plus the extension, so "Map.TXT" with "txt" matches but
     * "maptxt" does not; an empty name never matches, and an empty extension matches any other
     * name.
     */
    public static boolean endsWithSuffix(String name, String extension) {
        if (name.isEmpty()) {
            return false;
        }

        if (extension.isEmpty()) {
            return true;
        }

        String suffix = "." + extension;
        String lowerName = name.toLowerCase();
        return lowerName.endsWith(suffix.toLowerCase());
    }

    /**
     * Example: "Universal blue low res.txt" (26 chars) with suffix "txt" is cut at 26 - 3 - 1 =
     * 22, which drops the dot too.
     */
    public final String getBaseName() {
        final String fullName = this.fileName;
        final String suffix = this.suffix;
        try {
            if (endsWithSuffix(fullName, suffix)) {
                return (fullName.substring(0, (fullName.length() - suffix.length()) - 1));
            }

            return fullName;
        } catch (Exception e) {
            e.printStackTrace();
            return fullName;
        }
    }

    /**
     * Reads the same four keys that save writes; missing keys give an ASSETS entry in the
     * WeatherTileServers folder.
     */
    public final void load(SharedPreferences sharedPreferences, String tag) {
        this.type = sharedPreferences.getInt(tag + ".type", 1);
        this.path = sharedPreferences.getString(tag + ".path", "WeatherTileServers");
        this.fileName = sharedPreferences.getString(tag + ".fileName", "Universal blue low res.txt");
        this.suffix = sharedPreferences.getString(tag + ".appendix", "txt");
    }

    /**
     * Only stages the values; the caller commits or applies the editor.
     */
    public final void save(SharedPreferences.Editor editor, String tag) {
        editor.putInt(tag + ".type", this.type);
        editor.putString(tag + ".path", this.path);
        editor.putString(tag + ".fileName", this.fileName);
        editor.putString(tag + ".appendix", this.suffix);
    }
}
