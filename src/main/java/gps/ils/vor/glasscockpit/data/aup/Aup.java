package gps.ils.vor.glasscockpit.data.aup;

/**
 * One airspace activation of an AUP/UUP (airspace use plan) line, as parsed by AupHelper and kept
 * in the navigation database.
 */
public class Aup extends AupRecord
{
    public Aup(int type)
    {
        super(type);
    }

    /**
     * A line is kept when it names an airspace and a period that does not end before it starts;
     * with limits the two altitude limits must be defined as well.
     */
    public final boolean validate(boolean limits)
    {
        // Equal times pass, so a period may start and end at the same moment.
        if (!isValid() || timeTo < timeFrom)
            return false;
        // Without limits, the altitude limits are not checked.
        return !limits || (lowerLimit.isDefined() && upperLimit.isDefined());
    }
}
