package gps.ils.vor.glasscockpit.dialogs;

import java.io.File;

/**
 * Folder paths as the file dialog keeps them.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /** "." and ".." resolved, repeated and trailing separators removed; "/" stays "/". */
    public static String normalizePath(String path) {
        // null and "" are returned unchanged.
        if (path == null || path.isEmpty()) return path;
        String normalized = new File(path).toPath().normalize().toString();
        // normalize() turns "." into an empty path, which comes back as "/".
        return normalized.isEmpty() ? "/" : normalized;
    }
}
