/*
 * Holds the persisted NOTAM search state: a DownloadQuery that says what to fetch, a NotamFilter
 * that says what to show, and two sort keys. toJson/fromJson store the whole object through Gson
 * reflection, which is why every field is public. applyQuery copies a NotamQuery into
 * downloadQuery after clearing the location fields. computeSearchMode then checks whether a
 * location is set and whether any filter differs from the defaults that resetFilter and the
 * NotamFilter constructor write. It combines those two answers into one of four modes.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.data.AltitudeLimit;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.DoubleGeoPoint;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import geo.NavItem;

// IMPORTANT: Fields in this class have to be public as it uses reflection
public class NotamSearchSettings
{
	public final static int ICAO = 0;
	public  final static int START = 1;
	public final static int END = 2;
	public final static int DISTANCE = 3;

	/**
	 * Mode codes. computeSearchMode returns only the first four of them, never MAP_DISPLAY.
	 */
	public final static int NO_FILTER = 0;
	public final static int DOWNLOAD_FILTER_ONLY = 1;
	public final static int OTHER_FILTER_ONLY = 2;
	public final static int FULL_FILTER = 3;
	public final static int MAP_DISPLAY = 4;

	public DownloadQuery downloadQuery;
	public NotamFilter notamFilter;

	public int sortBy,
			sortByInGroup; // 0 - by ICAO codes, 1 - by start time, 2 - by end time, 3 - by distance


	///////////////////////////////////////
	public static class DownloadQuery
	{
		public int type;  //0 - ICAO,   1 - radius,  2 - rectangle, 3 - square, 4 - id
		public String notamId;  //used when downloading a specific NOTAM
		public String icao;
		public float latitude, longitude; //used if type = radius or square
		public int radius_nm;
		public int zoomLevel;
		public long squareOrder;      //used if type = square
		public String description; //tells user what is being downloaded
		public BoundingBox rectArea;
		public float routeStripWidth_nm;
		public DoubleGeoPoint[] routeCoords;
		public NavItem[] altAirports;
		public String routeWptIcaoCodes;
		public float minAreaSize;

		public DownloadQuery()
		{
			type = NotamQuery.ICAO;
			notamId = "";
			icao = "";
			// -1000000 means "no coordinate". computeSearchMode counts a position only when both
			// latitude and longitude differ from it.
			latitude = -1000000;
			longitude = -1000000;
			// Defaults to MIN_RADIUS_NM, while NotamQuery starts at MAX_RADIUS_NM.
			radius_nm = NotamQuery.MIN_RADIUS_NM;
			zoomLevel = -1;
			squareOrder = -1;
			description = "";
			rectArea = null;
			routeStripWidth_nm = 20;
			routeCoords = null;
			// Both slots start as null. applyQuery replaces the array with two new NavItem
			// objects.
			altAirports = new NavItem[2];
			routeWptIcaoCodes = "";
			minAreaSize = -1000000;
		}
	}

	///////////////////////////////////////
	public static class NotamFilter
	{
		public String firs; //empty - all
		public boolean typeNew, //NOTAM-N
				typeReplaced, //NOTAM-R
				typeCancelled; //NOTAM-C
		public String traffic; //I(IFR),V(VFR)
		public String containing; //must contain
		public String notContaining; //cannot contain
		public TimeRange displayTime;
		public boolean scopeAerodrome;
		public boolean scopeEnroute;
		public boolean scopeNav;
		// altitude
		public boolean hideNotamsWithoutAlt;
		/**
		 * The defaults 1000000 and -100000 match the UNL and GND values that parseAltitudeRange
		 * produces.
		 */
		public AltitudeLimit hideAbove;
		public AltitudeLimit hideUnder;

		public NotamFilter()
		{
			firs = "";

			typeNew = true;
			typeReplaced = true;
			typeCancelled = true;
			traffic = "IV";
			containing = "";
			notContaining = "";
			displayTime = new TimeRange(0, 0);
			scopeAerodrome = true;
			scopeEnroute = true;
			scopeNav = true;
			hideNotamsWithoutAlt = false;
			hideAbove = new AltitudeLimit(1000000, 0);
			hideUnder = new AltitudeLimit(-100000, 0);
		}
	}
	///////////////////////////////////////
	public NotamSearchSettings()
	{
		downloadQuery = new DownloadQuery();
		notamFilter = new NotamFilter();
		resetFilter();
		sortBy = ICAO;
		sortByInGroup = ICAO;
	}
	public static NotamSearchSettings fromJson(String json)
	{
		// json must not be null. A blank string returns null without calling Gson.
		if(json.trim().isEmpty())
			return null;

		NotamSearchSettings notamSearchSettings = null;
		// Any Gson error is swallowed and null is returned. Gson uses the no-argument constructor,
		// so fields missing from the JSON keep their constructor defaults.
		try {
			 notamSearchSettings = (NotamSearchSettings) new Gson().fromJson(json, NotamSearchSettings.class);
		}
		catch (Exception ex)
		{
		}
		return notamSearchSettings;
	}

	public static String toJson(NotamSearchSettings notamSearchSettings)
	{
		String jsonStr = "";
		GsonBuilder builder = new GsonBuilder();
		// Allows NaN or infinite float fields to be written. Without this setting, Gson throws on
		// them.
		builder.serializeSpecialFloatingPointValues();
		Gson gson = builder.create();
		jsonStr = gson.toJson(notamSearchSettings);
		return jsonStr;
	}

	public final void applyQuery(NotamQuery query)
	{
		// Clears the location fields first so values from an earlier query type do not carry over.
		// notamId, radius_nm, zoomLevel, squareOrder and routeStripWidth_nm are not cleared here.
		downloadQuery.icao = "";
		downloadQuery.latitude = -1000000;
		downloadQuery.longitude = -1000000;
		downloadQuery.description = "";
		downloadQuery.routeCoords = null;
		downloadQuery.rectArea = null;
		downloadQuery.altAirports = new NavItem[2];
		downloadQuery.altAirports[0] = new NavItem();
		downloadQuery.altAirports[1] = new NavItem();
		downloadQuery.routeWptIcaoCodes = "";
		downloadQuery.minAreaSize = -1000000;

		downloadQuery.type = query.type;
		switch(query.type)
		{
			case NotamQuery.ICAO:
				downloadQuery.icao = query.icao;
				downloadQuery.latitude = -1000000;
				downloadQuery.longitude = -1000000;
				break;
			case NotamQuery.RADIUS:
				downloadQuery.latitude = query.latitude;
				downloadQuery.longitude = query.longitude;
				downloadQuery.radius_nm = query.radius_nm;
				break;

			case NotamQuery.RECTANGLE:
				downloadQuery.description = query.description;
				// Assigns references, so downloadQuery shares rectArea, routeCoords and the
				// altAirports array with the query. The int strip width widens to float.
				downloadQuery.rectArea = query.rectArea;
				downloadQuery.routeStripWidth_nm = query.routeStripWidth_nm;
				downloadQuery.routeCoords = query.routeCoords;
				downloadQuery.altAirports = query.altAirports;
				downloadQuery.routeWptIcaoCodes = query.routeWptIcaoCodes;
				break;

			case NotamQuery.SQUARE:
				downloadQuery.latitude = query.latitude;
				downloadQuery.longitude = query.longitude;
				downloadQuery.radius_nm = query.radius_nm;
				downloadQuery.squareOrder = query.squareOrder;
				downloadQuery.zoomLevel = query.zoomLevel;
				downloadQuery.minAreaSize = query.minAreaSize;
			// SQUARE has no break, so it falls through and also copies notamId.
			case NotamQuery.ID:
				downloadQuery.notamId = query.notamId;
				break;
		}
	}

	public final int computeSearchMode()
	{
		// 0 equals NO_FILTER, which is returned if none of the branches below assign a mode.
		int searchMode = 0;
		boolean locationSpecified = false;
		boolean filteringUsed = false;

		//check if a location is specified
		if(!downloadQuery.icao.isEmpty())
			locationSpecified = true;
		if(downloadQuery.latitude != -1000000 && downloadQuery.longitude != -1000000)
			locationSpecified = true;
		if(downloadQuery.type == NotamQuery.RECTANGLE && downloadQuery.rectArea != null)
			locationSpecified = true;

		//check for filtering
		if(!notamFilter.scopeAerodrome || !notamFilter.scopeEnroute || !notamFilter.scopeNav)
			filteringUsed = true;
		// Only typeNew and typeReplaced count; typeCancelled does not change the mode.
		if(!notamFilter.typeNew || !notamFilter.typeReplaced)
			filteringUsed = true;
		// "IV" means both IFR and VFR, which is the unfiltered default.
		if(!notamFilter.traffic.equalsIgnoreCase("IV"))
			filteringUsed = true;
		if(!notamFilter.containing.isEmpty())
			filteringUsed = true;
		if(!notamFilter.notContaining.isEmpty())
			filteringUsed = true;
		if(!notamFilter.firs.isEmpty())
			filteringUsed = true;
		if(notamFilter.hideNotamsWithoutAlt)
			filteringUsed = true;
		if(notamFilter.hideAbove.isDefined())
			filteringUsed = true;
		if(notamFilter.hideUnder.isDefined())
			filteringUsed = true;
		if(notamFilter.displayTime != null)
		{
			// The default TimeRange(0,0) has from 0, which is not later than now, and to 0, so it
			// does not count as filtering. A start time in the future or any end time does.
			if( (notamFilter.displayTime.from > AppUtils.getUtcNowMillis()) // any time in the future
				|| (notamFilter.displayTime.to > 0) )    //and end
				filteringUsed = true;
		}

		// For example, a non-empty icao with the default filter gives DOWNLOAD_FILTER_ONLY. No
		// location and a non-empty containing gives OTHER_FILTER_ONLY.
		if(locationSpecified && filteringUsed)
			searchMode = FULL_FILTER;
		else if(locationSpecified && !filteringUsed)
			searchMode = DOWNLOAD_FILTER_ONLY;
		else if(!locationSpecified && filteringUsed)
			searchMode = OTHER_FILTER_ONLY;
		else if(!locationSpecified && !filteringUsed)
			searchMode = NO_FILTER;

		return searchMode;
	}

	public final void resetFilter()
	{
		// These values must stay equal to the ones computeSearchMode treats as unfiltered.
		// Otherwise a reset filter would still report filtering.
		notamFilter.firs = "";
		notamFilter.typeNew = true;
		notamFilter.typeReplaced = true;
		notamFilter.typeCancelled = true;
		notamFilter.traffic = "IV";
		notamFilter.displayTime = new TimeRange(0,0);
		notamFilter.containing = "";
		notamFilter.notContaining = "";
		notamFilter.scopeAerodrome = true;
		notamFilter.scopeEnroute = true;
		notamFilter.scopeNav = true;
		notamFilter.hideNotamsWithoutAlt = false;
		notamFilter.hideAbove = new AltitudeLimit(1000000, 0);
		notamFilter.hideUnder = new AltitudeLimit(-100000, 0);
	}
}
