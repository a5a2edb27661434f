/*
 * Looks up a magnetic variation value for a latitude/longitude in a grid asset that holds one
 * signed byte per quarter-degree cell. Coordinates become a row and column, then a byte offset;
 * the asset is opened, skipped to that offset and one byte is read. Any out-of-range input or I/O
 * failure returns the BAD_CORRECTION sentinel.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class MagneticDeclination {
	
	/** Magnetic declination correction  */
	public static boolean mUseAutomaticCorrection = true;
	/**
	 * Sentinel returned in place of a real value; callers can compare against it.
	 */
	public static float  BAD_CORRECTION = (float)0.00001;
	private static  String GEOCALCFILENAME = "geo15.dat";
	
	//*************************************************************************
	
	public static float getMagneticVariation (float lat, float lon, Context context){
		byte []Correction = new byte[1];
		
		if(lat > 90 || lat < -90 || lon > 180 || lon < -180)
			return BAD_CORRECTION;
		
		int latRec = 0;
		// Row counts quarter-degrees south from +90, rounded to nearest, so lat 90 is row 0 and
		// lat -90 is row 720.
		float fieldOffset = (90-lat)*4;
		if(fieldOffset > 0)
			latRec = (int)(float)(fieldOffset +0.5);
		else if(fieldOffset < 0 )
			latRec = (int)(float)(fieldOffset -0.5);
		
		
		int longRec = 0;
		// Negative longitudes wrap into 0..360 so the column runs 0..1440 eastward from 0°.
		fieldOffset = lon<0 ?(lon+360)*4 : lon*4 ; 
		if(fieldOffset > 0)
			longRec =  (int)(float)(fieldOffset +0.5);
		else if(fieldOffset < 0 )
			longRec =  (int)(float)(fieldOffset -0.5);
		
		// Each row holds 1440 bytes; e.g. lat 50, lon -10 gives row 160 and column (350*4)=1400,
		// so offset 160*1440+1400 = 231800.
		int byteOffset = latRec*1440+longRec; 
		if(byteOffset < 0 || byteOffset >=1038240) return BAD_CORRECTION;
		
		long longOffset = byteOffset;
		
		InputStream is;
		
		
		try {

			AssetManager assetManager = context.getResources().getAssets();
			is = assetManager.open(GEOCALCFILENAME);
		} catch (IOException e) {

			return BAD_CORRECTION;//cannot open file
		}
		
		try {
			is.skip(longOffset);
		} catch (IOException e) {
			e.printStackTrace();
			return BAD_CORRECTION;
		}
		
		try {
			is.read(Correction);
		} catch (IOException e) {

			e.printStackTrace();
			return BAD_CORRECTION;
		}
		
		try {
			is.close();
		} catch (IOException e) {

			e.printStackTrace();
			
		}
		
		// The stored byte is signed (-128..127) and its sign is flipped on return.
		return -Correction[0];
		
	}
	
	
}
