/*
 * Holds one element of the ICAO API's JSON NOTAM array, filled by Gson from keys that match the
 * field names. fetch sets FIFsource and FIFsourcetype after parsing, and saveNotams copies every
 * field into a Notam. The constructor sets each string to "" and each number to -1, so fields the
 * response leaves out never read as null.
 */
package gps.ils.vor.glasscockpit.data.notam.icao;

import java.io.Serializable;

/*
  NOTAM entry from ICAO API
*/

public class IcaoNotamEntry implements Serializable
{

    /**
     * -1 until fetch overwrites it with 0.
     */
    public int     FIFsource;        // source
    /**
     * -1 until fetch sets it to the source passed by its caller.
     */
    public int     FIFsourcetype;    // source type
    public String  key;              // NOTAM key
    public String  id;               // NOTAM ID
    public String  location;
    public String  type;
    public String  isICAO;
    public String  StateCode;
    public String  StateName;
    public String  Qcode;
    public String  entity;
    public String  status;
    public String  SubArea;
    public String  Subject;
    public String  Area;
    public String  Condition;
    public String  Modifier;
    /**
     * The three date strings are parsed by Notam.parseDateMillis with the pattern
     * yyyy-MM-dd'T'HH:mm:ss in UTC.
     */
    public String  startdate;
    public String  enddate;
    public String  Created;
    public String  message;
    public String  all;
    public int     criticality;

    //----------------------------------------------------------------------
    // Constructor

    public IcaoNotamEntry()
    {
        FIFsource    = -1;
        FIFsourcetype = -1;
        key           = "";
        id           = "";
        location     = "";
        type         = "";
        isICAO       = "";
        StateCode    = "";
        StateName    = "";
        Qcode        = "";
        entity       = "";
        status       = "";
        SubArea      = "";
        Subject      = "";
        Area         = "";
        Condition    = "";
        Modifier     = "";
        startdate    = "";
        enddate      = "";
        Created      = "";
        message      = "";
        all          = "";
        criticality  = -1;
    }

}
