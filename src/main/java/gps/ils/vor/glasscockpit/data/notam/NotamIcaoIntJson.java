/*
 * Holds one notam parsed by Gson from the ICAO international API JSON array; after parsing,
 * downloadNotams fills the two FIF fields, and each object is then turned into a Notam and written
 * with insertOrUpdateNotam.
 */
package gps.ils.vor.glasscockpit.data.notam;

import java.io.Serializable;

/*! \class NotamIcaoIntJson
 * \brief This is ICAO International API data - One notam structure.
 * \ingroup notamdata
 *
 */
public class NotamIcaoIntJson implements Serializable
{
    /**
     * Not read from the JSON: downloadNotams sets both FIF fields to its source arguments, so they
     * stay -1 only before that.
     */
    public int FIFsource=-1;
    public int FIFsourcetype=-1;
    public String key = "";
    public String id = "";
    public String location = "";
    public String type = "";
    public String isICAO = "";
    public String StateCode = "";
    public String StateName = "";
    public String Qcode = "";
    public String entity = "";
    public String status = "";
    public String SubArea = "";
    public String Subject = "";
    public String Area = "";
    public String Condition = "";
    public String Modifier = "";
    /**
     * Dates stay text here, while the database date columns are integers.
     */
    public String startdate = "";
    public String enddate = "";
    public String Created = "";
    public String message = "";
    public String all = "";
    public int criticality = -1;            // This is integer.

}
