/*
 * Converts one received NOTAM record into a flat entity whose public fields map one to one onto
 * the columns of the NOTAM table. The constructor copies the text fields, turns the type and ICAO
 * strings into small integer codes, and derives a lookup key and a country prefix. It also parses
 * the three date strings into epoch milliseconds in GMT. validateForUpdate then decides whether
 * the entity is complete enough to overwrite a stored row.
 */
package gps.ils.vor.glasscockpit.data;

import gps.ils.vor.glasscockpit.tools.MyPrefs;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Notam
{
    public static final int NON_ICAO = 0;
    public static final int ICAO = 1;
    public static final int TYPE_AIRPORT = 0;
    public static final int TYPE_AIRSPACE = 1;

    /**
     * Stays -1 until the entity is filled from a database row.
     */
    public long primary_id = -1;
    public int source = -1;
    public int sourceType = -1;
    public String key = "";
    public String id = "";
    public String location = "";
    public int notamType = -1;
    public int isICAO = -1;
    public String countryCode = "";
    public String stateCode = "";
    public String stateName = "";
    public String Qcode = "";
    public String Qcode12 = "";
    public String Qcode34 = "";
    public String QsubArea1 = "";
    public String Qsubject12 = "";
    public String QCondition3 = "";
    public String Qmodifier34 = "";
    public String Qarea = "";
    public long timeStamp = 0;
    public long startDate = 0;
    public long endDate = 0;
    public long created = 0;
    public String message = "";
    public String all = "";
    public int criticality = -1;

    public Notam() {}

    /**
     * Parses the pattern yyyy-MM-dd'T'HH:mm:ss as GMT and returns epoch milliseconds.
     * DateFormat.parse reads from the start of the string, so any text after the seconds is
     * ignored. Any failure, a null string included, prints the stack trace and returns errorMile.
     */
    static public long convertDateTimeStringToMilis(String dateTime, long errorMile)
    {
        try
        {
            DateFormat fifDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            fifDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            Date parsedDate = fifDateFormat.parse(dateTime);
            calendar.setTime(parsedDate);
            return calendar.getTimeInMillis();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return errorMile;
        }
    }

    /**
     * Builds the value held in the unique key column; e.g. id "A1" and location "ABCD" give
     * "A1-ABCD".
     */
    private String createKey(String id, String location)
    {
        return id + "-" + location;
    }

    public Notam(NotamIcaoIntJson notamInt)
    {
        source = notamInt.FIFsource;
        sourceType = notamInt.FIFsourcetype;
        key = createKey(notamInt.id, notamInt.location);
        id = notamInt.id;
        location = notamInt.location;
        // Only "airport", in any case, gives TYPE_AIRPORT; every other string, empty included,
        // counts as airspace. The type, isICAO and location fields must be non-null here, or the
        // constructor throws.
        notamType = notamInt.type.equalsIgnoreCase("airport") ? TYPE_AIRPORT : TYPE_AIRSPACE;
        isICAO = notamInt.isICAO.equalsIgnoreCase("false") ? NON_ICAO : ICAO;
        // A four-character location such as "ABCD" yields country code "AB"; any other length
        // leaves the code empty.
        if ( location.length() == 4 )
            countryCode = notamInt.location.substring(0, 2);
        else
            countryCode = "";
        stateCode = notamInt.StateCode;
        stateName = notamInt.StateName;
        Qcode = notamInt.Qcode;
        Qcode12 = notamInt.entity;
        Qcode34 = notamInt.status;
        QsubArea1 = notamInt.SubArea;
        Qsubject12 = notamInt.Subject;
        QCondition3 = notamInt.Condition;
        Qmodifier34 = notamInt.Modifier;
        Qarea = notamInt.Area;
        timeStamp = MyPrefs.getNowMilis();
        // A date that fails to parse becomes 0, which validateForUpdate rejects.
        startDate = convertDateTimeStringToMilis(notamInt.startdate, 0);
        endDate = convertDateTimeStringToMilis(notamInt.enddate, 0);
        created = convertDateTimeStringToMilis(notamInt.Created, 0);
        message = notamInt.message;
        all = notamInt.all;
        criticality = notamInt.criticality;
    }

    /**
     * Requires both dates to have parsed to positive milliseconds and both id and location to be
     * non-empty.
     */
    public boolean validateForUpdate()
    {
        if ( startDate <= 0 )
            return false;
        if ( endDate <= 0 )
            return false;
        if ( location.isEmpty() )
            return false;
        if ( id.isEmpty() )
            return false;
        return true;
    }
}
