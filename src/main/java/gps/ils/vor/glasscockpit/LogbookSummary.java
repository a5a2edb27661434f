/*
 * Plain holder for logbook totals that the summary dialog reads and displays. Durations are longs,
 * while landing counts are ints or longs. Each per-role array holds three slots, indexed by TOTAL,
 * POWER and GLIDER. The constructor sets every slot of the eight arrays to zero, so a new summary
 * shows zero totals until it is filled.
 */
package gps.ils.vor.glasscockpit;

class LogbookSummary
{
 public long mDurationTotal = 0;
 public long mDurationNight = 0;
 public long mDurationIFR = 0;
 public long mDurationGlider = 0;
 public int mLandingsTotal = 0;
 public int mLandingsNight = 0;
 public int mLandingsGlider = 0;
 public long mDurationSE = 0;
 public long mDurationME = 0;
 /**
  * SE, ME and multi-crew landings are longs while the other landing counts are ints; the dialog's
  * FormatLandings takes a long, so both types format the same way.
  */
 public long mLandingsSE = 0;
 public long mLandingsME = 0;
 public long mDurationMultiCrew = 0;
 public long mLandingsMultiCrew = 0;
 public long[] mDurationPIC = new long[3];         // [0]=Total, [1]=Power; [2]=Glider  
 public long[] mDurationCoPilot = new long[3];     // [0]=Total, [1]=Power; [2]=Glider  
 public long[] mDurationInstructor = new long[3];  // [0]=Total, [1]=Power; [2]=Glider  
 public long[] mDurationDual = new long[3];        // [0]=Total, [1]=Power; [2]=Glider 
 public int[] mLandingsPIC = new int[3];         // [0]=Total, [1]=Power; [2]=Glider  
 public int[] mLandingsCoPilot = new int[3];     // [0]=Total, [1]=Power; [2]=Glider  
 public int[] mLandingsInstructor = new int[3];  // [0]=Total, [1]=Power; [2]=Glider  
 public int[] mLandingsDual = new int[3];        // [0]=Total, [1]=Power; [2]=Glider 
 /**
  * These three constants are the only valid indices into the per-role arrays, which are sized 3.
  */
 public static final int TOTAL = 0;
 public static final int POWER = 1;
 public static final int GLIDER = 2;

 public LogbookSummary()
 { 
  for (int i=0; i<3; i++)
  {
   mDurationPIC[i] = 0;
   mDurationCoPilot[i] = 0;
   mDurationInstructor[i] = 0;
   mDurationDual[i] = 0;
   
   mLandingsPIC[i] = 0;
   mLandingsCoPilot[i] = 0;
   mLandingsInstructor[i] = 0;
   mLandingsDual[i] = 0;
  }
 }
}
