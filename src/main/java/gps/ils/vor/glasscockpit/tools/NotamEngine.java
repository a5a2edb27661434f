/*
 * Sends NOTAM downloads to a provider chosen by the query's source; the only one handled is
 * ICAO_INT, which goes to NotamIcaoInt. The chosen source and the auto-delete flag are static
 * fields shared by every instance. They keep their defaults until loadPreferences reads
 * SharedPreferences. saveDefaultSourceAndType commits a source and type together, then reloads the
 * settings of this class and of NotamIcaoInt. FIR codes can be stripped from a query's airspace
 * list through FIFDatabase before any request is built.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.InfoEngine;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.NotamQuery;

public class NotamEngine
{
    public static final int ICAO_INT=0;
    private static final String SOURCE_KEY="NotamEngine.source";
    /**
     * This starts at 0, the same value as ICAO_INT, so the ICAO_INT path is the default before
     * preferences load.
     */
    private static int source;
    private static boolean deleteOtOfDated=true;

    public static final int NO_SOURCE=-1;
    public static final int OUT_OF_DATE_DAYS=1;
    private NotamIcaoInt icaoInt = null;

    public NotamEngine()
    {
        icaoInt = new NotamIcaoInt();
    }


    /**
     * If the query names any source other than ICAO_INT, no provider runs and result stays null.
     * The method then returns code 2 with a "source not found" message.
     */
    public static Result downloadNotamsToDatabase(Context context, NotamQuery query)
    {
        Result result=null;

        // FIR codes are removed before the provider splits the query's codes into request strings.
        // This way they never reach a request.
        if(query.removeFIRs)removeFIRs(query);

        if(query.getSource()==ICAO_INT)
            result=NotamIcaoInt.downloadNotamsToDatabase(context,query);
        if(result==null)
            return new Result(2,context.getString(R.string.NotamQueryCreator_SourceNotFound));
        if(result.getCode()==2)
            return result;
        return result;
    }


    public static final int getDefaultSource() { return source; }



    /**
     * Returns NO_SOURCE (-1) unless the saved source is ICAO_INT.
     */
    public static final int getdefaultType()
    {
        if(source!=ICAO_INT)return NO_SOURCE;
        return NotamIcaoInt.getdefaultType();
    }


    public static boolean isPossibleDeleteOtOfDated(){return deleteOtOfDated;};
    public static boolean isSetupOk()
    {
        if(source!=ICAO_INT)return false;
        return NotamIcaoInt.isSetupOk();
    }


    /**
     * This runs the same check as isSetupOk(), but on failure it also shows a toast saying setup
     * is unfinished.
     */
    public static boolean isSetupOk(Context context)
    {
        if(isSetupOk())return true;
        InfoEngine.Toast(context,context.getString(R.string.NotamQueryCreator_SetupNotFinished),1);
        return false;
    }


    public static void loadPreferences(SharedPreferences prefs)
    {
        try
        {
            // The source is saved as a string. A saved value that is not a number falls back to 0,
            // which is ICAO_INT.
            source=Integer.valueOf(prefs.getString(SOURCE_KEY,"0"));
        }
        catch(NumberFormatException e)
        {
            source=0;
        }
        deleteOtOfDated=prefs.getBoolean("notamAutoDelete",true);
        NotamIcaoInt.loadPreferences(prefs);
    }


    /**
     * Returns false only when the FIR database can't be opened, and then the query is left
     * unchanged. Example: for ["X","Y"] where X is a FIR, X is removed and n drops to -1. The
     * loop's n++ then checks index 0, which now holds Y.
     */
    public static boolean removeFIRs(NotamQuery query)
    {
        FIFDatabase fifd;

        fifd = new FIFDatabase();
        if (fifd.OpenForReadOnly())
        {
            // The loop reads the list's size on every pass while codes may be removed from it, so
            // the index is stepped back after each removal to check the entry that moves up.
            for (int n = 0; n < query.airspaceArr.size(); n++)
            {
                String code = query.airspaceArr.get(n);
                if (fifd.isFIR(code) && query.removeAirspaceCode(code)) n--;
            }
            fifd.Close();
        }
        else return false;
        return true;
    }


    /**
     * Both values go into one editor, with the type written through NotamIcaoInt's key. commit()
     * stores them before loadPreferences refreshes the static fields.
     */
    public static void saveDefaultSourceAndType(SharedPreferences prefs,int src,int typ)
    {
        SharedPreferences.Editor editor=prefs.edit();
        editor.putString(SOURCE_KEY,""+src);
        NotamIcaoInt.saveDefaultType(editor,typ);
        editor.commit();
        loadPreferences(prefs);
    }
}
