/*
 * Fetches NOTAMs from a remote web service for a query's location codes and stores them through
 * NotamDatabase. downloadNotamsToDatabase gets the codes in groups of MAX_CODES_ON_REQUEST and
 * asks for the stored list, then the real-time list, for each group. getRequest picks the endpoint
 * from the query's type and HttpUtils.httpGet fetches the JSON. Gson parses it into
 * NotamIcaoIntJson records tagged with source and type, and saveNotemArrToDatabase inserts or
 * updates each one. The API key and the default type are static and come from loadPreferences.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.google.gson.Gson;

import gps.ils.vor.glasscockpit.InfoEngine;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.Notam;
import gps.ils.vor.glasscockpit.data.NotamDatabase;
import gps.ils.vor.glasscockpit.data.NotamIcaoIntJson;
import gps.ils.vor.glasscockpit.data.NotamQuery;
import gps.ils.vor.glasscockpit.util.HttpUtils;


public class NotamIcaoInt
{
    private static final String TYPE_KEY="NotamIcaoInt.type";
    private static String apiKey="";
    /**
     * This is passed to getCommaSepartedCodesStrings as the most codes a single request may carry.
     */
    private static final int MAX_CODES_ON_REQUEST=10;
    public static final int REAL_TIME=0,STORED=1;
    private static int type=STORED;



    public NotamIcaoInt()
    {
    }



    /**
     * Returns code 0 with the parsed array as its data. Code 2 comes back for an empty body
     * (httpGet gives "" on a non-200 reply or an error), a null parse, or any parse exception.
     */
    private static Result downloadNotams(Context context, NotamQuery query,String codesStrings,int fifSource,int fifSourceType)
    {
        String url=getRequest(context,query,codesStrings);
        String json=HttpUtils.httpGet(url);
        if(json==null || json.isEmpty())
            return new Result(2,context.getString(R.string.error_Downloading));
        try
        {
            Gson gson=new Gson();
            // The body must be a top-level JSON array. Any other shape makes Gson throw, which is
            // caught below.
            NotamIcaoIntJson arr[]=gson.fromJson(json,NotamIcaoIntJson[].class);
            if(arr==null)
                return new Result(2,context.getString(R.string.error_Internal));
            // Every record is tagged with the endpoint's source and type, so the Notam built from
            // it keeps which list it came from.
            for(int n=0; n<arr.length; n++)
            {
                arr[n].FIFsource=fifSource;
                arr[n].FIFsourcetype=fifSourceType;
            }
            return new Result(0,"",arr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return new Result(2,context.getString(R.string.error_Internal));
    }


    /**
     * Stops at the first group that fails and returns that error. NOTAMs saved from earlier groups
     * stay in the database. Returns code 0 with no data once every group has succeeded, and also
     * when cs is empty.
     */
    public static Result downloadNotamsToDatabase(Context context,NotamQuery query)
    {
        String cs[]=query.getCommaSepartedCodesStrings(MAX_CODES_ON_REQUEST);
        if(cs==null)
            return new Result(2,context.getString(R.string.error_Internal));
        int downloadedStored=0;
        int downloadedRealTime=0;
        for(int n=0; n<cs.length; n++)
        {
            // getRequest reads query.getType() to choose the endpoint, so the type must be set
            // before each download. The query is left set to REAL_TIME when the method returns.
            query.setSourceAndType(NotamEngine.ICAO_INT,STORED);
            Result mres=downloadNotams(context,query,cs[n], NotamEngine.ICAO_INT,STORED);
            if(mres.getCode()==2)
                return mres;
            NotamIcaoIntJson[] downloaded=(NotamIcaoIntJson[])mres.getData();
            downloadedStored+=downloaded.length;
            Result result=saveNotemArrToDatabase(context,downloaded);
            if(result.getCode()==2)
                return result;
            query.setSourceAndType(NotamEngine.ICAO_INT,REAL_TIME);
            mres=downloadNotams(context,query,cs[n], NotamEngine.ICAO_INT,REAL_TIME);
            if(mres.getCode()==2)
                return mres;
            downloaded=(NotamIcaoIntJson[])mres.getData();
            downloadedRealTime+=downloaded.length;
            result=saveNotemArrToDatabase(context,downloaded);
            if(result.getCode()==2)
                return result;
            // The Runnable can capture only final values, so the running totals are copied here.
            // Each group posts one toast showing the totals so far.
            final int downloadedStoredNumFinal=downloadedStored;
            final int downloadedRealTimeNumFinal=downloadedRealTime;
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        String strMsg = String.format(context.getString(R.string.NotamQueryCreator_IcaoIntDownloaded),downloadedStoredNumFinal,downloadedRealTimeNumFinal);
                        InfoEngine.Toast(context,strMsg,Toast.LENGTH_LONG);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }});
        }
        return new Result(0,"");
    }



    private static String getRequest(Context context, NotamQuery query, String codesStrings)
    {
        String url;
        // REAL_TIME selects the real-time list endpoint and any other type selects the stored
        // list. codesStrings is inserted as the locations parameter exactly as given.
        if(query.getType()==REAL_TIME)
        {
            url= String.format("https://v4p4sz5ijk.execute-api.us-east-1.amazonaws.com/anbdata/states/notams/notams-realtime-list?api_key=%s&format=json&criticality=&locations=%s",apiKey,codesStrings);
        }
        else
        {
            url= String.format("https://v4p4sz5ijk.execute-api.us-east-1.amazonaws.com/anbdata/states/notams/notams-list?api_key=%s&format=json&type=&Qcode=&locations=%s&qstring=&states=&ICAOonly=",apiKey,codesStrings);
        }
        return url;
    }


    public static final int getdefaultType() { return type; }


    public static boolean isSetupOk()
    {
        // A key must have at least 10 characters to count as set up.
        if(apiKey.isEmpty())return false;
        return apiKey.length()>=10;
    }


    public static void loadPreferences(SharedPreferences prefs)
    {
        // With no saved key, the value "1" is used. isSetupOk rejects it, so setup reads as
        // unfinished until a real key is saved.
        apiKey=prefs.getString("icao_int_ApiKey","1");
        try
        {
            // A type that is not a number falls back to STORED. The default string "1" is STORED
            // as well.
            type=Integer.valueOf(prefs.getString(TYPE_KEY,"1"));
        }
        catch(NumberFormatException e)
        {
            type=STORED;
        }
    }


    /**
     * This only stages the value; the caller commits the editor.
     */
    public static void saveDefaultType(SharedPreferences.Editor editor,int typ)
    {
        editor.putString(TYPE_KEY,""+typ);
    }


    /**
     * Opens the database on each call and closes it on every path after a successful open. Stops
     * at the first failed write, and records written before it remain. An empty array just opens,
     * closes and returns code 0.
     */
    private static Result saveNotemArrToDatabase(Context context, NotamIcaoIntJson[] arr)
    {
        NotamDatabase db = new NotamDatabase();
        if (!db.open(true))
            return new Result(2,context.getString(R.string.dialogs_DatabaseOpeningError));
        for (int n = 0; n < arr.length; n++)
        {
            if (!db.insertOrUpdateNotam(new Notam(arr[n])))
            {
                db.close();
                return new Result(2, context.getString(R.string.dialogs_DatabaseWriteError));
            }
        }
        db.close();
        return new Result(0,"");
    }
}
