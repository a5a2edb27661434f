package gps.ils.vor.glasscockpit.data.notam.icao;

import java.io.Serializable;

/*****************************************************************************
Class mirrors ICAO format in JSON. Used in case we download data from 
ICAO servers.
*/
public class NotamIcaoIntJson implements Serializable
{   
    /* FIFsource - source of the NOTAM */
    public int FIFsource = -1;
 
    /* FIFsourcetype - TYPE: 1=stored, 0=realtime      */    
    public int FIFsourcetype = -1;    
    
    public String key = "";
    public String id = ""; 
    public String location = ""; //ICAO four letter code
    public String type = ""; //NOTAM Type
    public String isICAO = "";
    public String StateCode = ""; //ISO-3166-1 alpha 2
    public String StateName = "";
    public String Qcode = ""; //Q-Code for NOTAM subject- Alternative for Subject
    public String entity = ""; //NOTAM subject code (ICAO three letter) - Alternative for Subject
    public String status = "";
    public String SubArea = "";
    public String Subject = ""; //ICAO three-letter code for NOTAM subject
    public String Area = ""; //Coordinates with - or +
    public String Condition = ""; //ICAO three-letter code for NOTAM condition
    public String Modifier = "";
    public String startdate = "";
    public String enddate = "";
    public String Created = "";
    public String message = "";
    public String all = "";
    /**
     * -1 remains when the JSON has no criticality field.
     */
    public int criticality = -1;
}
