/*
 * One row of the notams_tab table in memory; each field's trailing comment names its column. A
 * record is filled from API data, either in IcaoNotamApi.saveNotams or in the NotamIcaoIntJson
 * constructor. NotamDatabase.save writes it and NotamDatabase.readNotam rebuilds it from a cursor.
 * parseDateMillis turns the API's UTC date strings into epoch milliseconds, with a caller-chosen
 * default for bad input.
 */
package gps.ils.vor.glasscockpit.data.notam.icao;

import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/*
  NOTAM data record
*/

public class Notam
{

    /**
     * Stays -1 until readNotam loads the record. save never writes it, so SQLite assigns it on
     * insert.
     */
    public long    primary_id;   // notam_primary_id
    public int     source;       // notam_source
    public int     sourceType;   // notam_source_type
    public String  key;          // notam_key
    public String  id;           // notam_id
    public String  location;     // notam_location
    public int     notamType;    // notam_type
    public int     isICAO;       // notam_is_icao
    public String  countryCode;  // notam_country_code
    public String  stateCode;    // notam_state_code
    public String  stateName;    // notam_state_name
    public String  Qcode;        // notam_q_code
    public String  Qcode12;      // notam_q_code_12
    public String  Qcode34;      // notam_q_code_23
    public String  QsubArea1;    // notam_q_sub_area_1
    public String  Qsubject12;   // notam_q_subject_12
    public String  QCondition3;  // notam_q_condition_3
    public String  Qmodifier34;  // notam_q_modifier_34
    public String  Qarea;        // notam_q_area
    /**
     * The local download time in UTC milliseconds, unlike startDate, endDate and created, which
     * come from the API.
     */
    public long    timeStamp;    // notam_time_stamp
    /**
     * 0 means the date was missing or failed to parse. A 0 end date makes the row fall under
     * deleteExpired's cutoff.
     */
    public long    startDate;    // notam_start_date
    public long    endDate;      // notam_end_date
    public long    created;      // notam_created
    public String  message;      // notam_message
    public String  all;          // notam_all
    public int     criticality;  // notam_criticality

    // Types

    public final static int TYPE_AIRPORT    = 0;
    /**
     * These values are the ones appendLocationFilter receives as the literals 0 and 1 from
     * NotamDatabase.query, and the ones ORDER BY notam_type sorts on.
     */
    public final static int TYPE_AIRSPACE   = 1;

    // ICAO

    public final static int ICAO     = 1;
    /**
     * The values are stored as integers in the notam_is_icao column.
     */
    public final static int NON_ICAO = 0;

    //----------------------------------------------------------------------
    // Constructor

    public Notam()
    {
        // These defaults match the DEFAULT values in the CREATE TABLE statement of
        // NotamDatabase.open.
        primary_id    = -1;
        source        = -1;
        sourceType    = -1;
        key           = "";
        id            = "";
        location      = "";
        notamType     = -1;
        isICAO        = -1;
        countryCode   = "";
        stateCode     = "";
        stateName     = "";
        Qcode         = "";
        Qcode12       = "";
        Qcode34       = "";
        QsubArea1     = "";
        Qsubject12    = "";
        QCondition3   = "";
        Qmodifier34   = "";
        Qarea         = "";
        timeStamp     = 0;
        startDate     = 0;
        endDate       = 0;
        created       = 0;
        message       = "";
        all           = "";
        criticality   = -1;
    }

    //----------------------------------------------------------------------
    // Constructor from one NOTAM of the ICAO API response (the other fields keep the defaults)

    public Notam(NotamIcaoIntJson notamIcaoIntJson)
    {
        this();
        source = notamIcaoIntJson.FIFsource;
        sourceType = notamIcaoIntJson.FIFsourcetype;
        this.key = createKey(notamIcaoIntJson.id, notamIcaoIntJson.location);
        this.id = notamIcaoIntJson.id;
        this.location = notamIcaoIntJson.location;
        // "airport" in any case gives TYPE_AIRPORT; any other value gives TYPE_AIRSPACE.
        this.notamType = notamIcaoIntJson.type.equalsIgnoreCase("airport") ? TYPE_AIRPORT : TYPE_AIRSPACE;
        // Only "false", in any case, gives NON_ICAO; an empty or other value gives ICAO.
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
        timeStamp = AppUtils.getUtcNowMillis();
        startDate = parseDateMillis(0, notamIcaoIntJson.startdate);
        endDate = parseDateMillis(0, notamIcaoIntJson.enddate);
        created = parseDateMillis(0, notamIcaoIntJson.Created);
        message = notamIcaoIntJson.message;
        all = notamIcaoIntJson.all;
        criticality = notamIcaoIntJson.criticality;
    }

    /**
     * For example, id "A0001" and location "ABCD" give "A0001-ABCD", the value NotamDatabase
     * matches on without regard to case.
     */
    private String createKey(String id, String icao) {
        return id + "-" + icao;
    }

    /**
     * Applies the same four conditions that NotamDatabase.save uses before updating an existing
     * row. A date that parseDateMillis turned into 0 fails it.
     */
    public boolean validateForUpdate() {
        if (startDate <= 0) return false;
        if (endDate   <= 0) return false;
        if (location.isEmpty()) return false;
        if (id.isEmpty()) return  false;
        return true;
    }

    //----------------------------------------------------------------------
    // Constructor without field initialization

    public Notam(int unused)
    {
    }

    //----------------------------------------------------------------------
    // Date format yyyy-MM-dd'T'HH:mm:ss in UTC (GMT)

    public static long parseDateMillis (long defValue, String val)
    {
        // A date the answer does not give (null or "") is defValue, without a parse attempt
        if (val == null || val.isEmpty())
            return defValue;
        // With the pattern yyyy-MM-dd'T'HH:mm:ss, parse reads from the start of the string and
        // ignores trailing text after the seconds, such as a zone suffix.
        try
        {
            // A new format is made on every call, so no SimpleDateFormat state is shared between
            // calls.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Without the GMT zone the string would be read as device-local time, and the result
            // would shift by the local offset.
            format.setTimeZone (TimeZone.getTimeZone ("GMT"));
            // The calendar only carries the parsed instant, so getTimeInMillis returns the same
            // milliseconds as the Date.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone ("GMT"));
            Date date = format.parse(val);
            calendar.setTime (date);
            return calendar.getTimeInMillis();
        }
        catch (Exception ex)
        {
            // Any parse failure falls through to defValue, so callers passing 0 get 0 for a bad
            // date.
            ex.printStackTrace();
        }
        return defValue;
    }

}
