/*
 * Comparator that orders two strings alphabetically ignoring case; it is raw, so non-String
 * arguments throw ClassCastException.
 */
package gps.ils.vor.glasscockpit.activities;

import java.util.Comparator;

public final class CaseInsensitiveComparator implements Comparator {
    final FileOpenActivity activity;

    public CaseInsensitiveComparator(FileOpenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(Object object1, Object object2) {
        return ((String)object1).compareToIgnoreCase((String)object2);
    }
}
