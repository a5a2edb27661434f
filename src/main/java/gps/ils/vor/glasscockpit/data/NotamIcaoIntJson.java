/*
 * Holds one NOTAM as received, with every value except the two source numbers and criticality kept
 * as raw text; Notam's constructor converts it into a stored entity.
 */
package gps.ils.vor.glasscockpit.data;

import java.io.Serializable;

public class NotamIcaoIntJson implements Serializable
{
    public int FIFsource = -1;
    public int FIFsourcetype = -1;
    /**
     * Notam builds its own key from id and location, so this value is not copied.
     */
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
     * These three must use the yyyy-MM-dd'T'HH:mm:ss GMT form, or the stored time becomes 0.
     */
    public String startdate = "";
    public String enddate = "";
    public String Created = "";
    public String message = "";
    public String all = "";
    public int criticality = -1;
}
