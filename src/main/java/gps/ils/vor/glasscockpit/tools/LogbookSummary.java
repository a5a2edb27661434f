/*
 * Holds logbook totals for flight time and landings as public counters that other code fills in
 * and reads directly. The constructor sets every counter to zero and gives each role array three
 * slots, one for each index constant.
 */
package gps.ils.vor.glasscockpit.tools;


public class LogbookSummary
{
    /**
     * These are indexes into the three-slot role arrays below. Each named slot keeps its own total
     * in every array.
     */
    public static final int TOTAL=0,POWER=1,GLIDER=2;
    public long mDurationTotal;
    public long mDurationNight;
    public long mDurationIFR;
    public long mDurationGlider;
    public int mLandingsTotal;
    public int mLandingsNight;
    public int mLandingsGlider;

    public long mDurationSE;
    public long mDurationME;
    public long mLandingsSE;
    public long mLandingsME;
    public long mDurationMultiCrew;
    public long mLandingsMultiCrew;

    public long[] mDurationPIC;
    public long[] mDurationCoPilot;
    public long[] mDurationInstructor;
    public long[] mDurationDual;

    public int[] mLandingsPIC;
    public int[] mLandingsCoPilot;
    public int[] mLandingsInstructor;
    public int[] mLandingsDual;

    public LogbookSummary()
    {
        mDurationTotal = 0;
        mDurationNight = 0;
        mDurationIFR = 0;
        mDurationGlider = 0;
        mLandingsTotal = 0;
        mLandingsNight = 0;
        mLandingsGlider = 0;
        mDurationSE = 0;
        mDurationME = 0;
        mLandingsSE = 0;
        mLandingsME = 0;
        mDurationMultiCrew=0;
        mLandingsMultiCrew=0;
        // The array size matches the three index constants, so a new category needs a new constant
        // and a larger size here.
        mDurationPIC = new long[3];
        mDurationCoPilot = new long[3];
        mDurationInstructor = new long[3];
        mDurationDual = new long[3];
        mLandingsPIC = new int[3];
        mLandingsCoPilot = new int[3];
        mLandingsInstructor = new int[3];
        mLandingsDual = new int[3];
        // New Java arrays already start at zero, so this loop only sets the same values again.
        for(int i=0; i<3; i++)
        {
            mDurationPIC[i]=0;
            mDurationCoPilot[i]=0;
            mDurationInstructor[i]=0;
            mDurationDual[i]=0;
            mLandingsPIC[i]=0;
            mLandingsCoPilot[i]=0;
            mLandingsInstructor[i]=0;
            mLandingsDual[i]=0;
        }
    }
}
