package aircraft;

//---------------------------------------------------------------------------
// Contains the totals of the logbook
//---------------------------------------------------------------------------
public class FlightTotals
{
//---------------------------------------------------------------------------
//************************ Constants *************************
//---------------------------------------------------------------------------

public static final int TOTAL = 0;     // Total time: TOTAL = POWER + GLIDER 
/**
 * The three constants are indexes into the per-crew arrays below.
 */
public static final int POWER = 1;     // Engine powered time
public static final int GLIDER = 2;    // Glider time 

//---------------------------------------------------------------------------
//************************ Public data *************************
//---------------------------------------------------------------------------

// Total time
public long durationTotal = 0;

// Night time
public long durationNight = 0;

// Instrument time
public long durationIFR = 0;

// Glider duration statistics
public long durationGlider = 0;          // Total glider duration time, also included in durationTotal
/**
 * Glider landings and durations are counted in the totals as well, so subtract them to get the
 * powered figures.
 */
public int landingsTotal = 0;            // Total landings
public int landingsNight = 0;            // Total night landings
public int landingsGlider = 0;           // Total glider landings, also included in landingsTotal

// Single/multi engine and single/multi crew duration
public long durationSE = 0;
public long durationME = 0;
public long landingsSE = 0;
public long landingsME = 0;

public long durationMultiCrew = 0;
public long landingsMultiCrew = 0;          

// Durations per table of crew type
public long[] durationPIC = new long[3];      // [TOTAL], [POWER], [GLIDER]
public long[] durationCoPilot = new long[3];
public long[] durationInstructor = new long[3];
public long[] durationDual = new long[3];

// Landings per crew type
public int[] landingsPIC = new int[3];         // [TOTAL], [POWER], [GLIDER] 
public int[] landingsCoPilot = new int[3];
public int[] landingsInstructor = new int[3];
public int[] landingsDual = new int[3];

//---------------------------------------------------------------------------
//************************ Constructor *************************
//---------------------------------------------------------------------------
public FlightTotals() 
{
// Set durations per table of crew type to 0
for(int i = 0; i < 3; i++)
   {
   // Java already zeroes new arrays, so this loop only restates the starting state.
   durationPIC[i] = 0;
   durationCoPilot[i] = 0;
   durationInstructor[i] = 0;
   durationDual[i] = 0;

   landingsPIC[i] = 0;
   landingsCoPilot[i] = 0;
   landingsInstructor[i] = 0;
   landingsDual[i] = 0;
   }
}

}
