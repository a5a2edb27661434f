/*
 * Sorts flight log templates by file name, ignoring case; compare does not use the stored
 * FlightBriefingDialog reference.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

import java.util.Comparator;

public final class FileNameComparator implements Comparator<FlightLogTemplate> {
    final FlightBriefingDialog outer;

	public FileNameComparator(FlightBriefingDialog dialog) {
        this.outer = dialog;
    }

	@Override
	public final int compare(FlightLogTemplate entry, FlightLogTemplate entry2) {
        return entry.mFileName.compareToIgnoreCase(entry2.mFileName);
    }
}
