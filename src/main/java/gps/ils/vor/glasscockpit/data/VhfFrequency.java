package gps.ils.vor.glasscockpit.data;

/**
 * A VHF frequency of an airport as the frequency lists show it.
 */
public class VhfFrequency extends VhfStation
{
    public static String getTypeName(int type)
    {
        return VhfStation.getAbbreviation(type);
    }

    /** The call sign, or the station type when it has none; the caller appends the frequency. */
    public final String getLabel()
    {
        // An empty call sign counts as none, so the type abbreviation is shown instead.
        String name = callSign == null || callSign.isEmpty() ? getTypeName(type) : callSign;
        return name;
    }
}
