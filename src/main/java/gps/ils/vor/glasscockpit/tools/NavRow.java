/*
 * Holds one navigation row: name, note and frequency come from the constructor, the class, call
 * sign and ATIS fields default to empty, and table defaults to false.
 */
package gps.ils.vor.glasscockpit.tools;

public final class NavRow {
    String name;
    String note;
    String frequency;
    boolean table = false;
    String cls = "";
    String callSign = "";
    String atisFrequency = "";
    String atisCallSign = "";
    String atisLabel = "";

    public NavRow(String aName, String aNote, String aFreq) {
        name = aName;
        note = aNote;
        frequency = aFreq;
    }
}
