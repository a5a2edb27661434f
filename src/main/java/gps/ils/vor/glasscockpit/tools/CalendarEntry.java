/*
 * Plain holder pairing a Google API DateTime with an id and name.
 */
package gps.ils.vor.glasscockpit.tools;

import com.google.api.client.util.DateTime;

public class CalendarEntry {

    public DateTime dateTime;
    public String id;
    public String name;

}
