package aircraft;

//----------------------------------------------------------------------------
public class TrackPoint
//----------------------------------------------------------------------------
{

//--------- Constructor of TrackPoint --------
public TrackPoint ()
{
mID = -1;
mMainID = -1;
mLatitude = (float)-1e6;      
mLongitude = (float)-1e6;
mAltitude_M = (float)-1e6;
mSpeed_kmh = (float)-1e6;
mDateTime = 0;
}

// Database fields
public long   mID;                 // Unique id of track point
public long   mMainID;             // ID of the main record
public float  mLatitude;           // In degrees
public float  mLongitude;          // In degrees
public float  mAltitude_M;         // In meters
public float  mSpeed_kmh;          // km/h ground speed
public long   mDateTime;           // Time of the point

//---------- Check validation of values ----------
public final boolean isValid()
{
// Assess necessary values for correct calculations
if(mLatitude == -1e6) return false;

if(mLongitude == -1e6) return false;

if(mAltitude_M == -1e6) return false;

// Has a side effect: an unknown speed is overwritten with 0, so later checks no longer see it as
// unknown.
if(mSpeed_kmh == -1e6) mSpeed_kmh = 0; 

return true;
}

}
