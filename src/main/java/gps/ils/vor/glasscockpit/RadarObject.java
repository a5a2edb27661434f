/*
 * Holds one aircraft parsed from the radar server's XML, in package-visible fields that FillArray
 * sets directly. Text fields start empty and numeric fields start at -1000000, so any value the
 * server does not send keeps that marker. clone makes a field-by-field copy of an existing object.
 */
package gps.ils.vor.glasscockpit;

// ===================================================================================================================
// Aircraft received from the virtual radar server
// ===================================================================================================================
class RadarObject {

    String mGroupName;
    String mRegistration;
    String mDescription;
    String mDesignation;
    String mSource;
    float mLatitude;
    float mLongitude;
    float mAltitude;
    float mGS, mVS, mTRK;
    long mTime;


    public RadarObject() {
        mGroupName = "";
        mRegistration = "";
        mDescription = "";
        mDesignation = "";
        mSource = "";
        mLatitude = -1000000.0f;
        mLongitude = -1000000.0f;
        mAltitude = -1000000.0f;
        mGS = -1000000.0f;
        mVS = -1000000.0f;
        mTRK = -1000000.0f;
        mTime = 0;
    }


    /**
     * Copies every field into a new object; the string fields share references, which is possible
     * because Java strings are immutable.
     */
    public static RadarObject clone(RadarObject ro) {
        RadarObject roNew = new RadarObject();

        roNew.mGroupName = ro.mGroupName;
        roNew.mRegistration = ro.mRegistration;
        roNew.mDescription = ro.mDescription;
        roNew.mDesignation = ro.mDesignation;
        roNew.mSource = ro.mSource;
        roNew.mLatitude = ro.mLatitude;
        roNew.mLongitude = ro.mLongitude;
        roNew.mAltitude = ro.mAltitude;
        roNew.mGS = ro.mGS;
        roNew.mVS = ro.mVS;
        roNew.mTRK = ro.mTRK;
        roNew.mTime = ro.mTime;

        return roNew;
    }

}
