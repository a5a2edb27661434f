/*
 * Holds one recorded track position linked to a logbook entry by mMainID. The constructor marks
 * position, altitude and speed with -1e6 as unset. Validate accepts the item only when position
 * and altitude are set, and it replaces a missing speed with 0. Save returns 1 if the logbook
 * cannot be opened; otherwise it returns SaveLogbookTrackItem's result after closing the logbook.
 */
package gps.ils.vor.glasscockpit;

/**
* Logbook track item (track position)
*
*/ 

class LogbookTrackItem
{
 public long mID;
 public long mMainID;
 public float mLatitude;
 public float mLongitude;
 public float mAltitude_M;
 public float mSpeed_kmh;
 public long mDateTime;         // 0 if not recorded yet
 
 public LogbookTrackItem()
 {
  mID = -1;
  mMainID = -1;  
  mLatitude = (float)-1e6;
  mLongitude = (float)-1e6;
  mAltitude_M = (float)-1e6;
  mSpeed_kmh = (float)-1e6;
  mDateTime = 0;
 }
 
 public int Save()
 {
  Logbook Logbook = new Logbook();
  if (!Logbook.Open(false)) 
   return 1;  // Database could not be opened
  else
  {
   int Success = Logbook.SaveLogbookTrackItem(this);
   Logbook.Close();
   return Success;
  }
 }
 
 public boolean Validate()
 {
  boolean Ret = false;
  
  // Speed is optional, so after a true result no field still holds the -1e6 marker.
  if ((mLatitude != (float)-1e6) && (mLongitude!=(float)-1e6) && (mAltitude_M!=(float)-1e6))
  {
   if (mSpeed_kmh == (float)-1e6)
     mSpeed_kmh = 0;
  
   Ret = true;
  }

  return Ret;
 } 
}
