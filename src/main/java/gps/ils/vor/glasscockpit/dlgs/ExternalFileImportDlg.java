/*
 * Decides how an external file can be imported and offers the matching import targets. whatOpen
 * first maps a known extension, ignoring case, to a list of import option codes. Failing that, it
 * reads the file text, looks for a marker of a known format, renames the file to carry that
 * extension and returns its list, or returns null. The dialog takes such a list and keeps a
 * listener only on the choice buttons whose code is listed, hiding the rest. A press passes that
 * code to onImport and closes the dialog.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.File;

public class ExternalFileImportDlg extends Dialog implements View.OnClickListener
{
	OnImportListener listener = null;
	
	public interface OnImportListener
	{
		public void onImport(int option);
	}

	/**
	 * A mutable holder, so whatOpen can report a renamed path back to its caller through path.
	 */
	public static class FileImportData 
	{
		public String path;
		
		public FileImportData(String p)
		{
			path = p;
		}
	}
	
	/**
	 * Each factory returns a new array of option codes; the dialog has buttons only for 10005,
	 * 10011 and 10116, so a list holding only 10131 or 10009 leaves every choice button hidden.
	 */
	private static int[] createPossibilityList_NavDatabase_RouteList_Airspaces()
	{
		int pl[] = {10005, 10011, 10116 };
		return pl;
	}
	
	private static int[] createPossibilityList_NavDatabase_RouteList()
	{
		int pl[] = {10005, 10011 };
		return pl;
	}
	
	private static int[] createPossibilityList_NavDatabase()
	{
		int pl[] = {10005 };
		return pl;
	}
	
	private static int[] createPossibilityList_RouteList()
	{
		int pl[] = {10011 };
		return pl;
	}
	
	private static int[] createPossibilityList_AircraftList()
	{
		int pl[] = {10131 };
		return pl;
	}	
	
	private static int[] createPossibilityList_Preferences()
	{
		int pl[] = {10009 };
		return pl;
	}

	private static int[] createPossibilityList_Airspaces()
	{
		int pl[] = {10116 };
		return pl;
	}

	/**
	 * Appends the extension, adding a dot only if the path does not already end in one: "/d/file"
	 * and "/d/file." both become "/d/file.gpx". From here on fi.path holds the new name, even if
	 * the rename below fails.
	 */
	private static boolean addExtensionToFile(FileImportData fi , String extension )
	{
		try
		{
			String origPath = fi.path;
			
			if ( fi.path.endsWith(".") == false )
				 fi.path = fi.path + "." + extension;
			else
				 fi.path = fi.path + extension;
			
             File from = new File(origPath);
			 File to = new File(fi.path);
			 
			 // An existing file with the target name is deleted first; the result is whether
			 // renameTo succeeded, and any exception yields false.
			 if(to.exists()) to.delete();
			 if (from.renameTo(to) == true)
			 return true; else return false;
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	    return false;
		
	}
	
	public static int[] whatOpen(Context context, FileImportData fi )
	{
		Log.d("AAA", "orig path = " + fi.path );
		
		// Extension checks come first, in this order, each on the lowercased path, so "Route.GPX"
		// matches .gpx and gets the two-code list.
		if (fi.path.toLowerCase().endsWith(".kml")) 
			return createPossibilityList_NavDatabase_RouteList_Airspaces();
		if (fi.path.toLowerCase().endsWith(".kmz")) 
			return createPossibilityList_NavDatabase_RouteList_Airspaces();	
		if (fi.path.toLowerCase().endsWith(".gpx")) 
			return createPossibilityList_NavDatabase_RouteList();
		if (fi.path.toLowerCase().endsWith(".gir")) 
			return createPossibilityList_RouteList();
		if (fi.path.toLowerCase().endsWith(".giw")) 
			return createPossibilityList_NavDatabase();
		if (fi.path.toLowerCase().endsWith(".wpt")) 
			return createPossibilityList_NavDatabase();		
		if (fi.path.toLowerCase().endsWith(".git")) 
			return createPossibilityList_AircraftList();	
		if (fi.path.toLowerCase().endsWith(".prefs")) 
			return createPossibilityList_Preferences();
		if (fi.path.toLowerCase().endsWith(".gia")) 
			return createPossibilityList_Airspaces();		
		if (fi.path.toLowerCase().endsWith(".txt")) 
			return createPossibilityList_Airspaces();
		
		// Only reached when no known extension matched; the whole file is read into memory.
		String content = AppUtils.readFileText(fi.path); //note this may be a large file...
		if(!content.isEmpty())
		{
		  // Markers are tested in order and the first match wins; a failed rename shows an error
		  // toast and returns null.
		  if (content.contains("</gpx>")) 
		  {
			  if ( addExtensionToFile(fi, "gpx") == false )
			  {
				  InfoEngine.toast(context, R.string.error_CopyError, Toast.LENGTH_LONG);
				 return null;
			  }
			  return createPossibilityList_NavDatabase_RouteList();			  
		  }
		  if (content.contains("<GPSILSVORWayPoint>")) 
		  {
			  if ( addExtensionToFile(fi, "giw") == false )
			  {
				  InfoEngine.toast(context, R.string.error_CopyError, Toast.LENGTH_LONG);
				 return null;
			  }
			  return createPossibilityList_NavDatabase();			  
		  }
		  if (content.contains("<GPSILSVORroute>")) 
		  {
			  if ( addExtensionToFile(fi, "gir") == false )
			  {
				  InfoEngine.toast(context, R.string.error_CopyError, Toast.LENGTH_LONG);
				 return null;
			  }
			  return createPossibilityList_RouteList();			  
		  }
		  if (content.contains("<aircraft registration=")) 
		  {
			  if ( addExtensionToFile(fi, "git") == false )
			  {
				  InfoEngine.toast(context, R.string.error_CopyError, Toast.LENGTH_LONG);
				 return null;
			  }
			  return createPossibilityList_AircraftList();			  
		  }
		  
		}
		
		// Also null when the text is empty or holds none of the markers, so the caller can get
		// null from several paths.
		return null;
	}
	
	/**
	 * A button whose code is in the list gets this dialog as its click listener and stays visible;
	 * otherwise it is set GONE.
	 */
	private void checkButton(int buttonId, int[] possibilityList, int typeToCheck)
	{
		Button b = (Button)findViewById(buttonId);
		
		for (int i =0; i < possibilityList.length; i++)
		{
			if (possibilityList[i] == typeToCheck)
			{ //will allow pressing to open this one (import as this type)
			 b.setOnClickListener(this); return ;
			}
			
		}
		//else it is hidden...
		b.setVisibility(View.GONE);
	}
	
	public ExternalFileImportDlg(Context context, String path,  int[] possibilityList, OnImportListener listener) 
	{
		super(context);
         // requestWindowFeature has to come before setContentView, and the layout is set here
         // rather than in onCreate, so checkButton can find the buttons at once.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.dlg_external_file_import);
		 this.listener = listener;		
		 
		 ImageButton ib = (ImageButton)findViewById(R.id.cancelButton);
		 ib.setOnClickListener(this);
		 
		 checkButton(R.id.navItemList, possibilityList, 10005);
		 checkButton(R.id.routeList, possibilityList, 10011);
		 checkButton(R.id.airspaceList, possibilityList, 10116);
		 
		 File f = new File(path);		 
		 TextView tv = (TextView)findViewById(R.id.fileToImport);
		 // Only the file name, not the full path, is shown.
		 tv.setText(context.getString(R.string.ExternalFileImportDlg_FileName) + " " + f.getName() );
		 
	}

    /**
     * The listener is optional; when set, it is called before the dialog closes.
     */
    public void dismissWithAction(int option)
    {
    	if(listener != null)
    	{
    		listener.onImport(option);
    	}
		 try { dismiss(); } catch (Exception e){};    	
    }

	
	@Override
	public void onClick(View v) 
	{
     // Each choice button sends the same code checkButton tested it against, so only codes in the
     // list can reach onImport.
     switch (v.getId()) 
     {
	     case R.id.cancelButton:
           try{dismiss();} catch (Exception e){} ; break;
	     case R.id.navItemList:
	    	 dismissWithAction(10005);
	    	 break;
	     case R.id.routeList:
	    	 dismissWithAction(10011);
	    	 break;
	     case R.id.airspaceList:
	    	 dismissWithAction(10116);
	    	 break;

	     }	
	}
}
