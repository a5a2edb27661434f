package gps.ils.vor.glasscockpit.tools;

import java.io.File;
import java.io.IOException;

/**
 * File checks for extracting archives.
 */
public final class FileTools {
    private FileTools() {
    }

    /**
     * Throws SecurityException when the entry name would be written outside dir (for example
     * "../x.kml"), or when the path cannot be resolved.
     */
    public static void validateZipEntryPath(String dir, String entryName) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, entryName).getCanonicalFile();
            // The separator suffix keeps a sibling folder with the same prefix out: with dir
            // "/a/b", the entry "../bc/x" resolves to "/a/bc/x" and is rejected. An entry that
            // resolves to dir itself is rejected too.
            if (!target.getPath().startsWith(base.getPath() + File.separator))
                throw new SecurityException("Zip entry outside the target folder: " + entryName);
        } catch (IOException e) {
            throw new SecurityException("Zip entry path not resolvable: " + entryName);
        }
    }
}
