package gps.ils.vor.glasscockpit.data.logbook;

public class LogbookTrackItem {
    public long mID, mMainID;
    public float mLatitude, mLongitude, mAltitude_M, mSpeed_kmh;
    public long mDateTime;

    public LogbookTrackItem() {
        mID = mMainID = -1;
        // -1000000 marks a field as unset; validate() tests for exactly this value, so a real
        // reading must never equal it.
        mLatitude = mLongitude = -1000000;
        mAltitude_M = -1000000;
        mSpeed_kmh = -1000000;
        mDateTime = 0;
    }

    // Returns 1 when the database can't be opened, otherwise the result of saving
    public int save() {
        int res = 0;
        Logbook logbook = new Logbook();
        if (logbook.open(false)) {
            // 0 from saveLogbookTrackItem is passed through unchanged; a non-zero value never
            // means success here, and 1 also stands for a database that could not be opened.
            res = logbook.saveLogbookTrackItem(this);
            logbook.close();
        }
        else
            res = 1;
        return res;
    }

    // Position and altitude are required, a missing speed is set to 0
    public boolean validate() {
        if (mLatitude == -1000000)
            return false;
        if (mLongitude == -1000000)
            return false;
        if (mAltitude_M == -1000000)
            return false;
        // Only speed may be missing: validate() changes it to 0 in place, so calling it mutates
        // the item before saving.
        if (mSpeed_kmh == -1000000)
            mSpeed_kmh = 0;
        return true;
    }
}
