/*
 * Orders two values alphabetically without regard to case by casting both to String and calling
 * compareToIgnoreCase, so non-String arguments throw ClassCastException.
 */
package gps.ils.vor.glasscockpit.dialogs;

import java.util.Comparator;

/**
 * Comparison method, case-insensitive.
 */
public final class CaseInsensitiveComparator implements Comparator {
    final FolderSelectDialog dialog;

    public CaseInsensitiveComparator(FolderSelectDialog dialog) { this.dialog = dialog; }

    @Override
    public int compare(Object first, Object second) { return ((String)first).compareToIgnoreCase((String)second); }
}
