/*
 * Describes one downloadable document: its paths, file metadata, locale codes, notes and list
 * state flags.
 */
package gps.ils.vor.glasscockpit.data;

public class DocumentInfo {
    /**
     * Status codes with values 0 to 3, from NOT_VERIFIED up to OK.
     */
    public static final int NO_USING = 1;
    public static final int OK = 3;
    public static final int OUTDATED = 2;
    public static final int NOT_VERIFIED = 0;

    public String listBoxPath;
    public String wwwPath;
    public String fileName;
    public String fileSize;
    public String fileTime;
    public int downloaded;
    public String description;
    public String countryCode;
    public String languageCode;
    public String sourceUrl;
    public String downloadedTime;
    public String notes;
    public boolean isChecked;
    public boolean show = true;

    /**
     * Every string starts empty rather than null, so fields can be concatenated or compared
     * without null checks.
     */
    public DocumentInfo() {
        listBoxPath = "";
        fileName = "";
        fileSize = "";
        fileTime = "";
        wwwPath = "";
        description = "";
        countryCode = "";
        languageCode = "";
        sourceUrl = "";
        downloaded = 0;
        downloadedTime = "";
        notes = "";
        isChecked = false;
        show = true;
    }
}
