/*
 * Routes NOTAM operations to one of two sources, ICAO international or FAA, chosen by a static
 * source code. loadPreferences refreshes that code and the auto-delete flag and passes the
 * preferences on to each source helper; saveDefaultSourceAndType writes new values and then
 * reloads them. openNotamQueryActivity checks the licence, builds a query for the current source,
 * serializes it to JSON as an Intent extra and starts the query screen for a result. The ICAO
 * download path can first drop FIR codes from the query by looking each one up in the navigation
 * database. Apart from the ICAO helper each instance creates, all state is held in static fields
 * shared across the process.
 */
package gps.ils.vor.glasscockpit.data.notam;

import android.widget.Toast;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.notam_Icao.NotamQueryCreator;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaQueryActivity;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamIcaoInt;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamQuery;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.LicenceManager;
import gps.ils.vor.glasscockpit.tools.Result;

public class NotamEngine {
    public final static int NO_SOURCE = -1;
    public final static int ICAO_INT = 0;
    public final static int FAA     = 1;

    /**
     * Static, so every caller sees one value. It stays FAA until loadPreferences reads a stored
     * one.
     */
    private static int source = FAA;

    public final static String SOURCE_KEY = "NotamEngine.source";


    public final static int     OUT_OF_DATE_DAYS        = 1;
    /**
     * Static default true, replaced by the "notamAutoDelete" setting in loadPreferences and
     * returned by isPossibleDeleteOtOfDated.
     */
    private static boolean      deleteOtOfDated = true;
    private NotamIcaoInt               icaoInt                 = null;

    public NotamEngine(){
        icaoInt = new NotamIcaoInt();
    }

    /**
     * Only the ICAO_INT source supplies a default type. FAA and any other code return NO_SOURCE.
     */
    public static final int getDefaultType(){
        switch(source){
            case ICAO_INT:
                return NotamIcaoInt.getdefaultType();

            default:
                return NO_SOURCE;
        }
    }

    public static final int getSource(){return source;}

    /**
     * Only ICAO_INT defers to its helper. For FAA or any other code the result is false.
     */
    public static boolean isSetupOk(){
        switch (source){
            case ICAO_INT:
                return NotamIcaoInt.isSetupOk();
            default:
                return false;
        }
    }

    /**
     * Same check as above, but a failed check also shows a long toast before false is returned.
     */
    public static boolean isSetupOk(Context context){
        if(isSetupOk() == true){
            return true;
        }
        else{
            InfoDialogManager.showToast(Toast.LENGTH_LONG, context, context.getString(R.string.NotamQueryCreator_SetupNotFinished));
            return false;
        }
    }

    public static void loadPreferences(SharedPreferences aPref){
        try {
            // The source is stored as a string. For example, "1" gives FAA and "abc" falls back to
            // FAA through the catch. A numeric code other than 0 or 1 is kept as it is.
            source = Integer.valueOf(aPref.getString(SOURCE_KEY, "" + FAA));
        }
        catch (NumberFormatException e){
            source=FAA;
        }
        deleteOtOfDated= aPref.getBoolean("notamAutoDelete",true);
        NotamIcaoInt.loadPreferences(aPref);
        gps.ils.vor.glasscockpit.data.notam.icao.IcaoNotamApi.loadSettings(aPref);   // the client of the NOTAM list screens
        NotamFaaHelper.loadPreferences(aPref);
    }

    /**
     * removeFIRs changes the caller's query before the download. A null result from the helper
     * becomes a Result with code 2 and a source-not-found message.
     */
    public static Result downloadIcaoNotamsToDatabase(Context aContext, NotamQuery aQuery){
        if (aQuery.removeFIRs == true){
            removeFIRs(aQuery);
        }

        Result result = NotamIcaoInt.downloadNotamsToDatabase(aContext,aQuery);
        if (result == null){
            result = new Result(Integer.valueOf(2), aContext.getString(R.string.NotamQueryCreator_SourceNotFound));
        }
        return result;
    }

    /**
     * commit writes synchronously, and the reload that follows makes the static source and the
     * helper settings match what was just saved.
     */
    public static void saveDefaultSourceAndType(SharedPreferences aPref, int aSource, int aType){
        SharedPreferences.Editor editor = aPref.edit();

        editor.putString(SOURCE_KEY,""+aSource);
        NotamIcaoInt.saveDefaultType(editor, aType );

        editor.commit();

        NotamEngine.loadPreferences(aPref);
    }

    /**
     * Returns false only when the licence check fails. A source code that matches neither case
     * still returns true without opening a screen.
     */
    public static boolean openNotamQueryActivity(Activity aParentActivity, Context aContext, String aIcao, String aSLat, String aSLon,  int aResultCode ) {
        if(LicenceManager.isNewFeaturesOk() == true) {
            int source = NotamEngine.getSource();
            switch (source) {
                case NotamEngine.ICAO_INT:
                    openNotamQueryActivityIcaoInt(aParentActivity, aContext, aIcao, aResultCode);
                    break;
                case NotamEngine.FAA:
                    openNotamQueryActivityFaa(aParentActivity, aContext, aIcao, aSLat, aSLon, aResultCode);
                    break;
            }
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * The query gets its dates set and the ICAO code added to every section, and it reaches the
     * screen as JSON under "NotamQueryCreator.queryKey".
     */
    private static void openNotamQueryActivityIcaoInt(Activity aParentActivity, Context aContext, String aIcao, int aResultCode) {
        Intent intent = new Intent(aContext, NotamQueryCreator.class);
        NotamQuery query = new NotamQuery();

        query.setDates();
        query.addCodeToAll(aIcao);

        String json= NotamQuery.toJson(query);
        intent.putExtra("NotamQueryCreator.queryKey",json);

        aParentActivity.startActivityForResult(intent, aResultCode);
    }

    /**
     * aSLat and aSLon must parse as floats, or Float.valueOf throws NumberFormatException. The
     * search radius and route strip width come from the context's stored settings.
     */
    private static void openNotamQueryActivityFaa(Activity aParentActivity, Context aContext, String aACICAO, String aSLat, String aSLon, int aResultCode) {
        float lat=Float.valueOf(aSLat);
        float lon=Float.valueOf(aSLon);

        gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery query = new gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery();

        query.icao = aACICAO;
        query.latitude=lat;
        query.longitude=lon;

        query.loadRadius(aContext);
        query.loadRouteStripWidth(aContext);

        Intent intent = new Intent(aContext, NotamFaaQueryActivity.class);

        String json= gps.ils.vor.glasscockpit.data.notam.faa.NotamQuery.toJson(query);
        intent.putExtra("NotamFaaQueryActivity.queryKey",json);

        aParentActivity.startActivityForResult(intent, aResultCode);
    }

    /**
     * Returns false, leaving the query untouched, when the database cannot be opened. Example: for
     * ["A","B"] with A a FIR, A is removed at i = 0, and i drops to -1 and then increments back to
     * 0, so B is checked next.
     */
    public static boolean removeFIRs(NotamQuery aQuery){
        NavDatabase database = new NavDatabase();
        if(database.openReadOnly()) {
            String airspaceCode;
            // Removing a code inside this index loop shifts the later entries down, so the index
            // is stepped back after each removal to check the entry that moves into its place.
            for(int i=0 ; i<aQuery.airspaceArr.size() ; i++){
                airspaceCode = aQuery.airspaceArr.get(i);
                if(database.isFirIdent(airspaceCode)){
                    aQuery.removeAirspaceCode(airspaceCode);
                    i--;
                }
            }
            database.close();
            return true;
        }
        return false;
    }

    /**
     * Reports the value from the most recent loadPreferences, or true if it has not run.
     */
    public static boolean isPossibleDeleteOtOfDated(){
        return deleteOtOfDated;
    }
}
