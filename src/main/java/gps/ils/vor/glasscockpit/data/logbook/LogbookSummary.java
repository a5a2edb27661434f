package gps.ils.vor.glasscockpit.data.logbook;

public class LogbookSummary {

    // Pre-defined types of categorization
    public static final int TOTAL = 0;
    public static final int POWER = 1;
    public static final int GLIDER = 2;

    // Time summary
    public long durationTotal = 0, durationNight = 0, durationIFR = 0, durationGlider = 0;
    public int landingsTotal = 0, landingsNight = 0, landingsGlider = 0;

    // Engine type summary
    public long durationSE = 0, durationME = 0, landingsSE = 0, landingsME = 0;

    public long durationMultiCrew = 0, landingsMultiCrew = 0;

    // Type of flight (as function of logged-in pilot) summary.
    // Index is the type of categorization: TOTAL, POWER, GLIDER
    public long[] durationPIC = new long[3];
    public long[] durationCoPilot = new long[3];
    public long[] durationInstructor = new long[3];
    public long[] durationDual = new long[3];
    public int[] landingsPIC = new int[3];
    public int[] landingsCoPilot = new int[3];
    public int[] landingsInstructor = new int[3];
    public int[] landingsDual = new int[3];

    public LogbookSummary() {
        for (int i = 0; i < 3; ++i) {
            // Java already zeroes new arrays, so this loop only states the starting value
            // explicitly.
            durationPIC[i] = durationCoPilot[i] = durationInstructor[i] = durationDual[i] = 0;
            landingsPIC[i] = landingsCoPilot[i] = landingsInstructor[i] = landingsDual[i] = 0;
        }
    }
}
