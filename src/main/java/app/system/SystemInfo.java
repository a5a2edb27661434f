/*
 * Reads the Java version, OS name and OS version from system properties once, during class
 * initialization, and stores normalized copies as static constants.
 */
package app.system;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SystemInfo
{
    public static String trimVersion(String ver)
    {
        // Keeps the first major.minor.patch triple, so "1.8.0_292" gives "1.8.0"; an input with no
        // triple, such as "10", is returned unchanged.
        Pattern pattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+).*");
        Matcher matcher = pattern.matcher(ver);
        return matcher.find() ? matcher.group(1) : ver;
    }

    public static final String javaVersion;

    public static final String osName;

    public static final String osVersion;

    static
    {
        String property = System.getProperty("java.version");
        // A plain "9" has no three-part number and would pass through trimVersion untouched, so
        // any version starting with "9" is fixed to "9.0.0".
        javaVersion = property.startsWith("9") ? "9.0.0" : trimVersion(property);
        osName = System.getProperty("os.name").toLowerCase().replaceAll("[^\\w\\d\\-]", "-");
        osVersion = trimVersion(System.getProperty("os.version"));
    }
}
