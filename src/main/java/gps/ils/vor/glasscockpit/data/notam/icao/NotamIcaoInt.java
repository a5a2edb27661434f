/*
 * Downloads NOTAMs from the ICAO data service and stores them in the local NOTAM database. Static
 * settings (API key, server address and default source type) start at built-in defaults and are
 * replaced from SharedPreferences by loadPreferences. downloadNotamsToDatabase splits the query's
 * codes into batches of up to MAX_CODES_ON_REQUEST and makes two requests per batch, stored then
 * real-time. Each response is parsed by Gson into NotamIcaoIntJson records, tagged, and written
 * through NotamDatabaseIcaoInt, and a toast shows the running counts. Any step whose Result code
 * is 2 stops the loop, and that Result is returned.
 */
package gps.ils.vor.glasscockpit.data.notam.icao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.HttpUtils;
import gps.ils.vor.glasscockpit.tools.Result;

/************************************************************
NotamIcaoInt is used to provide the NOTAM data downloaded 
thru the ICAO data services: https://www.icao.int/safety/iStars/Pages/API-Data-Service.aspx
************************************************************/
public class NotamIcaoInt 
{
    //Static data - settings
    public static final int STORED = 1;
    public static final int REAL_TIME = 0;   
 
    /**
     * Default source type read from preferences and returned by getdefaultType; inside
     * downloadNotams the parameter of the same name shadows it.
     */
    private static int type = STORED;  
    /**
     * Empty until loadPreferences runs; it is inserted unencoded into every request URL built by
     * getRequest.
     */
    private static String apiKey = "";
    private static final String TYPE_KEY = "NotamIcaoInt.type";
    /**
     * Batch size for the locations parameter, so 23 codes lead to 3 batches and 6 HTTP requests.
     */
    private static final int MAX_CODES_ON_REQUEST = 10;   

    /*********************************************************************************************
    Check if the API key for downloading is set up
    */    
    public static boolean isSetupOk()
    {
        if(apiKey.isEmpty())
        return false;
        
        // A key shorter than 10 characters counts as not set up, so the preference default "1"
        // used by loadPreferences is reported as missing.
        if(apiKey.length() < 10)
        return false;
             
        return true;
    }
    
    /*****************************************************************************
    Fill the default NOTAM source type from Shared preferences; if does not exist
    or it is not correct, the default is used.
    */
    public static void loadPreferences(SharedPreferences shPref)
    {
        apiKey = shPref.getString("icao_int_ApiKey", "1");   
        serverUrl = shPref.getString(SERVER_URL_KEY, ICAO_SERVER_URL);
        try
        {
            // The type is kept as a string, matching saveDefaultType; a non-numeric stored value
            // falls back to STORED below.
            type = Integer.valueOf(shPref.getString(TYPE_KEY, "" + STORED));  
        }
        catch(NumberFormatException e)
        {
            type = STORED;
        }
    }    
    
    /*****************************************************************************
    Save default NOTAM source type to shared preferences    
    */
    public static void saveDefaultType(SharedPreferences.Editor ed, int type)
    {
        // Only puts the value; the caller must commit or apply the editor.
        ed.putString(TYPE_KEY, "" + type);
    }

    /*****************************************************************************
    Return the default type
    */
    public static final int getdefaultType()
    {
        return type;
    }

    /*****************************************************************************
    Download NOTAMS to database, both stored and real-time.
    */    
    public static Result downloadNotamsToDatabase(final Context context, NotamQuery query)
    {        
        // Null means the query holds no codes at all, and that is reported as an internal error.
        String[] allCodesStrings = query.getCommaSepartedCodesStrings(MAX_CODES_ON_REQUEST);
        if(allCodesStrings == null)
        return new Result(2, context.getString(R.string.error_Internal));   
        
        int numStored = 0;
        int numReal = 0;

        //Perform the query on individual codes - MAX_CODES_ON_REQUEST codes per query.
        for(int j=0; j<allCodesStrings.length; j++)
        {            
            // Mutates the caller's query because getRequest picks the endpoint from
            // query.getType(), so this must come before downloadNotams; after the loop the query
            // is left at REAL_TIME.
            query.setSourceAndType(0, STORED);            
            Result storedRes = downloadNotams(context, query, allCodesStrings[j], 0, STORED);
            if(storedRes.getCode() == 2)
            return storedRes;
            // On success downloadNotams puts the parsed array into the Result data, so the cast
            // holds.
            NotamIcaoIntJson[] iStored = (NotamIcaoIntJson[]) storedRes.getData();
            numStored += iStored.length;
                        
            //Save to database          
            Result storedSaveRes = saveNotamArrToDatabase(context, (NotamIcaoIntJson[]) iStored);
            if(storedSaveRes.getCode() == 2)
            return storedSaveRes; 
            
            query.setSourceAndType(0, REAL_TIME);
            Result realRes = downloadNotams(context, query, allCodesStrings[j], 0, REAL_TIME);      
            if(realRes.getCode() == 2)
            return realRes;
            NotamIcaoIntJson[] iReal = (NotamIcaoIntJson[]) realRes.getData();
            numReal += iReal.length;

            //Save to database
            Result realSaveRes = saveNotamArrToDatabase(context, (NotamIcaoIntJson[]) iReal);
            if(realSaveRes.getCode() == 2)
            return realSaveRes;
            
            // The anonymous Runnable can only capture effectively final locals. The counts are
            // cumulative, so with batches of 4+1 and 2+0 records the second toast shows 6 stored
            // and 1 real-time.
            final int numStoredFinal = numStored;
            final int numRealFinal = numReal;
            ((Activity) context).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        String data = String.format(context.getString(R.string.NotamQueryCreator_IcaoIntDownloaded), numStoredFinal, numRealFinal);
                        InfoDialogManager.showToast(Toast.LENGTH_LONG, context, data);
                    }
                    catch(Exception e)
                    {
                        // A failure to show the toast is only logged and does not affect the
                        // download result.
                        e.printStackTrace();
                    }
                }
            });
            
        }
                
        // Returns OK even when every batch yielded zero NOTAMs.
        return new Result(Result.OK, "");
    }
 
    /*****************************************************************************
    Save NOTAM data loaded to JSON to database
    */
    private static Result saveNotamArrToDatabase(Context context, NotamIcaoIntJson[] arr)
    {
        // The database is opened once per array and closed on both the error and success paths.
        NotamDatabaseIcaoInt ndii = new NotamDatabaseIcaoInt();
        boolean ok = ndii.open(true);
        if(!ok)
        return new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError));
        
        for(int i=0; i<arr.length; i++)
        {
            // Each JSON record is converted to a Notam; on the first failed write, earlier records
            // from the same array stay stored.
            ok = ndii.insertOrUpdateNotam(new Notam(arr[i]));
            if(!ok)
            {
                ndii.close();
                return new Result(2, context.getString(R.string.dialogs_DatabaseWriteError));            
            }
        }
        ndii.close();
        
        return new Result(Result.OK, "");
    }
    
    /**
     * The source and type arguments only tag the parsed records; the endpoint is chosen from the
     * query's own type.
     */
    private static Result downloadNotams(Context context, NotamQuery query, String commaSeparatedList, int source, int type)
    {
        String req = getRequest(context, query, commaSeparatedList);          

        String result = HttpUtils.httpsGet(req);
        // A null or empty response is treated as a download error.
        if(result == null || result.isEmpty())
        return new Result(2, context.getString(R.string.error_Downloading));
        
        NotamIcaoIntJson[] arr;
        
        try
        {
            Gson g = new Gson();
            // Gson expects a top-level JSON array; a JSON object or malformed text throws and is
            // reported as an internal error, and a literal null gives the null check below.
            arr = g.fromJson(result, NotamIcaoIntJson[].class);          

            if(arr == null)
            return new Result(2, context.getString(R.string.error_Internal));

            // Set source and type
            for(int i=0; i<arr.length; i++)
            {
                arr[i].FIFsource = source;
                arr[i].FIFsourcetype = type;
            }
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            return new Result(2, context.getString(R.string.error_Internal)); 
        }

        return new Result(Result.OK, "", arr);
    }

    /********************************************************************************************
    Create the request according to type
    */
    private static String getRequest(Context context, NotamQuery query, String commaSeparatedList)
    {
        // Only REAL_TIME selects the real-time endpoint; STORED, the initial -1 or any other value
        // uses the stored-list endpoint.
        if(query.getType() == REAL_TIME)
        return String.format("%s/dataservices/api/notams-realtime-list?api_key=%s&format=json&criticality=&locations=%s", serverUrl, apiKey, commaSeparatedList);
        else
        return String.format("%s/dataservices/api/notams-list?api_key=%s&format=json&type=&Qcode=&locations=%s&qstring=&states=&ICAOonly=", serverUrl, apiKey, commaSeparatedList);
    }

    /** Address of the ICAO data service (setting; a test points it at 127.0.0.1). IcaoNotamApi reads the same key. */
    public static final String SERVER_URL_KEY = "NotamIcaoInt.serverUrl";
    public static final String ICAO_SERVER_URL = "https://applications.icao.int";
    /**
     * Used by getRequest until loadPreferences replaces it.
     */
    private static String serverUrl = ICAO_SERVER_URL;
    /** Where a user registers for the API key (the data services page named at the top of this class). */
    public static final String REGISTRATION_PAGE_URL = "https://www.icao.int/safety/iStars/Pages/API-Data-Service.aspx";
}
