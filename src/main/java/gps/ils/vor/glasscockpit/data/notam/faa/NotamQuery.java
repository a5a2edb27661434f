package gps.ils.vor.glasscockpit.data.notam.faa;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.DoubleGeoPoint;
import geo.NavItem;

public class NotamQuery
{
	public final static int ICAO = 0;
	public final static int RADIUS = 1;
	public final static int RECTANGLE = 2;
	public final static int SQUARE = 3;
	public final static int ID = 4;

	/**
	 * Bounds for the radius setting; loadRadius does not clamp to them.
	 */
	public final static int MIN_RADIUS_NM = 10;
	public final static int MAX_RADIUS_NM = 100;

	public final static String RADIUS_KEY = "NotamQueryFaa.radius_nm_";
	public final static String ROUTE_STRIP_WIDTH_KEY = "NotamQueryFaa.routeStripWidth_nm_";
	public final static int MIN_ROUTE_STRIP_WIDTH_NM = 5;
	public final static int MAX_ROUTE_STRIP_WIDTH_NM = 35;

	//public so that they are accessed as reflection
	public int type;  //0 - ICAO,   1 - radius,  2 - rectangle,  3 - square, 4 - id
	public String icao; //used if type = Icao
	public String notamId; //used when one notam is to be downloaded
	public float latitude, longitude; //used if type = radius or square
	public int radius_nm; //used if type = radius
	public long squareOrder;  //used if type = square
	public int zoomLevel; //used if type = square
	public float minAreaSize;

	public int routeStripWidth_nm;   //if user chooses to download along a route
	public String description; //if a route is set, this describes it
	public BoundingBox rectArea;

	public DoubleGeoPoint[] routeCoords;  //actual route coordinates used when downloading
	public NavItem[] altAirports;
	public String routeWptIcaoCodes;

	public int inserted;
	public int updated;

	/**
	 * Fills altAirports with empty items, unlike the typed constructor, which leaves both slots
	 * null.
	 */
	public NotamQuery()
	{
		type = ICAO;
		icao = "";
		notamId = "";

		latitude = -1000000;
		longitude = -1000000;
		radius_nm = MAX_RADIUS_NM;
		description = "";
		rectArea = null;
		routeStripWidth_nm = 20;
		routeCoords = null;

		altAirports = new NavItem[2];
		routeWptIcaoCodes = "";
		minAreaSize = -1000000;

		zoomLevel = -1;
		squareOrder = -1;

		inserted = 0;
		updated = 0;

		for(int i=0; i<2; i++)
			altAirports[i] = new NavItem();
	}

	/**
	 * altAirports slots stay null here; callers must fill them before reading.
	 */
	public NotamQuery(int notamSearchType)
	{
		icao = "";
		notamId = "";

		latitude = -1000000;
		longitude = -1000000;
		radius_nm = MAX_RADIUS_NM;
		description = "";
		rectArea = null;
		routeStripWidth_nm = 20;
		routeCoords = null;

		altAirports = new NavItem[2];
		routeWptIcaoCodes = "";
		minAreaSize = -1000000;

		zoomLevel = -1;
		squareOrder = -1;

		inserted = 0;
		updated = 0;

		type = notamSearchType;
	}

	/**
	 * Returns null when Gson throws on malformed input.
	 */
	public static NotamQuery fromJson(String json)
	{
		NotamQuery notamQuery = null;
		try {
			notamQuery = (NotamQuery) new Gson().fromJson(json, NotamQuery.class);
		}
		catch (Exception ex)
		{
		}
		return notamQuery;
	}

	public static String toJson(NotamQuery notamQuery)
	{
		String jsonStr = "";
		GsonBuilder builder = new GsonBuilder();
		builder.serializeSpecialFloatingPointValues();
		Gson gson = builder.create();
		jsonStr = gson.toJson(notamQuery);
		return jsonStr;
	}

	/**
	 * Falls back to MAX_RADIUS_NM when no value has been saved.
	 */
	public final void loadRadius(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		radius_nm = settings.getInt(RADIUS_KEY, NotamQuery.MAX_RADIUS_NM);
	}

	/**
	 * Falls back to 20 nm, matching the constructor default.
	 */
	public final void loadRouteStripWidth(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		routeStripWidth_nm = settings.getInt(ROUTE_STRIP_WIDTH_KEY, 20);
	}
}
