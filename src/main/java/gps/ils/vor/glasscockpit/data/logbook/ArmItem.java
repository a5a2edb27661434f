package gps.ils.vor.glasscockpit.data.logbook;

import aircraft.WeightItem;

import java.util.ArrayList;

/**
 * One weight-and-balance item of an aircraft (a seat, a baggage place, a tank): the aircraft.WeightItem
 * (name, type, arm in metres, weight in kg) as the logbook's WeightAndBalance stores it.
 */
public class ArmItem extends WeightItem
{
    /** A name, and an arm and a weight that are set (-1e6 marks a field that could not be read). */
    public final boolean validate()
    {
        if (name == null || name.trim().isEmpty())
            return false;
        // Exact float comparison works because an unread field holds exactly the -1e6 marker.
        return arm_m != (float) -1e6 && weight_kg != (float) -1e6;
    }

    /** Fills list with the items of arr (an empty list for none). */
    public static void fillArmItemList(ArrayList list, ArmItem[] arr)
    {
        // The list is cleared first, so a null array leaves it empty rather than unchanged.
        list.clear();
        if (arr == null)
            return;
        // Items are added by reference, null elements included.
        for (ArmItem item : arr)
            list.add(item);
    }
}
