/*
 * Loads country-code prefixes once at construction from the asset countrycodes.txt, keeping the
 * text before the first ';' on each line. getCode returns the first loaded prefix that the given
 * ICAO identifier starts with, or "ZZ" when none matches.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CountryCodeFromICAO
{
	private String[] mAllCodes=new String[512];
	private int mCount=0;
	
	public CountryCodeFromICAO(Context context)
	{
		readCodes(context);
	}

    /**
     * Any exception ends the read and returns false, which the constructor ignores. Lines read
     * before that stay counted in mCount.
     */
    private boolean readCodes(Context context)
    {
    	boolean result=false;
		try
		{
	    	mCount=0;
			InputStream is = context.getResources().getAssets().open("countrycodes.txt");
			InputStreamReader inputreader = new InputStreamReader(is);
            BufferedReader buffreader = new BufferedReader(inputreader);
            while(true)
            {
                String line = buffreader.readLine();
                if (line == null) break;
                String[] splitted = line.split("[;]");
    			mAllCodes[mCount]=splitted[0];
    			mCount++;
            }
            is.close();
            result=true;
		}
		catch(Exception e)
		{
			
		}
		return result;
    }
    
    /**
     * File order decides the result: if "E" is listed before "ED", then "EDDF" yields "E".
     */
    public String getCode(String icao)
    {
    	for (int i = 0;i < mCount;i++)
    	if (icao.startsWith(mAllCodes[i]))
    		return mAllCodes[i];
    	return "ZZ";
    }
    
    
    
}
