/*
 * Keeps at most one warning entry per airspace id, with Add and Alert both locking the list. A
 * repeat sighting refreshes the entry, and re-arms its alert only when the previous sighting is
 * older than mMinTimeForAlertAgain. On each add, entries not seen for that long are dropped. Alert
 * shows every armed entry once and then disarms it.
 */
package gps.ils.vor.glasscockpit;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;

public class AirspaceWarningQueue 
{
	/**
	 * One window serves both re-alerting and expiry; it is static, so every queue shares it.
	 */
	public static long mMinTimeForAlertAgain = 60000;
	
	private ArrayList<AirspaceWarningItem> mList = new ArrayList<AirspaceWarningItem>();
	/**
	 * Cleared after the first Alert call, even if nothing was pending.
	 */
	private boolean mIsFirstAlert = true;
	
	public void Add(FIFDatabase db, AirspaceItem ai, int result)
	{
		if (result != AirspaceWarningEngine.NOT_USED)
		{
			AirspaceWarningItem qi = new AirspaceWarningItem(ai, result);
			AddToQueue(db, qi);
		}
	}
	private AirspaceWarningItem FindInQueue(long id)
	{
		AirspaceWarningItem qi;
		Iterator<AirspaceWarningItem> iterator = mList.iterator();
        while(iterator.hasNext())
        {
        	qi = iterator.next();
        	if (qi.mID == id)
        		return qi;
        }
        return null;
	}
	private static final String TripleSpace = "   ";
	private void AddToQueue(FIFDatabase db, AirspaceWarningItem awiNew)
	{
		AirspaceWarningItem awi;
		long time;
		
		synchronized (mList)
		{
			awi = FindInQueue(awiNew.mID);
			
			if (awi == null)
			{
				// The VHF text is fetched from the database only when an airspace first enters the
				// queue; repeat sightings keep it.
				awiNew.mVHF = db.getVHFsToAirspaceInfo(awiNew.mName, awiNew.mCountryCode,
							awiNew.mCode, awiNew.mVHFCode, awiNew.mClass, awiNew.mType).replaceAll(TripleSpace, "\n");
				mList.add(awiNew);
			}
			else
			{
				// Measured from the previous sighting, before the timestamp is replaced. Example:
				// with the 60 s default, an entry last seen 70 s ago has its alert re-armed, while
				// one seen 5 s ago stays silent.
				time = SystemClock.elapsedRealtime() - awi.mTimeStamp;
				awi.mTimeStamp = awiNew.mTimeStamp;
				awi.mResult = awiNew.mResult;
				if (time > mMinTimeForAlertAgain)
					awi.mAlert = true;
			}
			CleanOldEntries();
		}
	}
	/**
	 * Reads mList under the same lock that the adds take.
	 */
	public void Alert(FIFRenderer renderer)
	{
		int i, size, dlgObjectID;
		AirspaceWarningItem awi;
		
		synchronized (mList)
		{
		size = mList.size();
		for (i = 0; i < size; i++)
		{
			awi = mList.get(i);
			if (awi.mAlert)
			{
				switch (awi.mResult)
				{
					case AirspaceWarningEngine.INSIDE:
						// On the queue's first Alert call, INSIDE entries are not shown. Their
						// flag is still cleared below, so they stay silent until re-armed.
						if (!mIsFirstAlert)
						{
							dlgObjectID = InfoEngine.AddAirspace(awi,MsgHeader.AirspaceDuration, 
									7, 2,true);
							renderer.HighlightAirspace(awi, dlgObjectID);
						}
						break;
						
					case AirspaceWarningEngine.NEAR:
					case AirspaceWarningEngine.NEAR_AIRSPACE_BELOW:
					case AirspaceWarningEngine.NEAR_AIRSPACE_ABOVE:
						dlgObjectID = InfoEngine.AddAirspace(awi,MsgHeader.AirspaceDuration, 
								7, 2,true);
						renderer.HighlightAirspace(awi, dlgObjectID);
						break;
				}
				awi.mAlert = false;
			}
		}
		}
		mIsFirstAlert = false;
	}
	private void CleanOldEntries()
	{
		long currentTime = SystemClock.elapsedRealtime();
		AirspaceWarningItem awi;
		
		// Runs backwards so that removing an entry does not shift the ones not yet checked; the
		// caller must hold the list lock.
		for (int i = mList.size() - 1; i >= 0; i--)
		{
			awi = mList.get(i);
			if (currentTime - awi.mTimeStamp > mMinTimeForAlertAgain)
				mList.remove(i);
		}
	}
}
