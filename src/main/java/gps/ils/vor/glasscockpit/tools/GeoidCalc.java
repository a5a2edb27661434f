/*
 * Looks up a geoid height correction for a latitude and longitude in a grid asset that holds one
 * signed byte per point, four points per degree. GetCorrection validates the coordinates, turns
 * them into a byte offset, reads that one byte and returns it negated. Failures return the
 * BAD_CORRECTION marker instead of throwing.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Correction of altitude to WGS84
 */
public class GeoidCalc {
    public static boolean mUseAutomaticCorrection = true;

    public static float BAD_CORRECTION = 0.00001f;
    private static String GEOCALCFILENAME = "geo15.dat";

    /**
     * Rounds half away from zero, e.g. 2.5 -> 3 and -2.5 -> -3.
     */
    static int Round(float value)
    {
        float f;
        if (value > 0) {
            f	= (float) (value + 0.5);
            return((int) f);
        }
        if ( value < 0 )
        {
            f = (float) (value - 0.5);
            return((int) f);
        }
        else
            return(0);
    }

    /**
     * Parses eight fixed-width fields of nine characters starting at index 1 (1..9, 10..18, and so
     * on) and rounds each half away from zero into a byte. The line must be at least 73 characters
     * long. Example: " 2.5" becomes 3.0 and then 3 after the integer cast.
     */
    void TranslateLine(String line, byte[] correctionWGS84)
        {
        float v;
        for(int i = 0; i < 8; i++)
            {
            v =  Float.valueOf(line.substring(1+i*9,1+(i+1)*9));
            if (v > 0.0) {
                v = (float) (v + 0.5);
            } else {
                v = (float) (v - 0.5);
            }
            correctionWGS84[i] = (byte) (short) v;
            }
        }

    public static float GetCorrection(float Latit, float Longit, Context context) {

		byte[] correctionWGS84 = new byte[ 1 ];

        if (Latit > 90.0 || Latit < -90.0)
            return (BAD_CORRECTION);
        if (Longit > 180.0 || Longit < -180.0)
            return (BAD_CORRECTION);

        float latPolar;
        // Rows are counted from the north pole: latitude 90 gives 0 and -90 gives 180 degrees,
        // which is row 720, the last of the 721 rows.
        latPolar  = 90 - Latit;	/* grid zero for north pole */

        int NumLatElements = 721;
        int NumLongElements = 1440;
        // Each row holds 1440 columns covering 0 to 360 degrees east. Example: lat 50, lon 14
        // gives round(160)*1440 + round(56) = 230400 + 56 = 230456.
        int offset = Round(latPolar * 4.0f) * NumLongElements;

        float longit;
        // Western longitudes are shifted into 0..360, so -10 becomes 350, which is column 1400.
        if (Longit < 0)
		    longit = Longit + 360.0f;
        else
		    longit = Longit ;

        offset = offset + Round(longit * 4.0f);
        	/* 4 per degree -> 0,25 resolution */

        if ( offset < 0 || offset >= (NumLatElements * NumLongElements))
        {
            return(BAD_CORRECTION);
        }
        InputStream corrFile;
        try {
            corrFile = context.getResources().getAssets().open(GEOCALCFILENAME);
        } catch (IOException e) {
            return(BAD_CORRECTION);
        }

        long offsetL = offset;
        try {
            // Moves the stream to the grid point's byte so the one-byte read below fetches it.
            corrFile.skip(offsetL);
        } catch (IOException e) {
            e.printStackTrace();
            return(BAD_CORRECTION);
        }

        try {
            corrFile.read(correctionWGS84);
        } catch (IOException e) {
            e.printStackTrace();
            return(BAD_CORRECTION);
        }
        if(corrFile != null)
            {
            try {
                corrFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            }
        // The stored signed byte is negated, so a stored 40 returns -40.0.
        return (float)-correctionWGS84[ 0 ];
    }
}
