package gps.ils.vor.glasscockpit.data.notam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.HttpUtils;
import gps.ils.vor.glasscockpit.tools.Result;

/*! \class NotamIcaoInt
 * \brief This is Notam ICAO International downloader.
 * \ingroup dlgs
 *
 */
public class NotamIcaoInt
{
    static private String apiKey="";            //!< Current key for accessing ICAO international API.
    // Number of locations codes we ask for in one request. They are separate with ','
    static private final int MAX_CODES_ON_REQUEST=10;
    static private int type=NotamIcaoInt.STORED;                  //!< Type: 0 for real time, 1 for stored notams

    public final static int REAL_TIME=0;
    public final static int STORED=1;
    static private final String TYPE_KEY="NotamIcaoInt.type";


    /**
     * Download one page of notams from https://applications.icao.int/.
     * @param context Context
     * @param nq NotamQuery
     * @param codes List of Notam codes, separate with ,
     * @param source Source from FIFSources
     * @param sourceType source FIFSourceTypes
     * @return Something like (2, "errormsg") on failure, or {0,""}, NotamIcaoIntJson[] on success, where NotamIcaoIntJson[] is array of notams
     */
    static private Result downloadNotams(final Context context, final NotamQuery nq,
                                                final String codes, final int source, final int sourceType)
    {

        String address=getRequest(context, nq, codes);
        String page=HttpUtils.httpsGet(address);
        if((page==null)||(page.isEmpty()))
        {
            // Code 2 marks failure throughout this class; callers test only for 2.
            return(new Result(2, context.getString(R.string.error_Downloading)));
        }
        try
        {
            NotamIcaoIntJson ns[]=(new Gson()).fromJson(page, NotamIcaoIntJson[].class);
            // Gson returns null for an empty or "null" response body, which is treated as an
            // internal error rather than an empty list.
            if(ns==null) return(new Result(2, context.getString(R.string.error_Internal)));
            int siz=ns.length;
            for(int i=0;i<siz;i++)
            {
                // Records where each notam came from, since the JSON itself carries no source
                // fields.
                ns[i].FIFsource=source;
                ns[i].FIFsourcetype=sourceType;
            }
            return(new Result(0, "", ns));
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return(new Result(2, context.getString(R.string.error_Internal)));
        }
    }

    /**
     * Get notam request.
     * @param context Context
     * @param nq notam query contain query parameters
     * @param codes List of Notam codes, separate with ,
     * @return String
     */
    static private String getRequest(final Context context, final NotamQuery nq, final String codes)
    {
        if(nq.getType()==REAL_TIME)
        {
            return String.format("https://applications.icao.int/dataservices/api/notams-realtime-list?"
                    + "api_key=%s&format=json&criticality=&locations=%s", apiKey, codes);
        }
        else    // STORED notams
        {
            return String.format("https://applications.icao.int/dataservices/api/notams-list?"
                    + "api_key=%s&format=json&type=&Qcode=&locations=%s&qstring=&states=&ICAOonly=", apiKey, codes);
        }
    }

    /**
     * Get default type.
     * @return Default type
     */
    static public final int getdefaultType() { return(type); }

    /**
     * Is ICAO International Setup OK?
     * @return True if it is.
     */
    static public boolean isSetupOk()
    {
        // An empty key or one shorter than 10 characters counts as not set up.
        if(apiKey.isEmpty()) return(false);
        return(apiKey.length()>=10);
    }

    /**
     * Load ICAO International preferences.
     * @param prefs Shared preferences.
     */
    static public void loadPreferences(SharedPreferences prefs)
    {
        // The default of "1" is shorter than 10 characters, so isSetupOk stays false until a key
        // is stored.
        apiKey=prefs.getString("icao_int_ApiKey","1");
        try
        {
            // The type is stored as a string; an unparsable value falls back to STORED.
            type=Integer.valueOf(prefs.getString(TYPE_KEY, ""+STORED));
        }
        catch (NumberFormatException e)
        {
            type=STORED;
        }
    }

    /**
     * Save type.
     * @param editor Preferences editor.
     * @param newType Type to save
     */
    static public void saveDefaultType(SharedPreferences.Editor editor, int newType)
    {
        editor.putString(TYPE_KEY, ""+newType);
    }

    /**
     * Save notams into database.
     * @param context Context
     * @param notamIcaoIntJsons array with Notams
     * @return Result
     */
    static private Result saveNotemArrToDatabase(final Context context, final NotamIcaoIntJson[] notamIcaoIntJsons)
    {
        NotamDatabase db=new NotamDatabase();
        // Opened with check so the table is created on first use; each batch opens and closes its
        // own handle.
        if(!db.open(true))
        {
            return(new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError)));
        }
        int siz=notamIcaoIntJsons.length;
        for(int i=0;i<siz;i++)
        {
            Notam notam=new Notam(notamIcaoIntJsons[i]);
            // Stops at the first failing notam; notams already written stay in the database.
            if(!db.insertOrUpdateNotam(notam))
            {
                db.close();
                return(new Result(2, context.getString(R.string.dialogs_DatabaseWriteError)));
            }
        }
        db.close();
        return(new Result(0, ""));
    }

    /**
     * Download notams and stored then in database.
     * @param context Context
     * @param nq Notams query
     * @return Something like (2, "errormsg") on failure, or (0,"") on success
     */
    static public Result	downloadNotamsToDatabase(final Context context, final NotamQuery nq)
    {
        String allLocationsStrings[]=nq.getCommaSepartedCodesStrings(MAX_CODES_ON_REQUEST);
        if(allLocationsStrings==null) return(new Result(2, context.getString(R.string.error_Internal)));
        int cnt_stored=0;
        int cnt_real_time=0;

        // For each group of location codes, stored notams are fetched and saved first, then
        // real-time ones, so one location can appear from both sources.
        for(int i=0;i<allLocationsStrings.length;i++)
        {
            nq.setSourceAndType(0, STORED);
            Result res=downloadNotams(context, nq, allLocationsStrings[i], 0,
                    STORED);
            // Any failure aborts the remaining groups; earlier groups stay saved.
            if(res.getCode()==2) return(res);
            NotamIcaoIntJson notams[]=(NotamIcaoIntJson[])(res.getData());
            cnt_stored+=notams.length;

            res=saveNotemArrToDatabase(context, notams);
            if(res.getCode()==2) return(res);

            nq.setSourceAndType(0, REAL_TIME);
            res=downloadNotams(context, nq, allLocationsStrings[i], 0,
                    REAL_TIME);
            if(res.getCode()==2) return(res);
            notams=(NotamIcaoIntJson[])(res.getData());
            cnt_real_time+=notams.length;

            res=saveNotemArrToDatabase(context, notams);
            if(res.getCode()==2) return(res);
            final int storedNumFinal=cnt_stored;
            final int realTimeNumFinal=cnt_real_time;
            // The context must be an Activity; runOnUiThread is needed because the toast cannot be
            // shown from this worker thread.
            Activity activity=(Activity)context;
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // The counts are running totals, so each group's toast shows the sum
                        // downloaded so far.
                        String st=String.format(context.getString(R.string.NotamQueryCreator_IcaoIntDownloaded), storedNumFinal, realTimeNumFinal);
                        InfoEngine.toast(context, st, 1);
                    }
                    catch(Exception e) { e.printStackTrace(); }
                }
            });
        }
        return(new Result(0,""));
    }
}
