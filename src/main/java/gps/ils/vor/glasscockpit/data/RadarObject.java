/*
 * Holds one traffic target for the radar view, either filled field by field or built from a GDL90
 * traffic report, with altitude in metres, speeds in m/s and a track. All fields are public and
 * mutable, so the clone method is the way to get a separate copy that later changes to the source
 * do not affect.
 */
package gps.ils.vor.glasscockpit.data;

import gps.ils.vor.glasscockpit.externaldata.Gdl90Traffic;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

public class RadarObject {

    /**
     * Codes for mSource telling where the target came from; the GDL90 constructor sets GDL90.
     */
    public final static int NOT_SPECIFIED = 0;
    public final static int VIRTUAL_RADAR = 1;
    public final static int GDL90 = 2;
    public String mGroupName = "";
    public String mRegistration = "";
    public String mDescription = "";
    public String mDesignation = "";
    public int mSource = NOT_SPECIFIED;

    /**
     * -1E06F marks a value as not set, since no real coordinate, altitude or speed reaches it.
     */
    public float mLatitude = -1E06F;
    public float mLongitude = -1E06F;
    public float mAltitude = -1E06F;          // m
    public float mGS = -1E06F;                // m/s
    public float mVS = -1E06F;                // m/s
    public float mTRK = -1E06F;
    public long mTime = 0;
    public boolean mAirborne = false;
    public int mAddress = 0;

    public RadarObject() {
    }

    public RadarObject( Gdl90Traffic gdl90Traffic ) {
        mGroupName = "";
        mRegistration = gdl90Traffic.callSign;
        mDescription = "";
        mDesignation = "ZZZZ";
        mSource = GDL90;

        mLatitude = (float)gdl90Traffic.latitude;
        mLongitude = (float)gdl90Traffic.longitude;
        mAltitude = NavigationEngine.convertAltitude( gdl90Traffic.altitudeFeet, 0, 1 );    // feet to metres
        mGS = NavigationEngine.convertSpeed( gdl90Traffic.speedKt, 0, 1 );    // knots to m/s
        mVS = -1E06F; // unavailable
        mTRK = (float)gdl90Traffic.getTrk_true();
        // The millisecond stamp is cast to long, then integer division truncates to whole seconds,
        // e.g. 12999 ms gives 12.
        mTime = ((long)(gdl90Traffic.timeStampMilis))/1000;
        mAirborne = gdl90Traffic.airborne;
        mAddress = gdl90Traffic.address;
    }

    /**
     * Copies every field into a new object; the strings are shared, which is harmless because they
     * are immutable.
     */
    public static RadarObject clone( RadarObject source )
    {
        RadarObject object =new RadarObject();
        object.mGroupName = source.mGroupName;
        object.mRegistration = source.mRegistration;
        object.mDescription = source.mDescription;
        object.mDesignation = source.mDesignation;
        object.mSource = source.mSource;

        object.mLatitude = source.mLatitude;
        object.mLongitude = source.mLongitude;
        object.mAltitude = source.mAltitude;
        object.mGS = source.mGS;
        object.mVS = source.mVS;
        object.mTRK = source.mTRK;
        object.mTime = source.mTime;
        object.mAirborne = source.mAirborne;
        object.mAddress = source.mAddress;

        return object;
    }
}
