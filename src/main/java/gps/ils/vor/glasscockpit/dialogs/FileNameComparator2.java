package gps.ils.vor.glasscockpit.dialogs;

import java.util.Comparator;

import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

/**
 * Orders FlightLogTemplate objects by file name, ignoring case. The owner is kept but never used
 * in the comparison.
 */
public final class FileNameComparator2 implements Comparator
{
    final FlightLogExportDialog owner;

    public FileNameComparator2(FlightLogExportDialog flightLogExportDialog)
    {
        owner = flightLogExportDialog;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        FlightLogTemplate flightlogtemplate = (FlightLogTemplate)obj;
        FlightLogTemplate flightlogtemplate1 = (FlightLogTemplate)obj1;
        return flightlogtemplate.mFileName.compareToIgnoreCase(flightlogtemplate1.mFileName);
    }
}
