/*
 * Fetches METAR and TAF XML from the aviationweather.gov data server and parses the saved files
 * back into Metar and Taf lists. Downloads go to the weather directory under fixed names that
 * separate the "nearest" set, fetched by radius or route, from the "favorites" set, fetched by
 * station list. The Fill methods must therefore run after a matching download. Each download
 * method returns false on the first failed file and deletes that file. The parsers set
 * errorcode[0] on failure; the download methods never write it. Parsed METARs are then given
 * airport names from the local FIFDatabase.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.activities.ImportNavDatabase;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//******************************************************************************
public class MetarTaf 
{
	// Error codes
	public static final int ERROR_NO   = 0;
	/**
	 * Written into errorcode[0] by the two XML parsers only.
	 */
	public static final int ERROR_FILE = 1;
	public static final int ERROR_XML  = 2;

	// Download type
	public static final int TYPE_RANGE = 1;
	public static final int TYPE_ROUTE = 2;
	public static final int TYPE_LIST  = 3;

	//***************************************************************************
	static private void DeleteFile(String filename)
	{
		// Deleting a file that does not exist is a no-op.
		File file = new File( DataFolderDlg.GetWeatherDirectory() + "/" + filename );
		if( file.exists() == true )
		   file.delete();
	}

	//***************************************************************************
	static public boolean DownloadMetarTafRange(float centerlat,float centerlon,float rangekm,int[] errorcode)
	{
		// Converts km to statute miles; for example, 100 km becomes 62.14 mi. The server parameter
		// is written as "miles;lon,lat", with longitude before latitude.
		float rangemiles = 0.6214f*rangekm;
		String downloadstring;

		// METAR
		downloadstring = "https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml"+
				"&radialDistance="+rangemiles+";"+centerlon+","+centerlat+
				"&hoursBeforeNow=2&mostRecentForEachStation=constraint";

		// Downloading XML METAR
		if( ImportNavDatabase.downloadFile( DataFolderDlg.GetWeatherDirectory(),GetMetarFileName(false,false),downloadstring,null,0,0,null,false,true,null ) == true )
		{
			// Failed
			// Delete any corrupted downloaded file
			DeleteFile( MetarTaf.GetMetarFileName(false,false) );
			// A true result from downloadFile means failure here. When the METAR download fails,
			// the TAF download is not attempted.
			return false;
		}

		// TAF
		downloadstring = "https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=tafs&requestType=retrieve&format=xml"+
				"&radialDistance="+rangemiles+";"+centerlon+","+centerlat+
				"&hoursBeforeNow=24&mostRecentForEachStation=true";

		// Downloading XML TAF
		if( ImportNavDatabase.downloadFile( DataFolderDlg.GetWeatherDirectory(),GetTafFileName(false,false),downloadstring,null,0,0,null,false,true,null ) == true )
		{
			// Failed
			// Delete any corrupted downloaded file
			DeleteFile( MetarTaf.GetTafFileName(false,false) );
			// At this point the freshly downloaded METAR file is kept even though the TAF download
			// failed.
			return false;
		}

		// Success
		return true;
	}

	//***************************************************************************
	static public boolean DownloadMetarTafRoute(String flightpath,float widthkm,int[] errorcode)
	{
		// The flightpath string is appended directly after the width with no separator, so it must
		// carry its own leading delimiter.
		float widthmiles = 0.6214f*widthkm;				
		String downloadstring;

		// METAR
		downloadstring = "https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml"+
				"&flightPath="+widthmiles+flightpath+
				"&hoursBeforeNow=3&mostRecentForEachStation=true";

		// Downloading XML METAR
		if( ImportNavDatabase.downloadFile( DataFolderDlg.GetWeatherDirectory(),GetMetarFileName(false,false),downloadstring,null,0,0,null,false,true,null ) == true )
		{
			// Failed
			// Delete any corrupted downloaded file
			DeleteFile( MetarTaf.GetMetarFileName(false,false) );
			return false;
		}

		// TAF
		downloadstring = "https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=tafs&requestType=retrieve&format=xml"+
				"&flightPath="+widthmiles+flightpath+
				"&hoursBeforeNow=3&mostRecentForEachStation=postfilter";

		// Downloading XML TAF
		if( ImportNavDatabase.downloadFile( DataFolderDlg.GetWeatherDirectory(),GetTafFileName(false,false),downloadstring,null,0,0,null,false,true,null ) == true )
		{
			// Failed
			// Delete any corrupted downloaded file
			DeleteFile( MetarTaf.GetTafFileName(false,false) );
			return false;
		}

		// Success
		return true;
	}

	//***************************************************************************
	static public boolean DownloadMetarTafFavorites(ArrayList<String> icaoarray,int[] errorcode)
	{	
		String downloadstring;

		// No airport selected
		if( icaoarray.size() == 0 )
		{
			// Deleting storages
			DeleteFile( GetMetarFileName(true,false) );
			// An empty favorites list clears both favorites files and returns true. A following
			// FillMetarArray or FillTafArray with favorites then fails with ERROR_FILE.
			DeleteFile( GetTafFileName(true,false) );
		}
		else
		{
			// Generating list
			String icaolist = "";
			// Joins the codes with commas and no trailing comma; for example, [EDDF, EGLL] gives
			// "EDDF,EGLL".
			for(int i=0;i<icaoarray.size();i++)
			{
				if( i == icaoarray.size()-1 )
					icaolist += icaoarray.get(i);
				else
					icaolist += icaoarray.get(i)+",";
			}	      

			// METAR
			downloadstring = "https://aviationweather.gov/adds/dataserver_current/httpparam?dataSource=metars&requestType=retrieve&format=xml"+
					"&stationString="+icaolist+
					"&hoursBeforeNow=2&mostRecentForEachStation=constraint";

			// Downloading XML METAR
			if( ImportNavDatabase.downloadFile( DataFolderDlg.GetWeatherDirectory(),GetMetarFileName(true,false),downloadstring,null,0,0,null,false,true,null ) == true )
			{
				// Failed
				// Delete any corrupted downloaded file
				DeleteFile( MetarTaf.GetMetarFileName(true,false) );
				return false;
			}
			
			// TAF
			downloadstring = "https://aviationweather.gov/adds/dataserver_current/httpparam?datasource=tafs&requestType=retrieve&format=xml&mostRecentForEachStation=true"+
					"&hoursBeforeNow=24&stationString="+icaolist;

			// The favorites TAF is written to the favorites TAF file, separate from the nearest
			// set.
			if( ImportNavDatabase.downloadFile( DataFolderDlg.GetWeatherDirectory(),GetTafFileName(true,false),downloadstring,null,0,0,null,false,true,null ) == true )
			{
				// Failed
				// Delete any corrupted downloaded file
				DeleteFile( MetarTaf.GetTafFileName(true,false) );
				return false;
			}
		}

		// Success
		return true;
	}

	//***************************************************************************
	static private boolean GetAirpotsNames(ArrayList<Metar> metararray)
	{
		// Opening database
		FIFDatabase database = new FIFDatabase();
		// If the database cannot be opened, every name keeps its "" default. FillMetarArray
		// ignores this result.
		if( database.OpenForReadOnly() == false )
		   return false;
		
		
		for(int i=0;i<metararray.size();i++)
		{			
			// Getting airport
			Metar metar = metararray.get(i);

			// Setting airport name
		   metar.mAirportName = database.GetAirportNameFromICAO(metar.mICAO,true);
		   // An unknown ICAO code leaves an empty name rather than null.
		   if( metar.mAirportName == null )
			   metar.mAirportName = "";
		}

		// Closing database
		database.Close();
		
		// Success
		return true;
	}
	
	//***************************************************************************
	static public boolean FillMetarArray(ArrayList<Metar> metararray,boolean favorites,int[] errorcode)
	{
		// Clearing array
		metararray.clear();

		// Getting METARS
		String filename = GetMetarFileName(favorites,false);
		// The array was cleared first. On a parse error it keeps only the METARs completed before
		// the error.
		if( FillMetarArrayFromKML(metararray,filename,errorcode) == false )
			return false;

		// Getting airports names
		GetAirpotsNames(metararray);
		
		// Success
		return true;
	}

	// ***************************************************************************
	static private boolean FillMetarArrayFromKML(ArrayList<Metar> metararray,String filename,int[] errorcode)
	{

		// Opening file
		File file = new File( DataFolderDlg.GetWeatherDirectory()+"/"+filename );
		// A stack of open tag names, so each TEXT event can be matched to its innermost enclosing
		// tag.
		ArrayList<String> stack = new ArrayList<String>();
		if( file.exists() == false )
		{
			errorcode[0] = ERROR_FILE;
			return false;
		}

		// gettext is 1 only between a METAR start tag and its end tag, which limits field capture
		// to report content.
		int event,gettext = 0;
		Metar metar = null;
		InputStream stream = null;
		try 
		{
			stream = new FileInputStream( file );
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			parser.setInput( stream,null );
			event = parser.getEventType();
			while( event != XmlPullParser.END_DOCUMENT)
			{
				switch( event )
				{
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						stack.add(tag);							
						if( tag.compareToIgnoreCase("METAR") == 0 )
						{
							// Each METAR start tag creates a fresh object with the layer arrays
							// reset to empty strings and sentinel values.
							metar = new Metar();
							metar.mLayers = 0;
							for(int i=0;i<Metar.MAX_LAYERS;i++)
							{
								metar.mLayerStrings[i] = "";
								metar.mLayerValues[i]  = -1E06f;
							}
							gettext = 1;
						}
						// Sky layers are carried in attributes, so they are read at the start tag
						// rather than from text events.
						if( tag.compareToIgnoreCase("sky_condition") == 0 )
							ReadSkyCondition(metar,parser);
						break;
					case XmlPullParser.TEXT:
						String text = parser.getText();
						// Whitespace between tags also arrives as TEXT. It is attributed to the
						// enclosing tag, which matches none of the field names below.
						String currenttag = stack.get( stack.size()-1 );

						// Retrieving values
						if( (gettext == 1) && (metar != null) )
						{
							if( currenttag.compareToIgnoreCase("raw_text") == 0 )
								metar.mRAW = text;
							if( currenttag.compareToIgnoreCase("station_id") == 0 )
								metar.mICAO = text;
							if( currenttag.compareToIgnoreCase("altim_in_hg") == 0 )
								metar.mQNH = GetFloat(text,33.863888f);
							if( currenttag.compareToIgnoreCase("observation_time") == 0 )
								metar.mTime = GetTime(text);
							if( currenttag.compareToIgnoreCase("latitude") == 0 )
								metar.mLatitude = GetFloat(text,1f);
							if( currenttag.compareToIgnoreCase("longitude") == 0 )
								metar.mLongitude = GetFloat(text,1f);
							if( currenttag.compareToIgnoreCase("temp_c") == 0 )
								metar.mTemperature = GetFloat(text,1f);
							if( currenttag.compareToIgnoreCase("dewpoint_c") == 0 )
								metar.mDewPoint = GetFloat(text,1f);
							if( currenttag.compareToIgnoreCase("wind_dir_degrees") == 0 )
								metar.mWindDirection = GetFloat(text,1f);
							if( currenttag.compareToIgnoreCase("wind_speed_kt") == 0 )
								metar.mWindSpeed = GetFloat(text,0.51444f);
							if( currenttag.compareToIgnoreCase("wind_gust_kt") == 0 )
								metar.mWindGustSpeed = GetFloat(text,0.51444f);
							if( currenttag.compareToIgnoreCase("visibility_statute_mi") == 0 )
								metar.mVisibility = GetFloat(text,1.60926941f);
							if( currenttag.compareToIgnoreCase("wx_string") == 0 )
								metar.mWXString = text;
							if( currenttag.compareToIgnoreCase("flight_category") == 0 )
								metar.mFlightCathegory = text;
							if( currenttag.compareToIgnoreCase("metar_type") == 0 )
							{
								if( text.equalsIgnoreCase("SPECI") == true )
									metar.mMetarType = Metar.TYPE_SPECI;
								else
									metar.mMetarType = Metar.TYPE_METAR;
							}		   
						}
						break;
					case XmlPullParser.END_TAG:
						if( parser.getName().compareToIgnoreCase("METAR") == 0 )
						{
							gettext = 0;
							// The report is added only when its closing tag arrives. After that,
							// gettext blocks further capture until the next METAR start tag.
							metararray.add(metar);
						}
						// Pops the tag just closed, keeping the stack aligned with the document
						// nesting.
						stack.remove( stack.size()-1 );
						break;
				}

				event = parser.next();
			}

			// Closing file
			stream.close();

			// Success
			return true;
		} 
		catch (IOException e) 
		{
			// File error
			errorcode[0] = ERROR_FILE;
			e.printStackTrace();
			try
			{
				stream.close();
			}
			catch (IOException ex) 
			{
				ex.printStackTrace();
			}
			return false;
		}
		catch (XmlPullParserException e) 
		{
			// XML error
			errorcode[0] = ERROR_XML;
			e.printStackTrace();
			try
			{
				stream.close();
			}
			catch (IOException ex) 
			{
				ex.printStackTrace();
			}
			return false;
		}

	}

	// ***************************************************************************
	static public boolean FillTafArray(ArrayList<Taf> tafarray,boolean favorites,int[] errorcode)
	{
		// Clearing array
		tafarray.clear();

		// Getting TAFs
		String filename = GetTafFileName(favorites,false);
		// Unlike the METAR path, no airport names are looked up for TAFs.
		if( FillTafArrayFromKML(tafarray,filename,errorcode) == false )
			return false;


		// Success
		return true;
	}

	// ***************************************************************************
	static private boolean FillTafArrayFromKML(ArrayList<Taf> tafarray,String filename,int[] errorcode)
	{

		// Opening file
		File file = new File( DataFolderDlg.GetWeatherDirectory()+"/"+filename );
		ArrayList<String> stack = new ArrayList<String>();
		if( file.exists() == false )
		{
			errorcode[0] = ERROR_FILE;
			return false;
		}

		int event,gettext = 0;
		Taf taf = null;
		InputStream stream = null;
		try 
		{
			stream = new FileInputStream( file );
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			parser.setInput( stream,null );
			event = parser.getEventType();
			while( event != XmlPullParser.END_DOCUMENT)
			{
				switch( event )
				{
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						stack.add(tag);							
						// Only raw_text and station_id are captured for a TAF. Forecast
						// subsections are ignored.
						if( tag.compareToIgnoreCase("TAF") == 0 )
						{
							taf = new Taf();
							gettext = 1;
						}
						break;
					case XmlPullParser.TEXT:
						String text = parser.getText();
						String currenttag = stack.get( stack.size()-1 );

						// Retrieving values
						if( (gettext == 1) && (taf != null) )
						{
							if( currenttag.compareToIgnoreCase("raw_text") == 0 )
								taf.mRAW = text;
							if( currenttag.compareToIgnoreCase("station_id") == 0 )
								taf.mICAO = text;
						}
						break;
					case XmlPullParser.END_TAG:
						if( parser.getName().compareToIgnoreCase("TAF") == 0 )
						{
							gettext = 0;
							// Each TAF is appended at its closing tag, as in the METAR parser.
							tafarray.add(taf);
						}
						stack.remove( stack.size()-1 );
						break;
				}

				event = parser.next();
			}

			// Closing file
			stream.close();

			// Success
			return true;
		} 
		catch (IOException e) 
		{
			// File error
			errorcode[0] = ERROR_FILE;
			e.printStackTrace();
			try
			{
				stream.close();
			}
			catch (IOException ex) 
			{
				ex.printStackTrace();
			}
			return false;
		}
		catch (XmlPullParserException e) 
		{
			// XML error
			errorcode[0] = ERROR_XML;
			e.printStackTrace();
			try
			{
				stream.close();
			}
			catch (IOException ex) 
			{
				ex.printStackTrace();
			}
			return false;
		}

	}

	//***************************************************************************
	static public float GetFloat(String textdata,float scale)
	{
		try
		{
			// A successful parse is multiplied by scale. An unparsable string returns the unscaled
			// -1E06f sentinel; for example, "30.01" with scale 33.863888 gives about 1016.3.
			float floatvalue = Float.valueOf(textdata);
			return floatvalue*scale;
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}

		return -1E06f;
	}

	//***************************************************************************
	static public long GetTime(String timestring)
	{
		// Format is "yyyy-MM-dd'T'HH:mm:ss'Z'"
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'" );
		// The trailing Z is matched literally, so the time is parsed as GMT. The result is
		// milliseconds since the epoch, or -1 if parsing fails.
		formater.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = null;
		long time = -1;

		try
		{
			date = formater.parse(timestring);
			time = date.getTime();
		}
		catch(ParseException e)
		{
		}

		return time;
	}

	//***************************************************************************
	static private boolean ReadSkyCondition(Metar metar,XmlPullParser parser)
	{
		// No more layer allowed
		if( metar.mLayers == Metar.MAX_LAYERS )
			return false;

		// Getting attribute
		int numattributes = parser.getAttributeCount();
		// Only attribute positions 0 and 1 are examined, so sky_cover must come first and
		// cloud_base_ft_agl second.
		if( numattributes < 1 )
			return false;

		// First attribute
		String attributeid = parser.getAttributeName(0);
		String attributetext = parser.getAttributeValue(0);
		if( attributeid.equalsIgnoreCase("sky_cover") == true )
		{
			// Clear-sky codes carry no cloud base, so the layer value stays at the sentinel.
			if( attributetext.equalsIgnoreCase("SKC") || attributetext.equalsIgnoreCase("CLR") || 
					attributetext.equalsIgnoreCase("CAVOK") || attributetext.equalsIgnoreCase("OVX") )
			{
				metar.mLayerStrings[metar.mLayers] = attributetext;
				metar.mLayerValues[metar.mLayers]  = -1E06f;
				metar.mLayers++;
				return true;
			}
			if( attributetext.equalsIgnoreCase("FEW") || attributetext.equalsIgnoreCase("SCT") || 
					attributetext.equalsIgnoreCase("BKN") || attributetext.equalsIgnoreCase("OVC") )
			{
				// The code is stored before the base is checked. If the base is missing, mLayers
				// is not advanced and the next layer overwrites this slot.
				metar.mLayerStrings[metar.mLayers] = attributetext;

				// Another attribute required
				if( numattributes < 2 )
					return false;
				attributeid = parser.getAttributeName(1);
				attributetext = parser.getAttributeValue(1);
				if( attributeid.equalsIgnoreCase("cloud_base_ft_agl") == true )
				{
					// The cloud base is kept in feet, unscaled.
					metar.mLayerValues[metar.mLayers]  = GetFloat(attributetext,1f);
					metar.mLayers++;
					return true;
				}
			}
		}

		// Error
		return false;
	}

	//***************************************************************************
	static public float GetDefaultRange(SharedPreferences pref)
	{      
		// The preference is stored as a string and clamped to 20–400; for example, "10" becomes 20
		// and "500" becomes 400. A non-numeric value throws NumberFormatException to the caller.
		String value = pref.getString("metarrange", "50");
		float result = Float.valueOf(value);
		if( result < 20f )
			result = 20f;

		if( result > 400f )
			result = 400f;

		return result;
	}

	//***************************************************************************
	static public String GetMetarFileName(boolean favorites,boolean backup)
	{
		// Two flags select one of four fixed names. The backup names are not used by the download
		// or parse methods above.
		if( backup == true )
		{
			if( favorites == true )
				return "METARFavoriteBackup.xml";
			else
			   return "METARNearestBackup.xml";
		}
		
		if( favorites == true )
			return "METARFavorite.xml";
		else
		   return "METARNearest.xml";
   }

	//***************************************************************************
   static public String GetTafFileName(boolean favorites,boolean backup)
   {
   	if( backup == true )
   	{
			if( favorites == true )
				return "TAFFavoriteBackup.xml";
			else
			   return "TAFNearestBackup.xml";
   	}

		if( favorites == true )
			return "TAFFavorite.xml";
		else
		   return "TAFNearest.xml";
   }
}
