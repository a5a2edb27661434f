/*
 * Mutable record pairing an item id and an arbitrary object with a distance; the three-argument
 * constructor leaves aups null, and listInUse and internalRadarReceivedNum at zero.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.data.aup.AupRecord;

public final class DistanceEntry
{
 public double distance;
 public long itemId;
 public int listInUse;
 public Object object;
public AupRecord[] aups;
public int internalRadarReceivedNum;


  public DistanceEntry (double distance, long itemId, Object object)
    {
     this.aups = null;
     this.itemId = itemId;
     this.distance = distance;
     this.object = object;
    }


  public DistanceEntry()
    {
    }
 }
