/*
 * Loads a key=value text file into a KeyValueList and serves typed lookups with fallbacks.
 * Full-line // comments are skipped and a trailing // comment is cut from each value. Each getter
 * returns the caller's default when the key is missing. The numeric getters also return the
 * default when the text does not parse, and one float variant clamps the result into a range.
 */
package gps.ils.vor.glasscockpit.data;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public class ConfigFile {
    private KeyValueList keyValue;

    public ConfigFile(String fileName) {
        keyValue = new KeyValueList();
        String content = AppUtils.readFileText(fileName);
        addValues(content);
    }

    private void addValues(String content) {

        if ((content == null) || (content.isEmpty()))
            return;

        // Splitting on runs of CR and LF handles both line-ending styles and merges consecutive
        // line breaks.
        String[] lines = content.split("[\n\r]+");
        for (int i=0; i<lines.length; i++) {
            try {
                String line = lines[i];
                line = line.trim();
                // Only lines that start with // after trimming are comments.
                if (line.startsWith("//"))
                    continue;
                // A line with no '=' fails at parts[1] and the catch skips it. A line with two or
                // more '=' splits into more than two parts and is not stored.
                String[] parts = line.split("[=]");
                String key = parts[0].trim();
                // The value ends at its first "//", so "speed = 120 // knots" stores "120".
                String []values = parts[1].split("//"); // strip trailing comments
                String v = values[0].trim();
                if (parts.length == 2)
                    keyValue.put(key, v);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public float getFloatValue(String key, float defaultValue) {

        String v = keyValue.get(key);
        if (v == null)
            return defaultValue;
        float f = defaultValue;
        try {
            // Unparsable text keeps the default after printing the stack trace.
            f = Float.valueOf(v).floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * A missing key or unparsable text returns the default unclamped. Otherwise the value is
     * clamped, so with min 0 and max 10 the text "15" gives 10.
     */
    public float getFloatValue(String key, float defaultValue, float min, float max) {

        String v = keyValue.get(key);
        if (v == null)
            return defaultValue;
        float f = defaultValue;
        try {
            f = Float.valueOf(v).floatValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
        if (f < min) f = min;
        else if (f > max) f = max;
        return f;
    }

    public int getIntValue(String key, int defaultValue) {
        String v = keyValue.get(key);
        if (v == null)
            return defaultValue;
        int value = defaultValue;
        try {
            // Integer.valueOf rejects decimals such as "12.5", which return the default.
            value = Integer.valueOf(v).intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getStringValue(String key, String defaultValue) {
        String v = keyValue.get(key);
        if (v == null)
            return defaultValue;
        return v;
    }
}
