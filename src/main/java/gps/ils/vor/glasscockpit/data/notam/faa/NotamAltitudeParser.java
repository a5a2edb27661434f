/*
 * Turns NOTAM altitude text into AltitudeLimit values and holds plain classes whose public fields
 * mirror the nested JSON response. parseAltitudeRange handles the bottom and top fields. It maps
 * the special words GND/SFC and UNL/UNLTD to fixed values and passes every other string to
 * parseAltitude. parseAltitude strips unit and reference keywords and then reads the remaining
 * number. The response chain runs from FeatureCollection to NotamFeature, then NotamProperties,
 * then NotamRecord and finally NotamCoreData.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import gps.ils.vor.glasscockpit.data.AltitudeLimit;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public class NotamAltitudeParser
{
	public String status;
	/**
	 * Root of the parsed response tree; null until it is filled.
	 */
	public FeatureCollection data;

	public NotamAltitudeParser()
	{
		status = "";
		data = null;
	}


	// Parses an altitude string; type: 0 - unknown, 1 - MSL, 2 - FL, 3 - AGL
	public static void parseAltitude(AltitudeLimit altLimit, String altStr)
	{
		// Starts as unknown, so a bare number such as "1500" parses to alt 1500 with type 0.
		altLimit.type = 0;
		boolean isMeters = false;

		// AMSL is removed before the MSL check so that MSL does not match twice. Both are removed
		// before the "M" check, so their letter M never marks the value as meters.
		if(altStr.contains("AMSL"))
		{
			altLimit.type = 1;
			altStr = altStr.replaceAll("AMSL", "").trim();
		}

		if(altStr.contains("MSL"))
		{
			altLimit.type = 1;
			altStr = altStr.replaceAll("MSL", "").trim();
		}

		if(altStr.contains("AGL"))
		{
			altLimit.type = 3;
			altStr = altStr.replaceAll("AGL", "").trim();
		}
		// Checked after AGL, so a string containing both ends up as type 2.
		if(altStr.contains("FL"))
		{
			altLimit.type = 2;
			altStr = altStr.replaceAll("FL", "").trim();
		}
		// For example, "300M AGL" becomes type 3, then "300M" sets meters, and the number "300" is
		// converted below.
		if(altStr.contains("M"))
		{
			isMeters = true;
			altStr = altStr.replaceAll("M", "").trim();
		}

		// FT and FEET are checked after M, so a string that contains both units is read as feet.
		// Keyword matching is case-sensitive.
		if(altStr.contains("FT"))
		{
			isMeters = false;
			altStr = altStr.replaceAll("FT", "").trim();
		}

		if(altStr.contains("FEET"))
		{
			isMeters = false;
			altStr = altStr.replaceAll("FEET", "").trim();
		}

		try
		{
			// "FL350" gives alt 350 with type 2. If the number cannot be parsed, type goes back to
			// 0 but alt keeps its earlier value.
			altLimit.alt = Float.valueOf(altStr);
			if(isMeters == true)
				altLimit.alt = UnitConverter.convertAltitude(altLimit.alt, 1, 0);
		} catch (Exception e)
		{
			altLimit.type = 0;
		}
	}


	//////////////////////////////////////////////
	//parses altitudes in the Top A - Bot A fields
	public static boolean parseAltitudeRange(AltitudeLimit bottomA, AltitudeLimit topA,
									  String botAstr, String topAstr)
	{
		boolean result = false;
		botAstr = botAstr.trim();
		topAstr = topAstr.trim();
		// Returns false and leaves both limits unchanged when either field is blank.
		if(botAstr.isEmpty() || topAstr.isEmpty())
			return result; //fields are empty

		//bottom
		if(botAstr.equalsIgnoreCase("GND") || (botAstr.equalsIgnoreCase("SFC")) )
		{
			// Ground is stored as -100000 with type 1, the same value NotamSearchSettings uses as
			// the default lower bound of hideUnder.
			bottomA.alt = -100000;
			bottomA.type = 1;
		}
		else
		{
			parseAltitude(bottomA, botAstr);
		}

		//top
		if(topAstr.equalsIgnoreCase("UNL") || (topAstr.equalsIgnoreCase("UNLTD")) )
		{
			topA.alt = 1000000;
			topA.type = 1;
		}
		else
		{
			parseAltitude(topA, topAstr);
		}

		// True only when both ends resolved to a known reference. A keyword-free number such as
		// "500" has type 0 and so fails the range.
		if( (bottomA.type != 0) &&
				(topA.type != 0) )
			result = true;

		return result;
	}



 //////// classes to parse the JSON response
 public static class FeatureCollection
 {
	 /**
	  * Array of features, each holding properties.coreNOTAMData with notam, notamEvent and
	  * notamTranslation.
	  */
	 public NotamFeature [] geojson;
	 public FeatureCollection(){geojson = null;}
 }
 public static class NotamFeature
 {
	public String type;
	public NotamProperties properties;
	public GeometryCollection geometry;
	public NotamFeature(){ type = ""; properties = null; geometry = null;}
 }

 public static class NotamProperties
 {
	public NotamRecord coreNOTAMData;
	public NotamProperties(){coreNOTAMData = null;}
 }

 public static class NotamRecord
 {
	 public NotamCoreData notam;
	 public NotamEvent notamEvent;
	 public NotamTranslation[] notamTranslation;
	 public NotamRecord(){notam = null; notamEvent = null; notamTranslation = null;}
 }

 public static class NotamCoreData
 {
	 public String id;
	 public String series;
	 public String number;
	 public String year;
	 public String type;
	 public String issued;
	 public String affectedFir;
	 public String selectionCode;
	 public String traffic;
	 public String purpose;
	 public String scope;
	 public String minimumFl;
	 public String maximumFl;
	 public String location;
	 public String effectiveStart;
	 public String effectiveEnd;
	 public String text;
	 public String classification;
	 public String accountId;
	 public String lastUpdated;
	 public String icaoLocation;
	 public String coordinates;
	 public String radius;
	 public String lowerLimit;
	 public String upperLimit;
	 public String schedule;
	 public NotamCoreData()
	 {
		 id = "";
		 series = "";
		 number = "";
		 year = "";
		 type = "";
		 issued = "";
		 affectedFir = "";
		 selectionCode = "";
		 traffic = "";
		 purpose = "";
		 scope = "";
		 minimumFl = "";
		 maximumFl = "";
		 location = "";
		 effectiveStart = "";
		 effectiveEnd = "";
		 text = "";
		 classification = "";
		 accountId = "";
		 lastUpdated = "";
		 icaoLocation = "";
		 coordinates = "";
		 radius = "";
		 lowerLimit = "";
		 upperLimit = "";
		 schedule = "";
	 }
 }    //////////////////////

 public static class NotamEvent
 {
	 public String scenario;
	 public NotamEvent() { scenario = "";}
 }

 public static class GeometryCollection
 {
	public String type;
	public GeoJsonGeometry[] geometries;
	public GeometryCollection() {type = ""; geometries = null;}
 }


 public static class GeoJsonGeometry
 {
	 public String type;
	 public String subType;
	 /**
	  * Typed as Object[], so the element shape is not fixed and can vary with the geometry type.
	  */
	 public Object[] coordinates;
	 public GeoJsonGeometry() {type = ""; subType = ""; coordinates = null;}
 }
}
