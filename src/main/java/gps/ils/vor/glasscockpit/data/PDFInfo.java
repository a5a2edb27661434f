package gps.ils.vor.glasscockpit.data;

/**
 * Holds one downloadable PDF entry; the four int constants are the only values mDownloaded takes
 * in this class, and they order from unknown to fully current.
 */
public class PDFInfo {
    public static final int NOT_VERIFIED = 0;
    public static final int NO_USING     = 1;
    public static final int OUTDATED     = 2;
    public static final int OK           = 3;

    public String mListBoxPath  = ""; // description in the ListBox e.g. Airports - Switzerland - LSGG Geneve
    public String mFileName     = ""; // file name e.g. pdf_CH_LSGG.pdf
    /**
     * Kept as text, so any numeric size comparison has to parse it first; an empty string means no
     * size is known.
     */
    public String mFileSize     = ""; // file size in bytes
    public String mFileTime     = ""; // date and time of file update
    public String mWWWPath      = ""; // remote file path at WWW
    public String mDescription  = ""; // more detailed description in the Details
    public String mCountryCode  = "";
    public String mLanguageCode = "";
    public String mSourceURL    = "";
    public String mNotes        = "";
    public int    mDownloaded        = NOT_VERIFIED;  // 0 = Not yet verified, 1 = not downloaded, verified, 2 = outdated version downloaded, 3 = correct version downloaded, no need to download
    public String mDownloadedTime = "";
    public boolean mIsChecked      = false;
    public boolean mShow           = true;
}
