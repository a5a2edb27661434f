/*
 * Mutable holder for one path string that callers can fill in and read back.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class PathHolder {
    public String path;
}
