/*
 * Holds one NOTAM as public fields. The empty constructor sets sentinel values: -1 for ints and
 * ids, "" for strings and 0 for times. The second constructor applies the same defaults, then
 * copies a NotamIcaoIntJson record. It derives the key, the airport or airspace type, the ICAO
 * flag, a country code and GMT millisecond times. validateForUpdate then checks that the dates,
 * location and id needed for an update are present.
 */
package gps.ils.vor.glasscockpit.data.notam;

import gps.ils.vor.glasscockpit.tools.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class Notam {
    public static final int TYPE_AIRPORT = 0;
    public static final int TYPE_AIRSPACE = 1;
    public static final int NON_ICAO = 0;
    public static final int ICAO = 1;




    public long primary_id = -1;
    public String key, id, location;
    public int source, sourceType;
    public int notamType; //airport, airspace
    public int isICAO; //0, 1
    public long startDate, endDate, created;
    public String stateCode;
    public String stateName;
    public String countryCode;
    public String Qcode;
    public String Qcode12;
    public String Qcode34;
    public String QsubArea1;
    public String Qsubject12;
    public String QCondition3;
    public String Qmodifier34;
    public String Qarea;
    public String message;
    public String all;
    public int criticality;

    public long timeStamp;

    public Notam(){
        source = -1;
        sourceType = -1;
        primary_id = -1;
        key = "";
        id = "";
        location = "";
        notamType = -1;
        isICAO = -1;
        countryCode = stateCode = stateName = "";
        Qcode = Qcode12 = Qcode34 = "";
        QsubArea1 = Qsubject12 = QCondition3 = Qmodifier34 = Qarea = "";
        timeStamp = startDate = endDate = created = 0;
        message = all = "";
        criticality = -1;
    }

    /**
     * Defaults are assigned first, so anything the copy does not set, such as countryCode for a
     * location not four characters long, stays "".
     */
    public Notam(NotamIcaoIntJson notamIcaoIntJson) {
        source = -1;
        sourceType = -1;
        primary_id = -1;
        key = "";
        id = "";
        location = "";
        notamType = -1;
        isICAO = -1;
        countryCode = stateCode = stateName = "";
        Qcode = Qcode12 = Qcode34 = "";
        QsubArea1 = Qsubject12 = QCondition3 = Qmodifier34 = Qarea = "";
        timeStamp = startDate = endDate = created = 0;
        message = all = "";
        criticality = -1;



        source = notamIcaoIntJson.FIFsource;
        sourceType = notamIcaoIntJson.FIFsourcetype;
        // The key joins id and location with a hyphen; id "A0001/21" at location "LKAA" gives
        // "A0001/21-LKAA".
        this.key = createKey(notamIcaoIntJson.id, notamIcaoIntJson.location);
        this.id = notamIcaoIntJson.id;
        this.location = notamIcaoIntJson.location;
        // Any type other than "airport" (case-insensitive) counts as airspace; any isICAO other
        // than "false" counts as ICAO.
        this.notamType = notamIcaoIntJson.type.equalsIgnoreCase("airport") ? TYPE_AIRPORT : TYPE_AIRSPACE;
        this.isICAO = notamIcaoIntJson.isICAO.equalsIgnoreCase("false") ? NON_ICAO : ICAO;
        // country code is the first two letters of a four-letter location
        if (this.location.length() == 4){
            this.countryCode = notamIcaoIntJson.location.substring(0, 2);
        }
        this.stateCode = notamIcaoIntJson.StateCode;
        this.stateName = notamIcaoIntJson.StateName;
        this.Qcode = notamIcaoIntJson.Qcode;
        Qcode12 = notamIcaoIntJson.entity;
        Qcode34 = notamIcaoIntJson.status;
        QsubArea1 = notamIcaoIntJson.SubArea;
        Qsubject12 = notamIcaoIntJson.Subject;
        QCondition3 = notamIcaoIntJson.Condition;
        Qmodifier34 = notamIcaoIntJson.Modifier;
        Qarea = notamIcaoIntJson.Area;
        timeStamp = Tools.getNowMilis();
        // Unparseable times fall back to 0, which validateForUpdate rejects for start and end.
        startDate = convertDateTimeStringToMillis(notamIcaoIntJson.startdate, 0);
        endDate = convertDateTimeStringToMillis(notamIcaoIntJson.enddate, 0);
        created = convertDateTimeStringToMillis(notamIcaoIntJson.Created, 0);
        message = notamIcaoIntJson.message;
        all = notamIcaoIntJson.all;
        criticality = notamIcaoIntJson.criticality;
    }

    /**
     * Reads the text as a zone-less date-time in GMT and returns epoch milliseconds.
     * DateFormat.parse(String) stops after the pattern, so a trailing zone or fraction is ignored.
     * A null or malformed string, such as one missing the seconds, prints a stack trace and
     * returns dflt.
     */
    public static long convertDateTimeStringToMillis(String dateTime, long dflt) {
        try {

            DateFormat Format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Format1.setTimeZone(TimeZone.getTimeZone("GMT"));

            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            c.setTime(Format1.parse(dateTime));
            return c.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return dflt;
        }
    }


    private String createKey(String id, String icao) {
        return id + "-" + icao;
    }





    /**
     * Requires positive start and end times plus a non-empty location and id. A NOTAM whose end
     * date failed to parse has endDate 0 and returns false.
     */
    public boolean validateForUpdate() {
        if (startDate <= 0) return false;
        if (endDate   <= 0) return false;
        if (location.isEmpty()) return false;
        if (id.isEmpty()) return  false;
        return true;
    }
}
