/*
 * Looks up a geoid height correction for a latitude and longitude in a quarter-degree grid that
 * the asset file stores as one signed byte per cell. It returns the negated byte, or
 * BAD_CORRECTION on out-of-range input or a read failure. TranslateLine turns one text line of
 * eight numbers into such bytes.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class GeoidCalc
{
	public static boolean mUseAutomaticCorrection = true;

	private static String  GEOCALCFILENAME = "geo15.dat";
	public static float    BAD_CORRECTION = 0.00001f;

	///////////////////////////////////////////////////////////////////////
	/// Round float to the nearest integer
	///////////////////////////////////////////////////////////////////////
	static int Trunc( float f )
	{
		float t;
		// Rounds half away from zero, so 2.5 gives 3 and -2.5 gives -3; exactly zero returns
		// early.
		if( f>0.0 )
			t = (float)(f + 0.5);
		else if( f<0.0 )
			t = (float)(f - 0.5);
		else return 0;
		return (int)t;
	}

	
	
	///////////////////////////////////////////////////////////////////////
	/// GeoidCalc.GetCorrection
	///////////////////////////////////////////////////////////////////////
	public static float GetCorrection( float Latitude, float Longitude, Context context )
	{
		float                       dres;
		byte[]                      height = new byte[1];
		InputStream                 inputStream = null;
		int                         Shift;
		
		if( Latitude>90.0 || Latitude<-90.0 )
			return BAD_CORRECTION;

		if( Longitude>180.0 || Longitude<-180.0 )
			return BAD_CORRECTION;
		
		dres = Latitude;
		// Rows run down from latitude 90 in quarter degrees, with 1440 cells (360*4) each; for
		// example, latitude 50 gives 160*1440 = 230400.
		Shift = Trunc( (90.0f - dres) * 4.0f ) * 1440;
		dres = Longitude;
		// Negative longitudes wrap into 180..360 so columns count east from 0; longitude 14 then
		// adds 56, giving 230456.
		if( dres<0.0 )
			dres = dres + 360.0f;
		Shift +=  + Trunc( dres * 4.0f );

		// 1038240 is 721 rows of 1440 cells, so the offset must fall inside that grid.
		if( Shift<0 || Shift>=1038240 )
			return BAD_CORRECTION;
			
        try 
        {
            inputStream = context.getResources().getAssets().open(GEOCALCFILENAME);
        	try 
        	{
				inputStream.skip(Shift);
			} 
        	catch (IOException e1) 
        	{
				e1.printStackTrace();
				return BAD_CORRECTION;
			}
        	
			try 
			{
				inputStream.read(height);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return BAD_CORRECTION;
			}
        }
        catch (IOException ex) 
        {
        	return BAD_CORRECTION;
        }
        finally
        {
        	try 
        	{
        		if( inputStream!=null )
        			inputStream.close();
        	} 
        	catch (IOException e) 
        	{
        		e.printStackTrace();
        	}
        }
        
		// Callers get the negation of the stored signed byte.
		return -height[0];
	}
	
	///////////////////////////////////////////////////////////////////////
	/// GeoidCalc.TranslateLine
	///////////////////////////////////////////////////////////////////////
	void TranslateLine( String Line, byte[] bytebuff )
	{
		for( int i=0; i<8; i++ )
		{
			// Each field is nine characters wide and starts after one leading character; field 0
			// is characters 1 to 9.
			String number = Line.substring( i*9 + 1, (i+1)*9 + 1 );
			float x = Float.valueOf( number );
			if( x>0.0 )
				x = (float)(x + 0.5);
			else
				x = (float)(x - 0.5);
			bytebuff[i] = (byte)(short)(int)x;
		}
	}
	
	
}
