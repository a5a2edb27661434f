/*
 * Orders ElevationFileInfo objects by fileNameSrtm without regard to case.
 */
package gps.ils.vor.glasscockpit.activities.download;

import java.util.Comparator;

import gps.ils.vor.glasscockpit.data.elev.ElevationFileInfo;

public final class ElevFileNameComparator implements Comparator {
    final ElevDownload download;

    public ElevFileNameComparator(ElevDownload download) {
        this.download = download;
    }

    @Override
    public final int compare(Object a, Object b) {
        ElevationFileInfo fa = (ElevationFileInfo) a;
        ElevationFileInfo fb = (ElevationFileInfo) b;
        // For example, "abc" sorts before "ABD", and "x" equals "X". Elements of any other type
        // throw ClassCastException.
        return fa.fileNameSrtm.compareToIgnoreCase(fb.fileNameSrtm);
    }
}
