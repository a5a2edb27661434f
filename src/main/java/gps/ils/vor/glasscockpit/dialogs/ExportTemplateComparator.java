/*
 * Raw Comparator for sorting templates by name. Callers must pass only FlightLogTemplate objects,
 * because anything else fails the cast with ClassCastException.
 */
package gps.ils.vor.glasscockpit.dialogs;

import java.util.Comparator;

import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

/**
 * Orders FlightLogTemplate objects by file name, ignoring case. The owner is kept but never used
 * in the comparison.
 */
public final class ExportTemplateComparator implements Comparator
{
    final FlightLogExportDialog owner;

    public ExportTemplateComparator(FlightLogExportDialog flightLogExportDialog)
    {
        owner = flightLogExportDialog;
    }

    @Override
    public final int compare(Object o1, Object o2)
    {
        FlightLogTemplate first = (FlightLogTemplate)o1;
        FlightLogTemplate second = (FlightLogTemplate)o2;
        // Case is ignored, so "alpha" sorts before "Beta". A null mFileName on either side throws
        // NullPointerException.
        return first.mFileName.compareToIgnoreCase(second.mFileName);
    }
}
