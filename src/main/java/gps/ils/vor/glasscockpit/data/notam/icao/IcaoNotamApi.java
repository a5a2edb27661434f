/*
 * Downloads NOTAMs from the ICAO API and writes them to the local NOTAM database. loadSettings
 * fills the static API key, server URL and type from SharedPreferences. It must run before fetch,
 * because fetch builds its URL from serverUrl and apiKey, and the key is empty until then. fetch
 * picks the real-time or stored endpoint from the filter's type, posts the request, parses the
 * JSON array with Gson and tags each entry with the caller's source. saveNotams then turns each
 * entry into a Notam and saves it through NotamDatabase. Both methods report through
 * OperationResult instead of throwing.
 */
package gps.ils.vor.glasscockpit.data.notam.icao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.HttpHelper;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import gps.ils.vor.glasscockpit.tools.StringUtils;

/*
  ICAO NOTAM API
*/

public class IcaoNotamApi
{

    // Types
    public static final int REAL_TIME = 0;
    /**
     * STORED is the initial value of type and the fallback when the saved type string is not a
     * number.
     */
    public static final int STORED    = 1;

    // Max locations in request
    private static final int MAX_CODES_ON_REQUEST = 10;

    /**
     * Empty until loadSettings runs; after that it is "1" if no key was saved, and hasApiKey
     * reports false in both cases.
     */
    private static String apiKey  = "";
    private static String serverUrl = NotamIcaoInt.ICAO_SERVER_URL;
    private static int    type    = STORED;
    /**
     * The type is stored as a string preference under this key and parsed in loadSettings.
     */
    private static final String TYPE_KEY  = "NotamIcaoInt.type";

    //----------------------------------------------------------------------
    // Return true if API key is specified

    public static boolean hasApiKey()
    {
        // Only a key of 10 or more characters counts, so the "1" default from loadSettings (length
        // 1) gives false.
        if (apiKey.isEmpty()) { return false; }
        return apiKey.length() >= 10;
    }

    //----------------------------------------------------------------------
    // Get current NOTAM type

    public static final int getType()
    {
        return type;
    }

    //----------------------------------------------------------------------
    // Load settings

    public static void loadSettings (SharedPreferences prefs)
    {
        // Missing preferences fall back to "1" for the key and the built-in ICAO server URL.
        apiKey  = prefs.getString("icao_int_ApiKey",   "1");
        serverUrl = prefs.getString(NotamIcaoInt.SERVER_URL_KEY, NotamIcaoInt.ICAO_SERVER_URL);
        try
        {
            // For example, "0" gives REAL_TIME and "1" gives STORED; a non-numeric string such as
            // "x" throws and falls back to STORED. Other numbers such as "5" are kept as they are.
            type = Integer.valueOf (prefs.getString(TYPE_KEY,   "1"));
        }
        catch (NumberFormatException e) { type = STORED; }
    }

    //----------------------------------------------------------------------
    // Save given NOTAMs into the database. Returns result code and
    // error string

    public static OperationResult saveNotams (Context context,
                                              IcaoNotamEntry notams[])
    {

        // Open database

        NotamDatabase database = new NotamDatabase();
        // If opening fails, the method returns before any entry is read, so no database handle is
        // left open.
        if (!database.open())
        {
            return new OperationResult(context.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
        }

        // Save notams

        for (int i=0; i<notams.length; i++)
        {
            // Each entry is mapped and saved in turn. The first failing save stops the loop, and
            // entries already saved are not removed.
            IcaoNotamEntry entry = notams[i];
            Notam notam = new Notam();
            notam.source        = entry.FIFsource;
            notam.sourceType    = entry.FIFsourcetype;
            // The key is joined from id, "-" and location, the same form that Notam.createKey
            // builds. The database allows only one row per key, compared ignoring case.
            notam.key           = StringUtils.concat(entry.id, "-", entry.location);
            notam.id            = entry.id;
            notam.location      = entry.location;
            // Only "airport", in any case, gives TYPE_AIRPORT; any other value, including "",
            // gives TYPE_AIRSPACE.
            notam.notamType     = entry.type.equalsIgnoreCase("airport") ?
                    Notam.TYPE_AIRPORT : Notam.TYPE_AIRSPACE;
            // Only "false", in any case, marks the NOTAM as non-ICAO, so an empty value counts as
            // ICAO.
            notam.isICAO        = entry.isICAO.equalsIgnoreCase("false") ? Notam.NON_ICAO : Notam.ICAO;
            notam.countryCode  = "";
            // A four-character location such as "ABCD" gives the country code "AB"; any other
            // length leaves it "".
            if (notam.location.length() == 4)
            {
                notam.countryCode = entry.location.substring(0, 2);
            }
            notam.stateCode     = entry.StateCode;
            notam.stateName     = entry.StateName;
            notam.Qcode         = entry.Qcode;
            notam.Qcode12       = entry.entity;
            notam.Qcode34       = entry.status;
            notam.QsubArea1     = entry.SubArea;
            notam.Qsubject12    = entry.Subject;
            notam.QCondition3   = entry.Condition;
            notam.Qmodifier34   = entry.Modifier;
            notam.Qarea         = entry.Area;
            // The download time is recorded in UTC milliseconds, separate from the NOTAM's own
            // dates.
            notam.timeStamp     = AppUtils.getUtcNowMillis();
            // A missing or unparseable date becomes 0. NotamDatabase.save then refuses to update
            // an existing row with such a record but still inserts it under a new key.
            notam.startDate     = Notam.parseDateMillis(0, entry.startdate);
            notam.endDate       = Notam.parseDateMillis(0, entry.enddate);
            notam.created       = Notam.parseDateMillis(0, entry.Created);
            notam.message       = entry.message;
            notam.all           = entry.all;
            notam.criticality   = entry.criticality;

            // Update database

            if (!database.save(notam))
            {
                // The database is closed before the error is returned, so every exit after a
                // successful open closes it.
                database.close();
                return new OperationResult(context.getString(R.string.dialogs_DatabaseWriteError), OperationResult.ERROR);
            }
        }

        database.close();
        return new OperationResult("", OperationResult.OK);
    }

    //----------------------------------------------------------------------
    // Fetch NOTAMs
    // locations: location codes as a single string
    // source: source type stored with every downloaded NOTAM

    public static OperationResult fetch (Context context,
                                         NotamFilter filter,
                                         String locations,
                                         int source)
    {
        // Make URL

        String url;
        // The endpoint follows the type in the filter passed in, not the static type loaded from
        // preferences. The stored endpoint sends its other query parameters empty.
        if (filter.getType() == REAL_TIME)
        {
            url = serverUrl + "/dataservices/api/notams-realtime-list?api_key=" +
                    apiKey + "&format=json&criticality=&locations=" + locations;
        }
        else
        {
            url = serverUrl + "/dataservices/api/notams-list?api_key=" +
                    apiKey + "&format=json&type=&Qcode=&locations=" + locations + "&qstring=&states=&ICAOonly=";
        }

        // Download

        String json = HttpHelper.postForResponse(url);
        // A null or empty response is treated as a download failure, before Gson sees it.
        if ((json == null) || (json.isEmpty()))
        {
            return new OperationResult(context.getString(R.string.error_Downloading), OperationResult.ERROR);
        }

        // Parse JSON

        try
        {
            Gson gson = new Gson();
            // Gson fills each element through IcaoNotamEntry's no-argument constructor, so fields
            // absent from the JSON keep their "" or -1 defaults.
            IcaoNotamEntry notams[] = (IcaoNotamEntry[]) gson.fromJson (json, IcaoNotamEntry[].class);

            // Gson returns null for a JSON null body, which is reported as an internal error
            // instead of an empty result.
            if (notams == null)
            {
                return new OperationResult(context.getString(R.string.error_Internal), OperationResult.ERROR);
            }

            // Assign source

            for (int i=0; i<notams.length; i++)
            {
                // Every downloaded entry gets source 0 and the caller's source type; saveNotams
                // copies both into the database row.
                notams[i].FIFsource = 0;
                notams[i].FIFsourcetype = source;
            }

            // Response

            return new OperationResult (OperationResult.OK, "", notams);

        }
        catch (Exception e)
        {
            // Malformed JSON or any other parsing exception ends up here and is reported as an
            // internal error.
            e.printStackTrace();
            return new OperationResult(context.getString(R.string.error_Internal), OperationResult.ERROR);
        }

    }

}
