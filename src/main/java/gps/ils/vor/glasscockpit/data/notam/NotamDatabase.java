package gps.ils.vor.glasscockpit.data.notam;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.File;
import java.util.ArrayList;

/*! \class NotamDatabase
 * \brief Class for accessing notam database (providing basic database functionality and including table definition).
 *
 * \ingroup notamdata
 *
 */
public class NotamDatabase
{
	static public final String DATABASE_FILENAME="notam.db";
	/**
	 * Shared by all instances: incremented on each successful open and decremented on each close,
	 * so it counts handles currently open across the process.
	 */
	static private int openedNum=0;
	private SQLiteDatabase db=null;

	static private final String NOTAM_TABNAME= "notams_tab";

	static private final String NOTAM_PRIMARY_ID = "notam_primary_id";			//!< Table row id.
	static private final String NOTAM_SOURCE = "notam_source";					//!< Notam source
	static private final String NOTAM_SOURCE_TYPE = "notam_source_type";		//!< Notam source type (where is in particular source)
	static private final String NOTAM_KEY = "notam_key";							//!< Notam keyword.
	static private final String NOTAM_ID = "notam_id";							//!< Notam identification.
	static private final String NOTAM_LOCATION = "notam_location";				//!< Notam location.
	static private final String NOTAM_TYPE = "notam_type";						//!< Notam type (0 = airport, 1 = airspace, -1=unknown).
	static private final String NOTAM_IS_ICAO = "notam_is_icao";				//!< Is it ICAO location
	static private final String NOTAM_COUNTRY_CODE = "notam_country_code";		//!< Notam country code.
	static private final String NOTAM_STATE_CODE = "notam_state_code";			//!< Notam state code.
	static private final String NOTAM_STATE_NAME = "notam_state_name";			//!< Notam state name.
	static private final String NOTAM_Q_CODE = "notam_q_code";					//!< Notam Q-code.
	static private final String NOTAM_Q_CODE_12 = "notam_q_code_12";			//!< Notam Q-code. Part 12
	/**
	 * The column name ends in "_23" while the constant says 34; the stored name is what existing
	 * databases hold, so renaming either side changes the schema.
	 */
	static private final String NOTAM_Q_CODE_34 = "notam_q_code_23";			//!< Notam Q-code. Part 34
	static private final String NOTAM_Q_SUB_AREA_1 = "notam_q_sub_area_1";		//!< Notam Q  sub-area part 1
	static private final String NOTAM_Q_SUBJECT_12 = "notam_q_subject_12";		//!< Notam Q subject: part 1+2
	static private final String NOTAM_Q_CONDITION_3 = "notam_q_condition_3";	//!< Notam Q condition: part 3
	static private final String NOTAM_Q_MODIFIER_34 = "notam_q_modifier_34";	//!< Notam Q modifier: part 3+4
	static private final String NOTAM_Q_AREA = "notam_q_area";					//!< Notam Q area: part 1+2+3+4
	static private final String NOTAM_TIME_STAMP = "notam_time_stamp";			//!< Notam time stamp of FIF records.
	static private final String NOTAM_START_DATE = "notam_start_date";			//!< Notam start date.
	static private final String NOTAM_END_DATE = "notam_end_date";				//!< Notam end date.
	static private final String NOTAM_CREATED = "notam_created";				//!< Notam creation date.
	static private final String NOTAM_MESSAGE = "notam_message";				//!< Notam message.
	static private final String NOTAM_ALL = "notam_all";						//!< Notam all - whole notam
	static private final String NOTAM_CRITICALITY = "notam_criticality";		//!< Notam criticality

	static private final String NOTAM_KEY_UNIQUE_INDEX = "notam_unique_index_key";	//!< Index for notam key.


	/**
	 * Escape single quotes so the value can be placed inside an SQL string literal.
	 * @param value Value to escape
	 * @return Escaped value (null stays null)
	 */
	static private String escapeSql(String value)
	{
		if(value==null) return null;
		// Doubling a single quote is how SQL writes it inside a literal, so a location like O'HARE
		// keeps the generated WHERE valid.
		return value.replace("'", "''");
	}

	/**
	 * Builds the WHERE clause from up to three blocks (locations, text, time) joined by AND;
	 * returns an empty string when no block applies, so the caller can append it unconditionally.
	 */
	private String addWhereToNotamCursor(final NotamQuery nq)
	{
		StringBuffer sb=new StringBuffer(512);
		sb.append("WHERE ");
		boolean and=false;		// need to add "AND" before the next block
		if(nq.hasIcaoCode())
		{
			sb.append("(");

			// Inside the location block, the all-types list and the per-type lists are
			// alternatives, so they are joined by OR rather than AND.
			boolean or2=false;
			if(!nq.allArr.isEmpty())
			{
				addAllArrWhere(sb, nq);
				or2=true;
			}
			if(!nq.airportArr.isEmpty())
			{
				if(or2) sb.append(" OR ");
				// Type 0 restricts these locations to airport notams and type 1 below to airspace
				// notams, matching the NOTAM_TYPE codes.
				addNotAllArrWhere(sb, nq.airportArr, 0);
				or2=true;
			}
			if(!nq.airspaceArr.isEmpty())
			{
				if(or2) sb.append(" OR ");
				addNotAllArrWhere(sb, nq.airspaceArr, 1);
			}

			sb.append(")");
			and=true;
		}
		if(!nq.text.isEmpty())
		{
			if(and) sb.append(" AND ");
			sb.append("(");
			// Searches the whole notam text case-insensitively as a substring; the text is escaped
			// because it is embedded as a literal, not bound as a parameter.
			sb.append("("+NOTAM_ALL+" LIKE '%"+escapeSql(nq.text)+"%' COLLATE NOCASE)");
			sb.append(")");
			and=true;
		}
		if(nq.hasTimeFilter())
		{
			if(and) sb.append(" AND ");
			sb.append("(");
			addTimeWhere(sb, nq);
			sb.append(")");
			and=true;
		}

		// If nothing was added, "WHERE " alone would be invalid SQL, hence the empty result.
		if(and)
			return sb.toString();
		else
			return "";
	}


	/**
	 * Add Where for notams location
	 * @param where StringBuffer where
	 * @param nq notam query in case we need to access something from it
	 */
	private void addAllArrWhere(StringBuffer where, final NotamQuery nq)
	{
		where.append("(");
		int siz=nq.allArr.size();
		for(int i=0;i<siz;i++)
		{
			if(i!=0) where.append(" OR ");
			where.append("("+NOTAM_LOCATION+"='"+escapeSql(nq.allArr.get(i))+"')");
		}
		where.append(")");
	}

	/**
	 * Add Where for notams type
	 * @param where StringBuffer where
	 * @param icaoLocations Array with ICAO locations (just places or just airspaces)
	 * @param notamType notam type (airport notams or airspace notams)
	 */
	private void addNotAllArrWhere(StringBuffer where, ArrayList<String> icaoLocations, int notamType)
	{
		where.append("(");
		int siz=icaoLocations.size();
		for(int i=0;i<siz;i++)
		{
			if(i!=0) where.append(" OR ");
			where.append("((" + NOTAM_LOCATION + "='" + escapeSql(icaoLocations.get(i)) + "')");
			where.append(" AND (" + NOTAM_TYPE+ "=" + notamType + "))");
		}
		where.append(")");
	}


	/**
	 * Add Time WHERE to query string
	 * @param where StringBuffer where
	 * @param nq notam query in case we need to access something from it
	 */
	private void addTimeWhere(StringBuffer where, final NotamQuery nq)
	{
		// Overlap test: a notam matches if it starts before timeTo and ends after timeFrom, e.g.
		// window 100..200 matches a notam running 150..300 but not 250..300.
		if((nq.timeFrom>0) && (nq.timeTo>0))	// Time from and time to are limited.
		{
			// Assuming it is real time Notam: then filter out "not good" start or end times.
			where.append("("+nq.timeTo+">"+NOTAM_START_DATE+") AND ");
			where.append("("+nq.timeFrom+"<"+NOTAM_END_DATE+")");
		}
		else				// Time from and/or time to are unlimited.
		{
			// A value of zero or below means no limit on that side; when both are unlimited
			// nothing is appended, so hasTimeFilter must be false in that case or an empty "()" is
			// produced.
			if(nq.timeFrom<=0)		// Time from is unlimited.
			{
				where.append(nq.timeTo+">"+NOTAM_START_DATE);
			}
			else				// Time to is unlimited.
			{
				if(nq.timeTo<=0)	// Time To is unlimited, but From limited
				{
					where.append(nq.timeFrom+"<"+NOTAM_END_DATE);
				}
			}
		}
	}


	/**
	 * Constructor
	 */
	public NotamDatabase()
	{

	}


	/**
	 * Add Order By to notam query string
	 * @param nq notam query in case we need to access something from it
	 * @return String for order
	 */
	private String addOrderByToNotamCursor(final NotamQuery nq)
	{
		StringBuffer sb=new StringBuffer(512);
		sb.append(" ORDER");
		sb.append(" BY");

		sb.append(" "+NOTAM_LOCATION);
		sb.append(","+NOTAM_TYPE);
		return sb.toString();
	}

	/**
	 * Check database version and modify database as needed.
	 * @return True if no error occur.
	 */
	private boolean checkVersion()
	{
		int version;
		try
		{
			// getVersion reads SQLite's user_version, which is 0 for a freshly created file.
			version=db.getVersion();
		}
		catch(SQLiteException e)
		{
			return false;
		}
		// Only version 0 triggers creation; any later version passes through unchanged, so future
		// schema changes need their own branch here.
		if(version==0)	// Base creation - create tables...
		try
		{
			if(!createNotamTable()) return false;
			// Set only after the table and indexes exist, so a failed creation is retried on the
			// next open.
			db.setVersion(1);
		}
		catch(Exception e)
		{
			return false;
		}

		return true;
	}

	/**
	 * Create notam table and all indexes.
	 * @return True on success, false on failure.
	 */
	private boolean createNotamTable()
	{
		if(db==null) return false;
		// An existing table counts as success and skips index creation as well.
		if(checkIfTableExists(NOTAM_TABNAME)) return true;

		String ss;
		try
		{
			ss = "CREATE TABLE "+ NOTAM_TABNAME + " ("

					+ NOTAM_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

					+ NOTAM_SOURCE + " INTEGER DEFAULT -1,"
					+ NOTAM_SOURCE_TYPE + " INTEGER DEFAULT -1,"

					+ NOTAM_KEY + " TEXT    DEFAULT '',"

					+ NOTAM_ID + " TEXT    DEFAULT '',"

					+ NOTAM_LOCATION + " TEXT    DEFAULT '',"

					+ NOTAM_TYPE + " INTEGER DEFAULT -1,"
					+ NOTAM_IS_ICAO + " INTEGER DEFAULT -1,"

					+ NOTAM_COUNTRY_CODE + " TEXT    DEFAULT '',"
					+ NOTAM_STATE_CODE + " TEXT    DEFAULT '',"
					+ NOTAM_STATE_NAME + " TEXT    DEFAULT '',"

					+ NOTAM_Q_CODE + " TEXT    DEFAULT '',"
					+ NOTAM_Q_CODE_12 + " TEXT    DEFAULT '',"
					+ NOTAM_Q_CODE_34 + " TEXT    DEFAULT '',"
					+ NOTAM_Q_SUB_AREA_1 + " TEXT    DEFAULT '',"
					+ NOTAM_Q_SUBJECT_12 + " TEXT    DEFAULT '',"
					+ NOTAM_Q_CONDITION_3 + " TEXT    DEFAULT '',"
					+ NOTAM_Q_MODIFIER_34 + " TEXT    DEFAULT '',"
					+ NOTAM_Q_AREA + " TEXT    DEFAULT '',"

					+ NOTAM_TIME_STAMP + " INTEGER DEFAULT 0,"
					+ NOTAM_START_DATE + " INTEGER DEFAULT 0,"
					+ NOTAM_END_DATE + " INTEGER DEFAULT 0,"
					+ NOTAM_CREATED + " INTEGER DEFAULT 0,"

					+ NOTAM_MESSAGE + " TEXT    DEFAULT '',"
					+ NOTAM_ALL + " TEXT    DEFAULT '',"
					+ NOTAM_CRITICALITY + " INTEGER DEFAULT -1"
					+ ");";

			db.execSQL(ss);

		}
		catch(Exception e)
		{
			return false;
		}
		// Indexes are built only right after the table is created, never for an already existing
		// table.
		return createNotamIndexes();
	}

	/**
	 * Create all indexes for notam table.
	 * @return True on success, false on failure.
	 */
	private boolean createNotamIndexes()
	{
		try
		{
			db.execSQL(FIFDatabase.getCreateNoCaseIndexSqlCommand(NOTAM_TABNAME, NOTAM_KEY));

			db.execSQL(FIFDatabase.getCreateNoCaseIndexSqlCommand(NOTAM_TABNAME, NOTAM_LOCATION));
			db.execSQL(FIFDatabase.getCreateNoCaseIndexSqlCommand(NOTAM_TABNAME, NOTAM_COUNTRY_CODE));

			db.execSQL(FIFDatabase.getCreateNoCaseIndexSqlCommand(NOTAM_TABNAME, NOTAM_Q_CODE));
			db.execSQL(FIFDatabase.getCreateNoCaseIndexSqlCommand(NOTAM_TABNAME, NOTAM_Q_CODE_12));
			db.execSQL(FIFDatabase.getCreateNoCaseIndexSqlCommand(NOTAM_TABNAME, NOTAM_Q_CODE_34));

			db.execSQL(FIFDatabase.getCreateIndexSqlCommand(NOTAM_TABNAME, NOTAM_TIME_STAMP));
			db.execSQL(FIFDatabase.getCreateIndexSqlCommand(NOTAM_TABNAME, NOTAM_START_DATE));
			db.execSQL(FIFDatabase.getCreateIndexSqlCommand(NOTAM_TABNAME, NOTAM_END_DATE));
			db.execSQL(FIFDatabase.getCreateIndexSqlCommand(NOTAM_TABNAME, NOTAM_CREATED));

			// The unique case-insensitive key index is what lets isNotamInDatabase and
			// insertOrUpdateNotam treat the key as the notam's identity.
			if(!createKeyUniqueIndex()) return false;
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Get notam ContentValues that can be easily written to database.
	 * @param notam Notam
	 * @return ContentValues
	 */
	private ContentValues getNotamContentValues(final Notam notam)
	{
		// NOTAM_PRIMARY_ID is left out so SQLite assigns it on insert and an update keeps the
		// existing one.
		ContentValues cv=new ContentValues();
		cv.put(NOTAM_SOURCE, notam.source);
		cv.put(NOTAM_SOURCE_TYPE, notam.sourceType);

		cv.put(NOTAM_KEY, notam.key);

		cv.put(NOTAM_ID, notam.id);

		cv.put(NOTAM_LOCATION, notam.location);

		cv.put(NOTAM_TYPE, notam.notamType);
		cv.put(NOTAM_IS_ICAO, notam.isICAO);

		cv.put(NOTAM_COUNTRY_CODE, notam.countryCode);
		cv.put(NOTAM_STATE_CODE, notam.stateCode);
		cv.put(NOTAM_STATE_NAME, notam.stateName);

		cv.put(NOTAM_Q_CODE, notam.Qcode);
		cv.put(NOTAM_Q_CODE_12, notam.Qcode12);
		cv.put(NOTAM_Q_CODE_34, notam.Qcode34);
		cv.put(NOTAM_Q_SUB_AREA_1, notam.QsubArea1);
		cv.put(NOTAM_Q_SUBJECT_12, notam.Qsubject12);
		cv.put(NOTAM_Q_CONDITION_3, notam.QCondition3);
		cv.put(NOTAM_Q_MODIFIER_34, notam.Qmodifier34);
		cv.put(NOTAM_Q_AREA, notam.Qarea);

		cv.put(NOTAM_TIME_STAMP, notam.timeStamp);
		cv.put(NOTAM_START_DATE, notam.startDate);
		cv.put(NOTAM_END_DATE, notam.endDate);
		cv.put(NOTAM_CREATED, notam.created);

		cv.put(NOTAM_MESSAGE, notam.message);
		cv.put(NOTAM_ALL, notam.all);
		cv.put(NOTAM_CRITICALITY, notam.criticality);
		return cv;
	}

	/**
	 * Is notam already in database?
	 * @param notam Notam
	 * @return True if it is.
	 */
	private boolean isNotamInDatabase(Notam notam)
	{
		try
		{
			Cursor cursor=db.rawQuery("SELECT * FROM " + NOTAM_TABNAME
					+ " WHERE (" + NOTAM_KEY + "=? COLLATE NOCASE)", new String[]{notam.key});
			int ret=cursor.getCount();
			cursor.close();
			if(ret>0) return true;
		}
		catch(Exception e)
		{
		}
		// A query error is reported as "not present", so the caller then attempts an insert.
		return false;
	}

	/**
	 * Check if table exist in database.
	 * @param tableName table name
	 * @return boolean
	 */
	public boolean checkIfTableExists(String tableName)
	{
		try
		{
			// Returns false both when the table is missing and when the query fails.
			Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
			if (cursor != null)
			{
				if (cursor.getCount() > 0)
				{
					cursor.close();
					return true;
				}
				else
					cursor.close();
			}
		}
		catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * Close the database.
	 */
	public boolean close()
	{
		try
		{
			if(db==null)
			{
				return false;
			}
			db.close();
			// The counter drops even though db is not reset to null, so calling close twice
			// decrements it twice.
			openedNum--;
			return true;
		}
		catch(SQLiteException e)
		{
		}
		return false;
	}

	/**
	 * Create unique notams index.
	 * @return True on success, false on failure.
	 */
	public boolean	createKeyUniqueIndex()
	{
		try
		{
			// Fails if the index already exists or existing rows share a key ignoring case.
			db.execSQL("CREATE UNIQUE INDEX "+NOTAM_KEY_UNIQUE_INDEX+" ON "+NOTAM_TABNAME+" ("+NOTAM_KEY+" COLLATE NOCASE);");
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}


	/**
	 * Create notam structure from database cursor entry.
	 * @param cursor Cursor from database.
	 * @return New Notam
	 */
	public Notam getNotam(Cursor cursor)
	{
		Notam notam = new Notam();
		// Reads columns by position, so this order must match the CREATE TABLE column order
		// exactly; "SELECT *" queries rely on it.
		int i = 0;
		notam.primary_id = cursor.getLong(i++);
		notam.source = cursor.getInt(i++);
		notam.sourceType = cursor.getInt(i++);

		notam.key = cursor.getString(i++);
		notam.id = cursor.getString(i++);

		notam.location = cursor.getString(i++);
		notam.notamType = cursor.getInt(i++);
		notam.isICAO = cursor.getInt(i++);
		notam.countryCode = cursor.getString(i++);
		notam.stateCode = cursor.getString(i++);
		notam.stateName = cursor.getString(i++);
		notam.Qcode = cursor.getString(i++);
		notam.Qcode12 = cursor.getString(i++);
		notam.Qcode34 = cursor.getString(i++);
		notam.QsubArea1 = cursor.getString(i++);
		notam.Qsubject12 = cursor.getString(i++);
		notam.QCondition3 = cursor.getString(i++);
		notam.Qmodifier34 = cursor.getString(i++);
		notam.Qarea = cursor.getString(i++);
		notam.timeStamp = cursor.getLong(i++);
		notam.startDate = cursor.getLong(i++);
		notam.endDate = cursor.getLong(i++);
		notam.created = cursor.getLong(i++);
		notam.message = cursor.getString(i++);
		notam.all = cursor.getString(i++);
		notam.criticality = cursor.getInt(i++);
		return notam;
	}

	/**
	 * Get database cursor containing notams for given query.
	 * @param nq Notam query.
	 * @return Cursor or null
	 */
	public Cursor getNotamCursor(final NotamQuery nq)
	{
		// The WHERE part begins with "WHERE " and the ORDER BY part with a leading space, so the
		// trailing space here keeps the parts separate.
		String qs="SELECT * FROM "+NOTAM_TABNAME+" ";
		qs=qs+addWhereToNotamCursor(nq);
		qs=qs+addOrderByToNotamCursor(nq);
		try
		{
			// The caller owns the returned cursor and must close it; null means the query failed.
			Cursor cursor=db.rawQuery(qs, null);
			return cursor;
		}
		catch(Exception e)
		{
		}
		return null;
	}

	/**
	 * Insert or update notam into database.
	 * @param notam Notam
	 * @return True on success, false on failure (modification in database).
	 */
	public boolean insertOrUpdateNotam(Notam notam)
	{
		ContentValues cv=getNotamContentValues(notam);
		try
		{
			// Existing notams are overwritten only when validateForUpdate allows it; otherwise the
			// stored row is kept and the call still reports success.
			if(isNotamInDatabase(notam))	// Already in database
			{
				// Check if it readyForUpdate, and if not, return true but do not change the notam
				if(notam.validateForUpdate())
				{
					// Update matches the key exactly here, while the existence check above ignores
					// case, so a key differing only in case updates no row yet still returns true.
					db.update(NOTAM_TABNAME, cv, "(" + NOTAM_KEY + " = ?)", new String[]{notam.key});
				}
				else return true;
			}
			else							// Not in database
			{
				// Check if it is insertable
				if(db.insertOrThrow(NOTAM_TABNAME, null, cv)<0) return false;
			}
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Open database from Cold storage.
	 * @param check Should we check and possibly fix necessary fields in the database?
	 * @return True on success, false on failure.
	 */
	public boolean open(boolean check)
	{
		// Just in case it doesn't exists
		(new File(DataLocation.getDatabaseDirectory())).mkdirs();
		try
		{
			// Creates the file if needed; the directory is made beforehand because opening does
			// not create missing parent directories.
			db=SQLiteDatabase.openDatabase(DataLocation.getNotamDatabaseFileName(),null,
					SQLiteDatabase.OPEN_READWRITE+SQLiteDatabase.CREATE_IF_NECESSARY);
			openedNum++;
		}
		catch(SQLiteException e)
		{
			db=null;
			return false;
		}
		if(check)
		{
			// Only with check set is the table created, so the first open of a new file must pass
			// true.
			return checkVersion();
		}
		return true;
	}

	/**
	 * Open database from Cold storage in read-only mode.
	 * @return True on success, false on failure.
	 */
	public boolean openForReadOnly()
	{
		// Just in case it doesn't exists
		(new File(DataLocation.getDatabaseDirectory())).mkdirs();
		try
		{
			// Read-only opening does not create the file or the table, so it fails or finds no
			// table until a read-write open with check has run.
			db=SQLiteDatabase.openDatabase(DataLocation.getNotamDatabaseFileName(),null,
					SQLiteDatabase.OPEN_READONLY);
			openedNum++;
		}
		catch(SQLiteException e)
		{
			db=null;
			return false;
		}
		return true;
	}


	/**
	 * Remove all Notams from database.
	 * @return boolean
	 */
	public boolean removeAllNotams()
	{
		try
		{
			db.delete(NOTAM_TABNAME, null, null);
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}


	/**
	 * Remove all out of dated Notams from database.
	 * @param olderThanDays remove 'olderThanDays' notams
	 * @return boolean
	 */
	public boolean removeOutOfDatedNotams(final int olderThanDays)
	{
		try
		{
			// Cutoff is now minus whole days in milliseconds, e.g. 2 days gives now − 172800000;
			// the long literal keeps the product from overflowing int.
			long older=Tools.getNowMilis()-(olderThanDays*86400000L);
			// Deletes notams whose end date is before the cutoff; a row left at end date 0 is
			// always older than any positive cutoff and is removed.
			db.delete(NOTAM_TABNAME, "("+NOTAM_END_DATE+" < ?)", new String[]{""+older});
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}
}
