/*
 * Stores METAR and TAF weather reports in a local SQLite file and reads them back as Metar and
 * TafReport objects. The static helpers each open their own read-only handle, run one query, turn
 * the cursor rows into objects, close the handle, and then fill in airport names from NavDatabase.
 * The instance methods that create tables, bulk-insert reports and delete stale rows need the
 * writable handle that openAndUpgrade opens. Every reader returns only the newest report per
 * station, by joining the table to a grouped MAX subquery. Rows are read by column position, so
 * the readers depend on the column order used at table creation.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import gps.ils.vor.glasscockpit.activities.metar_taf.MetarActivity;
import gps.ils.vor.glasscockpit.activities.metar_taf.MetarListItem;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.opengl.MetarSymbolRenderer;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BoundingBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MetarTafDatabase {

	public static final String DATABASE_FILENAME = "metarsTafsRev08.db";
	private static final String DATABASE_FILENAME_PREFIX = "metarsTafsRev";

	/**
	 * Counts the handles that are open across all instances: it goes up on each successful open or
	 * openAndUpgrade and down on close while db is non-null.
	 */
	private static int openedNum = 0;

	/**
	 * Age limit used by deleteOldRecords: 8 hours is 28,800,000 ms.
	 */
	private static final int MAX_METAR_AGE_HOURS = 8;

	private static final String METAR_TAB_NAME = "metars_tab";
	private static final String METAR_PRIMARY_ID = "metar_primary_id";
	private static final String METAR_TIME_STAMP = "metar_time_stamp";
	private static final String METAR_ICAO = "metar_icao";
	private static final String METAR_LATITUDE = "metar_latitude";
	private static final String METAR_LONGITUDE = "metar_longitude";
	private static final String METAR_RAW = "metar_raw";
	private static final String METAR_OBSERVATIN_TIME = "metar_time";
	private static final String METAR_TYPE = "metar_type";
	private static final String METAR_QNH = "metar_qnh";
	private static final String METAR_TEMPERATURE = "metar_temperature";
	private static final String METAR_DEW_POINT = "metar_dew_point";
	private static final String METAR_WIND_DIR = "metar_wind_dir";
	private static final String METAR_WIND_SPEED = "metar_wind_speed";
	private static final String METAR_WIND_GUST_SPEED = "metar_wind_gust_speed";
	private static final String METAR_VISIBILITY = "metar_visibility";
	private static final String METAR_WX_STRING = "metar_wx";
	private static final String METAR_FLIGHT_CATEGORY = "metar_cathegory";
	private static final String METAR_SKY_COVER_0 = "metar_cover_0";
	private static final String METAR_CLOUD_BASE_0 = "metar_base_0";
	private static final String METAR_SKY_COVER_1 = "metar_cover_1";
	private static final String METAR_CLOUD_BASE_1 = "metar_base_1";
	private static final String METAR_SKY_COVER_2 = "metar_cover_2";
	private static final String METAR_CLOUD_BASE_2 = "metar_base_2";
	private static final String METAR_SKY_COVER_3 = "metar_cover_3";
	private static final String METAR_CLOUD_BASE_3 = "metar_base_3";
	private static final String METAR_SKY_COVER_4 = "metar_cover_4";
	private static final String METAR_CLOUD_BASE_4 = "metar_base_4";
	private static final String METAR_WIND_DIR_MIN = "metar_wind_dir_min";
	private static final String METAR_WIND_DIR_MAX = "metar_wind_dir_max";
	private static final String METAR_ELEV_METRE = "metar_elev_metre";
	private static final String METAR_UNIQUE_INDEX = "metars_unique_idx";

	private static final String TAF_TAB_NAME = "tafs_tab";
	private static final String TAF_PRIMARY_ID = "taf_primary_id";
	private static final String TAF_TIME_STAMP = "taf_time_stamp";
	private static final String TAF_ICAO = "taf_icao";
	private static final String TAF_RAW = "taf_raw";
	private static final String TAF_LATITUDE = "taf_latitude";
	private static final String TAF_LONGITUDE = "taf_longitude";
	private static final String TAF_ISSUE_TIME = "taf_issue_time";
	private static final String TAF_VALID_FROM = "taf_valid_from";
	private static final String TAF_VALID_TO = "taf_valid_to";
	private static final String TAF_REMARKS = "taf_remarks";
	private static final String TAF_FORECAST = "taf_forecast";
	private static final String TAF_UNIQUE_INDEX = "tafs_unique_idx";

	/**
	 * Set by open or openAndUpgrade and left null when opening fails; every instance method needs
	 * it to be non-null.
	 */
	private SQLiteDatabase db = null;

	/**
	 * Method lookup for METARs on gien position in route mode or coordinate
	 * mode
	 * 
	 * @param context
	 *            Context object
	 * @param query
	 *            Coordinates of lookup center
	 * @param result
	 *            Found METARs
	 * @param includeAirportNames
	 *            yes, if airport names loked up in the DB
	 * @return true, if lookup was successful
	 */
	public static boolean fillMetars(Context context, MetarQuery query,
			ArrayList<Metar> result, boolean includeAirportNames)
	{
		// The list is cleared first, so on any early false return the caller gets an empty list
		// rather than stale entries.
		result.clear();
		MetarTafDatabase metarDB = new MetarTafDatabase();
		if (!metarDB.open())
			return false;
		boolean success = false;
		// queryMetars returns null when the SQL fails, which makes the method return false; an
		// empty cursor still counts as success.
		Cursor c = metarDB.queryMetars(query);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Metar dbMet = readMetar(c);
				result.add(dbMet);
				c.moveToNext();
			}
			c.close();
			
			// Names are looked up per ICAO code; a missing name becomes "" so callers never see
			// null, and a NavDatabase that fails to open just leaves the names unset.
			if (includeAirportNames == true) { // add airport names
				// which are not acquired from the METAR databank !!!
				NavDatabase navDB = new NavDatabase();
				if (navDB.open()) {
					for (int i = 0; i < result.size(); i++) {
						Metar met = result.get(i);
						met.airportName = navDB.getAirportName(met.icao, true);
						if (met.airportName == null)
							met.airportName = "";
					}
					navDB.close();
				}
			}

			success = true;
		}
		metarDB.close();
		return success;
	}

	/**
	 * Method looksup METARs for pointed EFB map position and fills the data in
	 * the array list
	 * 
	 * @param mActivity
	 *            Host activity
	 * @param query
	 *            Coordinates of lookup center
	 * @param results
	 *            Found METARs
	 * @return true, if lookup was successful
	 */
	public static boolean loadMetarsForView(MetarActivity mActivity,
			MetarQuery query, ArrayList<MetarListItem> results)
	{
		results.clear();
		MetarTafDatabase metarDB = new MetarTafDatabase();
		if (!metarDB.open())
			return false;
		boolean success = false;
		Cursor c = metarDB.queryMetars(query);
		// cursorToMetarList closes the cursor itself and also adds history colours and airport
		// names; it returns false only for a null cursor.
		success = cursorToMetarList(mActivity, c, results, true);
		metarDB.close();
		return success;
	}

	/**
	 * Method loads TAFs for the EFB map area to the list for EFB display
	 * 
	 * @param coordArea
	 *            Area coordinates
	 * @param results
	 *            Result table of TAFs
	 * @return true, if action was successful
	 */
	public static boolean loadTafsInArea(BoundingBox coordArea,
			ArrayList<TafReport> results)
	{
		results.clear();
		MetarTafDatabase tafDb = new MetarTafDatabase();
		if (!tafDb.open()) // open METAR/TAF databank
			return false;

		SystemClock.elapsedRealtime();
		// The bounds are strict, so a station lying exactly on an edge is left out. For example,
		// with minLat 48 and maxLat 50, a station at 50.0 does not match.
		String where = " WHERE ((" + TAF_LATITUDE + ">" + coordArea.minLat
				+ ") AND (" + TAF_LATITUDE + "<" + coordArea.maxLat + ")"
				+ " AND (" + TAF_LONGITUDE + ">" + coordArea.minLon + ")"
				+ " AND (" + TAF_LONGITUDE + "<" + coordArea.maxLon + "))";
		// The inner SELECT finds the latest issue time per ICAO inside the area, and the outer
		// join keeps only the rows with that time. The table's own columns come first in SELECT *,
		// so readTaf's indices 0 to 10 still line up.
		String sql = "SELECT * FROM " + TAF_TAB_NAME + ", (SELECT " + TAF_ICAO
				+ " AS SELECTED_ICAO" + ", MAX(" + TAF_ISSUE_TIME
				+ ") AS SELECTED_ISSUE_TIME FROM " + TAF_TAB_NAME + " "
				+ where + " GROUP BY " + TAF_ICAO + ") WHERE (" + TAF_ICAO
				+ "=SELECTED_ICAO) AND (" + TAF_ISSUE_TIME
				+ "=SELECTED_ISSUE_TIME)";

		Cursor c = null;
		try {
			c = tafDb.db.rawQuery(sql, null);
		} catch (Exception e) {
			 Log.d("AAA", "getLastTafCursor error:\n" + e.getMessage());
		}

		// A failed query leaves an empty list, but the method still returns true once the database
		// has opened.
		if (c != null) {
			Gson gson = new Gson();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				TafReport readTaf = readTaf(c, gson);
				results.add(readTaf);
				c.moveToNext();
			}
			c.close();
		}
		tafDb.close();
		return true;
	}

	/**
	 * Converts cursor of METAR records to List of Metar objects
	 * 
	 * @param mActivity
	 *            Activity as a host for the cursor
	 * @param c
	 *            Cursor with METAR resords
	 * @param results
	 *            Array list of found METARs
	 * @param includeHistory
	 *            Yes, if METAR history array should be read too
	 * @return true, if arrayList contains list of found METARs
	 */
	public static boolean cursorToMetarList(Context mActivity, Cursor c,
			ArrayList<MetarListItem> results, boolean includeHistory)
	{
		// Each row becomes one MetarListItem. The input cursor is closed at the end, so the caller
		// must not reuse it.
		if (c == null)
			return false;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Metar dbMet = readMetar(c);

			// For each station a second read-only handle is opened, and up to four of its newest
			// reports from the last three hours are turned into colour codes, newest first. The
			// latest report is among them when it is under three hours old.
			if (includeHistory) {
				// add history for the same airport for the last 3 hours
				MetarQuery q = new MetarQuery();
				q.historyIcaoCode = dbMet.icao;
				q.hoursBeforeNow = 3;

				MetarTafDatabase metarDB = new MetarTafDatabase();
				if (metarDB.open()) {
					Cursor hCursor = metarDB.queryMetarHistory(q);
					if (hCursor != null) {
						int maxHistSize = 4;
						int[] historyColors = null;
						try {
							WeatherColorRules rules = new WeatherColorRules(
									mActivity);
							// The count is capped at maxHistSize. For example, 6 history rows give
							// 4 colours, while 0 rows leave historyColors null.
							int hCount = hCursor.getCount();
							if (hCount != 0) {
								if (hCount > maxHistSize)
									hCount = maxHistSize;
								int[] colors = new int[hCount];
								// Slots are preset to -1, so any slot the loop does not reach
								// keeps that marker.
								for (int i = 0; i < hCount; i++)
									colors[i] = -1;
								int readCount = 0;
								hCursor.moveToFirst();
								while (!hCursor.isAfterLast()
										&& (readCount < hCount)) {
									Metar histMet = readMetar(hCursor);
									int obsClr = rules
											.getObservationColor(histMet);
									colors[readCount++] = obsClr;
									hCursor.moveToNext();
								}
								historyColors = colors;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If WeatherColorRules or reading a row throws, historyColors is still
						// null at this point, so the item gets no history instead of a partial
						// array.
						dbMet.historyColorArr = historyColors;
						hCursor.close();
						metarDB.close();
					} else
						metarDB.close();
				}
			}
			MetarListItem newItem = new MetarListItem(dbMet);
			results.add(newItem);
			c.moveToNext();
		}
		c.close();

		// add airport names which are not acquired from the
		// METAR databank !!!
		NavDatabase navDB = new NavDatabase();
		if (navDB.open()) {
			// Only items whose data is a Metar get a name; a null name is replaced by "".
			for (int i = 0; i < results.size(); i++) {
				Object data = results.get(i).data;
				if (data instanceof Metar) {
					Metar met = (Metar) data;
					met.airportName = navDB.getAirportName(met.icao, true);
					if (met.airportName == null)
						met.airportName = "";
				}
			}
			navDB.close();
		}
		return true;
	}

	/**
	 * Method loads latest TAF for requested airport
	 * 
	 * @param icao
	 *            icao code of airport
	 * @return found TAF
	 */
	public static TafReport getLatestTaf(String icao) {
		TafReport tafReport = null;
		MetarTafDatabase tafDb = new MetarTafDatabase();
		if (!tafDb.open())
			return tafReport;

		// This uses the same newest-per-station join as the area query, but the station is bound
		// as a parameter. The subquery therefore yields at most one group, and the result is that
		// station's latest TAF.
		String sql = "SELECT * FROM " + TAF_TAB_NAME + ", (SELECT " + TAF_ICAO
				+ " AS SELECTED_ICAO" + ", MAX(" + TAF_ISSUE_TIME
				+ ") AS SELECTED_ISSUE_TIME FROM " + TAF_TAB_NAME + " WHERE ("
				+ TAF_ICAO + "=?) GROUP BY " + TAF_ICAO
				+ ") WHERE (" + TAF_ICAO + "=SELECTED_ICAO)" + " AND ("
				+ TAF_ISSUE_TIME + "=SELECTED_ISSUE_TIME)";

		Cursor c = null;
		try {
			// If rawQuery throws, c stays null and the method returns null after closing the
			// database.
			c = tafDb.db.rawQuery(sql, new String[] { icao });
			Log.d("AAA", "TAF SQL OK, " + c.getCount() + ", columnCount = "
					+ c.getColumnCount());
		} catch (Exception ex) {
			c = null;
		}

		if (c != null) {
			try {
				Gson gson = new Gson();
				c.moveToFirst();
				// With no rows, null is returned. With a row, only the first one is read, and the
				// cursor is closed before the separate NavDatabase handle is opened.
				if (c.getCount() > 0) {
					tafReport = readTaf(c, gson);
					// add airport name - if any
					c.close();
					NavDatabase navDB = new NavDatabase();
					if (navDB.open()) {
						tafReport.airportName = navDB.getAirportName(tafReport.icao,
								true);
						if (tafReport.airportName == null)
							tafReport.airportName = "";
						navDB.close();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				try {
					c.close();
				} catch (Exception ex2) {
				}
			}
		}
		tafDb.close();
		return tafReport;
	}

	/**
	 * Method reads METAR from the cursor
	 * 
	 * @param c
	 *            Cursor with METAR records
	 * @return Metar record on the cursor position
	 */
	public static Metar readMetar(Cursor c)
	{
		// Fields are read by position in the order of the CREATE TABLE columns, 0 to 29. Columns
		// 25 and 26 (layer 4) are not read, and the trailing SELECTED_* join columns are ignored.
		Metar dbMet = new Metar();
		dbMet.primaryId = c.getLong(0);
		dbMet.timeStamp = c.getLong(1);
		dbMet.icao = c.getString(2);
		dbMet.latitude = c.getFloat(3);
		dbMet.longitude = c.getFloat(4);
		dbMet.raw = c.getString(5);
		dbMet.observationTime = c.getLong(6);
		dbMet.metarType = c.getInt(7);
		dbMet.qnh = c.getFloat(8);
		dbMet.temperature = c.getFloat(9);
		dbMet.dewPoint = c.getFloat(10);
		dbMet.windDir = c.getFloat(11);
		dbMet.windSpeed = c.getFloat(12);
		dbMet.windGustSpeed = c.getFloat(13);
		dbMet.visibility = c.getFloat(14);
		dbMet.wxString = c.getString(15);
		dbMet.flightCategory = c.getString(16);
		dbMet.skyConditionArr[0].skyCover = c.getString(17);
		dbMet.skyConditionArr[0].cloudBase_ft = c.getFloat(18);
		dbMet.skyConditionArr[1].skyCover = c.getString(19);
		dbMet.skyConditionArr[1].cloudBase_ft = c.getFloat(20);
		dbMet.skyConditionArr[2].skyCover = c.getString(21);
		dbMet.skyConditionArr[2].cloudBase_ft = c.getFloat(22);
		dbMet.skyConditionArr[3].skyCover = c.getString(23);
		dbMet.skyConditionArr[3].cloudBase_ft = c.getFloat(24);
		dbMet.windDirMin = c.getFloat(27);
		dbMet.windDirMax = c.getFloat(28);
		dbMet.elev_m = c.getFloat(29);
		return dbMet;
	}

	/**
	 * Method converts METAR record to ContentValues
	 * 
	 * @param dbMet
	 *            Java representation of the METAR record
	 * @return ContentValues object with the Java representation
	 */
	public static ContentValues metarToValues(Metar dbMet) {
		// The primary id is left out so that SQLite assigns it on insert. Only sky layers 0 to 3
		// are written, so layer 4 keeps its column default.
		ContentValues values = new ContentValues();
		values.put(METAR_TIME_STAMP, dbMet.timeStamp);
		values.put(METAR_ICAO, dbMet.icao);
		values.put(METAR_LATITUDE, dbMet.latitude);
		values.put(METAR_LONGITUDE, dbMet.longitude);
		values.put(METAR_RAW, dbMet.raw);
		values.put(METAR_OBSERVATIN_TIME, dbMet.observationTime);
		values.put(METAR_TYPE, dbMet.metarType);
		values.put(METAR_QNH, dbMet.qnh);
		values.put(METAR_TEMPERATURE, dbMet.temperature);
		values.put(METAR_DEW_POINT, dbMet.dewPoint);
		values.put(METAR_WIND_DIR, dbMet.windDir);
		values.put(METAR_WIND_SPEED, dbMet.windSpeed);
		values.put(METAR_WIND_GUST_SPEED, dbMet.windGustSpeed);
		values.put(METAR_VISIBILITY, dbMet.visibility);
		values.put(METAR_WX_STRING, dbMet.wxString);
		values.put(METAR_FLIGHT_CATEGORY, dbMet.flightCategory);
		values.put(METAR_SKY_COVER_0, dbMet.skyConditionArr[0].skyCover);
		values.put(METAR_CLOUD_BASE_0, dbMet.skyConditionArr[0].cloudBase_ft);
		values.put(METAR_SKY_COVER_1, dbMet.skyConditionArr[1].skyCover);
		values.put(METAR_CLOUD_BASE_1, dbMet.skyConditionArr[1].cloudBase_ft);
		values.put(METAR_SKY_COVER_2, dbMet.skyConditionArr[2].skyCover);
		values.put(METAR_CLOUD_BASE_2, dbMet.skyConditionArr[2].cloudBase_ft);
		values.put(METAR_SKY_COVER_3, dbMet.skyConditionArr[3].skyCover);
		values.put(METAR_CLOUD_BASE_3, dbMet.skyConditionArr[3].cloudBase_ft);
		values.put(METAR_WIND_DIR_MIN, dbMet.windDirMin);
		values.put(METAR_WIND_DIR_MAX, dbMet.windDirMax);
		values.put(METAR_ELEV_METRE, dbMet.elev_m);
		return values;
	}

	/**
	 * Method returns where clause for the given coordinate area
	 * 
	 * @return where clause for the coordinate area
	 */
	public static String areaWhereClause(BoundingBox coord)
	{
		// A null box yields "", which means no filter at all. Callers that append " AND ..." to
		// the result therefore need a non-null box.
		String whereStr = "";
		if (coord == null)
			return whereStr;
		whereStr = " WHERE ((" + METAR_LATITUDE + ">" + coord.minLat
				+ ") AND (" + METAR_LATITUDE + "<" + coord.maxLat + ")"
				+ " AND (" + METAR_LONGITUDE + ">" + coord.minLon + ")"
				+ " AND (" + METAR_LONGITUDE + "<" + coord.maxLon + "))";
		return whereStr;
	}

	/**
	 * Method reads TAF from the current cursor position
	 * 
	 * @param c
	 *            Cursor with the TAF record
	 * @param gson
	 *            Gson instance used to parse the forecasts
	 * @return TAF record on the cursor position
	 */
	public static TafReport readTaf(Cursor c, Gson gson)
	{
		// Columns 0 to 10 follow the TAF table's creation order; column 10 holds the forecasts as
		// a JSON array.
		TafReport taf = new TafReport();
		taf.primaryId = c.getLong(0);
		taf.timeStamp = c.getLong(1);
		taf.icao = c.getString(2);
		taf.raw = c.getString(3);
		taf.latitude = c.getFloat(4);
		taf.longitude = c.getFloat(5);
		taf.issueTime = c.getLong(6);
		taf.validFrom = c.getLong(7);
		taf.validTo = c.getLong(8);
		taf.remarks = c.getString(9);
		String forecastInString = c.getString(10);
		try {
			taf.forecastList.clear();
			// When Gson returns null (for example for an empty stored string), the report is
			// returned with an empty forecast list.
			Forecast ForArr[] = gson.fromJson(forecastInString,
					Forecast[].class);
			if (ForArr == null)
				return taf;
			for (int i = 0; i < ForArr.length; i++)
				taf.forecastList.add(ForArr[i]);
			// Forecasts are put in their natural order, because the stored order is not relied on.
			Collections.sort(taf.forecastList);
		} catch (JsonParseException e1) {
			e1.printStackTrace();
			// Malformed JSON gives a report with no forecasts rather than a failure, so one bad
			// row does not stop the caller's loop.
			taf.forecastList.clear();
		}
		return taf;
	}

	/**
	 * Method converts TAF record to ContentValues
	 * 
	 * @param taf
	 *            TAF record
	 * @param gson
	 *            Gson instance used to serialize the forecasts
	 * @return ContentValues with Java representation of the TAF record
	 */
	public static ContentValues tafToValues(TafReport taf, Gson gson) {
		ContentValues values = new ContentValues();
		values.put(TAF_TIME_STAMP, taf.timeStamp);
		values.put(TAF_ICAO, taf.icao);
		values.put(TAF_RAW, taf.raw);
		values.put(TAF_LATITUDE, taf.latitude);
		values.put(TAF_LONGITUDE, taf.longitude);
		values.put(TAF_ISSUE_TIME, taf.issueTime);
		values.put(TAF_VALID_FROM, taf.validFrom);
		values.put(TAF_VALID_TO, taf.validTo);
		values.put(TAF_REMARKS, taf.remarks);
		// serialize the list of forecasts
		String forecastInString = "";
		try {
			// If serialization throws, "" is stored instead, and readTaf reads that back as a
			// report with no forecasts.
			forecastInString = gson.toJson(taf.forecastList);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		values.put(TAF_FORECAST, forecastInString);
		return values;
	}

	// *********** Below are local methods for database handling *********

	public final boolean tableExists(String tableName) {
		try {
			// Checks sqlite_master for a table with this name. Any exception, including a null db,
			// gives false.
			Cursor c = db.rawQuery(
					"select DISTINCT tbl_name from sqlite_master where tbl_name = '"
							+ tableName + "'", null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.close();
					return true;
				}
				c.close();
			}
		} catch (Exception e) {
		}
		return false;
	}

	public final void close()
	{
		// The counter is decremented only for a non-null handle; close errors are swallowed.
		try {
			if (db != null) {
				db.close();
				--openedNum;
			}
		} catch (SQLiteException e) {
		}
	}

	public final boolean createMetarIndexes()
	{
		// Indexes on latitude, longitude and ICAO support the area and station queries. The unique
		// index makes a second row with the same observation time and ICAO (compared
		// case-insensitively) fail to insert. Any failure returns false, and indexes created
		// before it stay in place.
		try {
			db.execSQL(NavDatabase.getCreateIndexSql(METAR_TAB_NAME, METAR_LATITUDE));
			db.execSQL(NavDatabase.getCreateIndexSql(METAR_TAB_NAME, METAR_LONGITUDE));
			db.execSQL(NavDatabase.getCreateTextIndexSql(METAR_TAB_NAME, METAR_ICAO));
			db.execSQL("CREATE UNIQUE INDEX " + METAR_UNIQUE_INDEX + " ON "
					+ METAR_TAB_NAME + " (" + METAR_OBSERVATIN_TIME + ", "
					+ METAR_ICAO + " COLLATE NOCASE" + ");");
		} catch (SQLiteException e) {
			return false;
		} catch (Exception e1) {
			return false;
		}
		return true;
	}

	public final boolean createMetarTable()
	{
		if (db == null)
			return false;
		// An existing table counts as success, and in that case the indexes are not created again.
		if (tableExists(METAR_TAB_NAME))
			return true;
		try {
			// The column order here sets the positions that readMetar uses. The value -1000000
			// serves as the default for the optional numeric columns when nothing was stored.
			db.execSQL("CREATE TABLE " + METAR_TAB_NAME + " ("
					+ METAR_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ METAR_TIME_STAMP + " INTEGER DEFAULT -1," + METAR_ICAO
					+ " TEXT    DEFAULT ''," + METAR_LATITUDE
					+ " DOUBLE  NOT NULL," + METAR_LONGITUDE
					+ " DOUBLE  NOT NULL," + METAR_RAW + " TEXT    DEFAULT '',"
					+ METAR_OBSERVATIN_TIME + " INTEGER DEFAULT  0,"
					+ METAR_TYPE + " INTEGER DEFAULT -1," +

					METAR_QNH + " DOUBLE  NOT NULL," // Altimeter setting
					+ METAR_TEMPERATURE
					+ " DOUBLE  NOT NULL," // Temperature
					+ METAR_DEW_POINT
					+ " DOUBLE  NOT NULL," // Dew point
					+ METAR_WIND_DIR
					+ " DOUBLE  NOT NULL," // Wind angle
					+ METAR_WIND_SPEED
					+ " DOUBLE  NOT NULL," // Wind speed
					+ METAR_WIND_GUST_SPEED
					+ " DOUBLE  NOT NULL," // Gust speed
					+ METAR_VISIBILITY
					+ " DOUBLE  NOT NULL," // Visibility

					+ METAR_WX_STRING + " TEXT    DEFAULT ''," // Weather phenomena
																// string
					+ METAR_FLIGHT_CATEGORY + " TEXT    DEFAULT ''," // Flight
																		// category
					+ METAR_SKY_COVER_0 + " TEXT    DEFAULT ''," // Sky condition
					+ METAR_CLOUD_BASE_0 + " DOUBLE  DEFAULT  -1000000,"
					+ METAR_SKY_COVER_1
					+ " TEXT    DEFAULT ''," // Sky condition layer 1
					+ METAR_CLOUD_BASE_1 + " DOUBLE  DEFAULT  -1000000,"
					+ METAR_SKY_COVER_2
					+ " TEXT    DEFAULT ''," // Sky condition layer 2
					+ METAR_CLOUD_BASE_2 + " DOUBLE  DEFAULT  -1000000,"
					+ METAR_SKY_COVER_3
					+ " TEXT    DEFAULT ''," // Sky condition layer 3
					+ METAR_CLOUD_BASE_3 + " DOUBLE  DEFAULT  -1000000,"
					+ METAR_SKY_COVER_4
					+ " TEXT    DEFAULT ''," // Sky condition layer 4
					+ METAR_CLOUD_BASE_4 + " DOUBLE  DEFAULT  -1000000,"
					+ METAR_WIND_DIR_MIN + " DOUBLE  DEFAULT  -1000000,"
					+ METAR_WIND_DIR_MAX + " DOUBLE  DEFAULT  -1000000,"
					+ METAR_ELEV_METRE + " DOUBLE  DEFAULT  -1000000);");
			return createMetarIndexes();
		} catch (Exception e1) {
			 Log.d("AAA", "CreateMetarTable() error " + e1.getMessage());
			return false;
		}
	}

	public final boolean createTafIndexes()
	{
		try {
			db.execSQL(NavDatabase.getCreateIndexSql(TAF_TAB_NAME, TAF_LATITUDE));
			db.execSQL(NavDatabase.getCreateIndexSql(TAF_TAB_NAME, TAF_LONGITUDE));
			db.execSQL(NavDatabase.getCreateTextIndexSql(TAF_TAB_NAME, TAF_ICAO));
			// Pairs issue time with ICAO (case-insensitive), so that insertTafs's CONFLICT_REPLACE
			// swaps a re-received TAF for its stored copy.
			db.execSQL("CREATE UNIQUE INDEX " + TAF_UNIQUE_INDEX + " ON "
					+ TAF_TAB_NAME + " (" + TAF_ISSUE_TIME + ", " + TAF_ICAO
					+ " COLLATE NOCASE" + ");");
		} catch (SQLiteException e) {
			return false;
		} catch (Exception e1) {
			return false;
		}
		return true;
	}

	public final Cursor queryMetarHistory(MetarQuery query)
	{
		// The hours are converted to milliseconds in long arithmetic. For example, 3 hours is
		// 10,800,000 ms before now.
		long oldestAllowedTime = AppUtils.getCurrentTimeMs()
				- query.hoursBeforeNow * 3600000L;
		// Newest first, so cursorToMetarList's first rows are the most recent observations.
		String sql = "SELECT * FROM " + METAR_TAB_NAME + " WHERE ("
				+ METAR_ICAO + "=?) AND ("
				+ METAR_OBSERVATIN_TIME + ">" + oldestAllowedTime
				+ ") ORDER BY " + METAR_OBSERVATIN_TIME + " DESC";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { query.historyIcaoCode });
		} catch (Exception e) {
		}
		return cursor;
	}

	public final Cursor queryMetars(MetarQuery query)
	{
		String where = "";
		String[] selectionArgs = null;
		// Type 1 uses a box around a point, 2 a box around the route points, 3 a list of ICAO
		// codes, 5 reports newer than the renderer's display age, and 6 an area plus that age
		// limit. Any other type leaves where empty, which yields the latest report of every
		// station.
		switch (query.type) {
		case 1:
			BoundingBox area = BoundingBox.fromCenter(
					query.range_lat, query.range_lon, query.range_km * 1000f);
			where = areaWhereClause(area);
			break;
		case 2:
			area = BoundingBox.fromPointsWithMargin(query.routeCoords,
					query.range_km * 1000f);
			where = areaWhereClause(area);
			break;
		case 3:
			where = " WHERE " + METAR_ICAO + " IN (";
			ArrayList<String> list = query.icaoList;
			int listCount = list.size();
			for (int listPos = 0; listPos < listCount; listPos++) {
				if (listPos == (listCount - 1))
					where += "?";
				else
					where += "?,";
			}
			where += ")";
			selectionArgs = list.toArray(new String[0]);
			break;
		case 5:
			long oldestAllowedTime = AppUtils.getCurrentTimeMs()
					- MetarSymbolRenderer.getMaxMetarDisplayedAgeMilis();
			where = " WHERE (" + (oldestAllowedTime) + "<" + METAR_OBSERVATIN_TIME + ")";
			break;
		case 6:
			// ONLY METAR inside the query coordinates is included
			where = areaWhereClause(query.coordArea);
			oldestAllowedTime = AppUtils.getCurrentTimeMs()
					- MetarSymbolRenderer.getMaxMetarDisplayedAgeMilis();
			where += " AND (" + (oldestAllowedTime) + "<" + METAR_OBSERVATIN_TIME + ")";
			break;
		}
		// The subquery picks the latest observation time per ICAO among the filtered rows, and the
		// join returns the full rows for those times. The table columns come first, so readMetar's
		// positions hold.
		String sql = "SELECT * FROM " + METAR_TAB_NAME + ", (SELECT "
				+ METAR_ICAO + " AS SELECTED_ICAO" + ", MAX("
				+ METAR_OBSERVATIN_TIME + ") AS SELECTED_OBSERVATION_TIME"
				+ " FROM " + METAR_TAB_NAME + " " + where + " GROUP BY "
				+ METAR_ICAO + ") WHERE (" + METAR_ICAO
				+ "=SELECTED_ICAO) AND (" + METAR_OBSERVATIN_TIME
				+ "=SELECTED_OBSERVATION_TIME)";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
		}
		return cursor;
	}

	public final boolean openAndUpgrade()
	{
		// The weather folder is created first, because SQLite cannot create a file in a missing
		// directory.
		File newFile = new File(DataFolders.getWeatherDir());
		newFile.mkdirs();
		try {
			db = SQLiteDatabase.openDatabase(DataFolders.getWeatherDir()
					+ "/" + DATABASE_FILENAME, null,
					SQLiteDatabase.CREATE_IF_NECESSARY);
			++openedNum;
		} catch (SQLiteException e1) {
			db = null;
			return false;
		}
		try {
			// The cases fall through on purpose. Version 0 creates the METAR table and sets
			// version 1, then continues into case 1, which adds the TAF table and sets version 2.
			// A file already at version 2 just returns true.
			switch (db.getVersion()) {
			case 0:
				if (!createMetarTable())
					return false;
				db.setVersion(1);
			case 1: {// upgrade from old version
				boolean tafsOperational = false;
				if (db != null) {
					tafsOperational = tableExists(TAF_TAB_NAME);
					if (!tafsOperational) {
						try {
							db.execSQL("CREATE TABLE " + TAF_TAB_NAME + " ("
									+ TAF_PRIMARY_ID
									+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
									+ TAF_TIME_STAMP
									+ " INTEGER DEFAULT -1," + TAF_ICAO
									+ " TEXT    DEFAULT ''," + TAF_RAW
									+ " TEXT    DEFAULT '',"
									+ TAF_LATITUDE + " DOUBLE  NOT NULL,"
									+ TAF_LONGITUDE + " DOUBLE  NOT NULL,"
									+ TAF_ISSUE_TIME + " INTEGER DEFAULT  0,"
									+ TAF_VALID_FROM + " INTEGER DEFAULT  0,"
									+ TAF_VALID_TO + " INTEGER DEFAULT  0,"
									+ TAF_REMARKS + " TEXT    DEFAULT '',"
									+ TAF_FORECAST + " TEXT    DEFAULT ''"
									+ ");");
							tafsOperational = createTafIndexes();
						} catch (Exception e) {
							tafsOperational = false;
						}
					}
				}
				// A TAF table that could not be created or indexed leaves the version at 1, so the
				// next openAndUpgrade tries again.
				if (!tafsOperational)
					return false;
				db.setVersion(2);
			}
				return true;

			case 2:
				return true;
			}
		} catch (SQLiteException e) {
			return false;
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public final boolean open()
	{
		File newFile = new File(DataFolders.getWeatherDir());
		newFile.mkdirs();
		try {
			// Opened read-only without creation, so a missing file makes this return false; writes
			// need openAndUpgrade instead.
			db = SQLiteDatabase.openDatabase(DataFolders.getWeatherDir()
					+ "/" + DATABASE_FILENAME, null,
					SQLiteDatabase.OPEN_READONLY);
			++openedNum;
		} catch (SQLiteException e1) {
			db = null;
			return false;
		}
		return true;
	}

	public final void deleteOldRecords()
	{
		try {
			// The product is computed as an int before the cast. It stays in range only up to 596
			// hours: 596 × 3,600,000 is 2,145,600,000.
			long oldestAllowedTime = AppUtils.getCurrentTimeMs()
					- (long) (MAX_METAR_AGE_HOURS * 3600000);
			String[] whereArgs = new String[1];
			whereArgs[0] = oldestAllowedTime + "";
			db.delete(METAR_TAB_NAME, "(" + METAR_OBSERVATIN_TIME + " < ?)",
					whereArgs);
			// Remove TAFs which became out of valid time
			String[] tafWhereArgs = new String[1];
			tafWhereArgs[0] = AppUtils.getCurrentTimeMs() + "";
			db.delete(TAF_TAB_NAME, "(" + TAF_VALID_TO + " < ?)", tafWhereArgs);
		} catch (Exception e) {
		}
	}

	public final boolean insertMetars(ArrayList<Metar> metars)
	{
		MetarTafGateway metarGW = null;
		try {
			SystemClock.elapsedRealtime();
			metarGW = new MetarTafGateway();
			// The gateway is reset before the loop and refreshed after the commit or after a
			// failure, so its state is restored on both paths.
			metarGW.reset();
			db.beginTransaction();
			int recordNum = metars.size();
			for (int i = 0; i < recordNum; i++) {
				Metar metar = metars.get(i);
				try {
					// add lat, lon to the metar
					float[] metarPos = metarGW.getWindData(metar.icao);
					if (metarPos != null) {
						metar.latitude = metarPos[0];
						metar.longitude = metarPos[1];
					}
					ContentValues values = metarToValues(metar);
					// A duplicate (observation time, ICAO) makes insertOrThrow fail. That single
					// report is skipped and logged, and the rest of the batch still commits.
					db.insertOrThrow(METAR_TAB_NAME, null, values);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			metarGW.refresh();
		} catch (Exception ex) {
			ex.printStackTrace();
			// On a failure outside the per-record catch, the open transaction is ended without
			// having been marked successful, so SQLite rolls back the whole batch.
			try {
				if (db.inTransaction())
					db.endTransaction();
			} catch (Exception ex2) {
			}
			if (metarGW != null)
				try {
					metarGW.refresh();
				} catch (Exception ex3) {
				}
			return false;
		}
		return true;
	}

	public final boolean insertTafs(ArrayList<TafReport> tafs)
	{
		MetarTafGateway metarGW = null;
		try {
			SystemClock.elapsedRealtime();
			metarGW = new MetarTafGateway();
			metarGW.reset();

			GsonBuilder builder = new GsonBuilder();
			// Lets NaN and infinite float values in forecasts be serialized; without this, Gson
			// throws for them and tafToValues would store "".
			builder.serializeSpecialFloatingPointValues();
			Gson gson = builder.create();
			db.beginTransaction();
			int recordNum = tafs.size();
			for (int i = 0; i < recordNum; i++) {
				TafReport taf = tafs.get(i);
				try {
					// add lat, lon to the taf
					float[] metarPos = metarGW.getWindData(taf.icao);
					if (metarPos != null) {
						taf.latitude = metarPos[0];
						taf.longitude = metarPos[1];
					}
					ContentValues values = tafToValues(taf, gson);
					// Relies on the unique (issue time, ICAO) index: a TAF already stored is
					// replaced rather than rejected. Per-record errors are ignored silently.
					db.insertWithOnConflict(TAF_TAB_NAME, null,
							values, SQLiteDatabase.CONFLICT_REPLACE);
				} catch (Exception e1) {
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			metarGW.refresh();
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				if (db.inTransaction())
					db.endTransaction();
			} catch (Exception ex2) {
			}
			if (metarGW != null)
				try {
					metarGW.refresh();
				} catch (Exception ex3) {
				}
			return false;
		}
		return true;
	}

}
