/*
 * Names the spreadsheet template used for route export and its type, and saves both to the default
 * shared preferences.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.tools.ListUtils;

public class FlightLogTemplate
{
public static final int TYPE_UNDEFINED = 0;
public static final int TYPE_ASSETS = 1;
public static final int TYPE_DATA = 2;

public String mFileName = "";
public int mType = TYPE_UNDEFINED;
    
    public FlightLogTemplate()
      {
      }

    public final String getExportFileName()
      {String s = mFileName.toLowerCase();
       // Only names whose lowercase form ends in .xls go through ListUtils.cut; e.g. "Log.XLS"
       // qualifies, while "log.xlsx" is returned unchanged.
       if (s.endsWith (".xls"))
          return ListUtils.cut (mFileName, 4, 0);
        else
        return mFileName;
    }


    public final void saveTemplate (Context context)
      {SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences (context).edit();
        ed.putString ("RouteXLSExport_templateName", mFileName);
        ed.putInt ("RouteXLSExport_templateType", mType);
        // commit writes synchronously and returns only after the write, unlike apply.
        ed.commit();
    }


}
