/*
 * Handles results from the list's child screens, exports the items of a database folder tree as a
 * semicolon-separated correction CSV, and serializes a single navigation item to XML. The export
 * runs from a country-picker dialog to a worker thread that opens the database read-only. It then
 * recurses through folders and turns each item into one CSV line chosen by its item type. Airports
 * also append one line per VHF frequency found for their ICAO code. Progress and errors go back to
 * the UI through handlerProgress messages.
 */
package gps.ils.vor.glasscockpit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import org.xmlpull.v1.XmlSerializer;

/**
 * List activity for navigation items: handles activity results, correction-file
 * export, string formatting for navigation items and XML serialization of a single item.
 */
public class NavItemList extends ListActivity
{
	/**
	 * Created on the UI thread when an export starts; the worker thread reports completion through
	 * handlerProgress.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Database folder path used as the base when the chosen folder name is appended for a
	 * correction export.
	 */
	private String mCurrentDirectory="";
	/**
	 * Passed unchanged into the country-picker dialog.
	 */
	private boolean mHideUI = false;
	
	/**
	 * Dispatches on request code only when the result is -1 (Activity.RESULT_OK); any other result
	 * is ignored after the keyboard is hidden.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	
		super.onActivityResult(requestCode, resultCode, data);
		// Runs before the result check, so the keyboard is hidden even when the child screen was
		// cancelled.
		HideKeyboard();
		 if (resultCode == -1) 
		 {
			 switch (requestCode)
			 {
			 case 10100:
			 {
				 // Add and Edit are both checked rather than chained with else, so an intent
				 // carrying both extras would trigger both actions.
				 if (data.hasExtra("Name"))
				 {
					 //Add a new item
					 if (data.hasExtra("Add") && data.hasExtra("VORILS"))
					 {
						 AddNewItem(data.getExtras().getString("VORILS"));						 
					 }

					 //Save an edited item
					 if (data.hasExtra("Edit") && data.hasExtra("VORILS"))
					 {
						 SaveEditedItemThread(data.getExtras().getString("VORILS"));
					 }
				 }
			 	 break;
			 }
			 case 10101:
			 {
				if (data.hasExtra("FolderName") && data.hasExtra("OriginalFolderName"))
				{
					// The flag depends only on whether the "ShowOnMap" key is present, not on its
					// value.
					int showonmap = 0;
					if (data.hasExtra("ShowOnMap"))
						showonmap = 1;
					
					String originalname = data.getExtras().getString("OriginalFolderName");
					// An empty original folder name means the dialog created a new folder;
					// otherwise the folder is renamed from that name.
					if (originalname.length() == 0)
					{
						//Add folder
						AddFolder(data.getExtras().getString("FolderName"), data.getExtras().getString("FolderNotes"), showonmap);
					}
					else {
						RenameFolderThread(originalname, data.getExtras().getString("FolderName"), data.getExtras().getString("FolderNotes"), showonmap);
					}
				}
				break;
			}
			 case 10102: //Export Nav Items
		 	{
			 	if (data.hasExtra("FileName"))
			 	{
			 		ExportNavItemsThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.getExtras().getInt("FileType"));
			 	}
			 	break;
		 	}
			 case 10103: //Import Nav Items
			 {
				 if (data.hasExtra("FileName"))
				 {
					 boolean overwrite = false;
					 // Overwrite is also a presence flag: any "Overwrite" extra turns it on.
					 if (data.hasExtra("Overwrite"))
						 overwrite = true;
				
					 try {
						// An IOException from starting the import is only printed, so the user
						// gets no message from this path.
						ImportFileThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), overwrite);
					} catch (IOException e) {
						e.printStackTrace();
					}
				 }
				 break;
			 }
			 case 10104:
			 {
				 if (data.hasExtra("Distance"))
				 {
					 // The distance arrives as text in the user's current distance unit;
					 // Float.valueOf throws on a non-numeric string.
					 float distance = Float.valueOf(data.getExtras().getString("Distance")); 
					 // Converted from the current unit with target unit 1, then multiplied by 1000
					 // before being passed to the delete thread.
					 distance = NavigationEngine.convertDist(distance, NavigationEngine.getDistUnit(), 1) * 1000.0f;
					 DeleteFarItemsThread(distance);
				 }
				 break;
			 }
			 default:
		 	 {
		 		 break;
		 	 }
			 }//Switch
		 }
	}
	
	
	
	/**
	 * Reads every country code with its description, closes the database at once, and shows a
	 * one-column picker; the pick starts the CSV export of mCurrentDirectory plus the given folder
	 * name.
	 */
	private void ExportCorrectionDlg(final String name)
	{
		FIFDatabase database = new FIFDatabase();
		if (database.OpenForReadOnly() == false)
		{
			// Message 47 with a string resource is the error report this file uses whenever
			// opening a database or file fails.
			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			return;
		}
		
		final String[] allCountries = database.GetAllCountryCodesWithDescription();
		database.Close();
		
		if (allCountries == null)
		{
			InfoEngine.Toast(this, R.string.dialogs_CountryCodeNotFound, Toast.LENGTH_LONG);
			return;
		}
		CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 2);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_CorrectionExportInfo);
		cm.setItems(allCountries);
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, cm, 
					-1,
					new CustomMenuDlg.OnMenuItemClickListener() 
					{
						public void menuItemPressed(int tag, int rotindex) 
					    {
							// Each entry is expected as a code followed by a space and a
							// description, for example "XX Some Country"; only the first token is
							// used as the country code.
							String[] splitted = allCountries[tag].split("[ ]");
							// Entries without a description are ignored, so nothing is exported
							// for them.
							if (splitted.length > 1)
								ExportCorrectionCSVThread(FIFDatabase.AddFolderToPath(mCurrentDirectory, name), splitted[0]);
					    }
					}, new CustomMenuDlg.OnDetachedFromWindow() 
					{
						public void detachedFromWindow() {}
				    } , mHideUI
				);
		dlg.setTitleBarVisibility(1);
		// Skipped while the activity is finishing, because showing a dialog then would fail.
		if (isFinishing() == false)
			dlg.show();
	}
	
	/**
	 * Locks the current orientation and shows an indeterminate progress dialog, then does the
	 * export on a background thread so the UI thread does not block on database and file work.
	 */
	private void ExportCorrectionCSVThread(final String path, final String countryCode)
	{
    	FIFActivity.FixCurrentOrientation(this);
    	//Show the progress dialog
        mProgressDialog = ProgressDialog.show(this,
            		   getString(R.string.dialogs_Exporting), 
            		   getString(R.string.dialogs_PleaseWait), true);
        Thread CheckFilesThread = new Thread() 
        {
       	public void run() 
       	{
       		FIFDatabase database = GetReadOnlyDatabase(2, handlerProgress);
       		// No message is sent here when the database is null; GetReadOnlyDatabase receives the
       		// same handler.
       		if (database == null)
       			return;
       		
       		ExportCorrectionCSV(database, path, countryCode);
       		database.Close();
                
       		// Message 2 is sent after the export and the close, whether or not every item was
       		// written.
       		MyPrefs.SendMessage(2, 0, handlerProgress, "");
       	 }
        };
        CheckFilesThread.start();
	}

	/**
	 * Always writes to the same airportsCorrections.csv in the temp directory and truncates it, so
	 * each export replaces the previous one; path is a database folder path, not a file path.
	 */
	private void ExportCorrectionCSV(FIFDatabase database, String path, String countryCode)
	{
		//Create the directory
		File dir = new File(DataFolderDlg.GetTempDirectory());
		// The result of mkdirs is not checked; if the directory is missing, the FileOutputStream
		// constructor fails and the error message is sent.
		dir.mkdirs();
	    
		//Open the export file
		File file = new File(DataFolderDlg.GetTempDirectory() + "/airportsCorrections.csv");
		FileOutputStream fo;
	    try {
			fo = new FileOutputStream(file, false);
		} catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			
			MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
			return;
		}
		
		// The boolean result is ignored, so a partial export still closes the file and counts as
		// finished.
		ExportCorrectionFolder(database, fo, path, countryCode);
		
		//Close the export file
	    MyPrefs.closeOutputStream(fo);
	}

	/**
	 * Depth-first walk: the subfolders of a folder are exported before its own items, and a null
	 * cursor at any level makes the whole walk return false.
	 */
	private boolean ExportCorrectionFolder(FIFDatabase database, FileOutputStream fo, String path, String countryCode)
	{
		//Export the folders first
		Cursor cursor = database.GetVIFolderListBoxCursor(path);
		if (cursor != null)
		{
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				VORILSListItem vil = new VORILSListItem();
				database.FillVIFolderForListBox(vil, cursor);
				
				// Item type 100 marks a subfolder in the folder cursor; other rows of that cursor
				// are skipped here.
				if ((vil.ItemType == 100))
				{
					//Enter to the folder
					if (ExportCorrectionFolder(database, fo, FIFDatabase.AddFolderToPath(path, vil.Name), countryCode) == false)
						return false;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		else
			return false;
		
		//Export the result item files
		cursor = database.GetVIItemsCursorForCorrection(path);
		if (cursor != null)
		{
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
			{
				NavItem vi = new NavItem();
				database.ReadVIItemFromCursor(vi, cursor);

				ExportCorrectionVI(database, fo, vi, countryCode);
						
				cursor.moveToNext();
			}
			cursor.close();
		}
		else
			return false;
		
		return true;
	}
	
	/**
	 * Types 1 and 4 share one formatter that adds its own type tag; unknown types return false,
	 * while an empty line (for example a failed ICAO check) writes nothing but still returns true.
	 */
	private boolean ExportCorrectionVI(FIFDatabase database, FileOutputStream fo, NavItem vi, String countryCode)
	{
		String viStr = "";
		switch (vi.ItemType)
		{
			case 0: viStr = GetCorrectionILSString(vi, countryCode);break;
			case 1: viStr = GetCorrectionNavAidString(vi, countryCode);break;
			case 4: viStr = GetCorrectionNavAidString(vi, countryCode);break;
			case 5: viStr = GetCorrectionWPTString(vi, countryCode);break;
			case 6: viStr = GetCorrectionTWPTString(vi, countryCode);break;
			case 7: viStr = GetCorrectionRWYString(vi, countryCode);break;
			case 8: viStr = GetCorrectionAPTString(database, vi, countryCode);break;
			case 9: viStr = GetCorrectionOBSTString(vi, countryCode);break;
			default:return false;
		}
		
		if (viStr.length() != 0)
		{
			// getBytes uses the platform default charset, so the file encoding follows the device.
			byte[] buf = viStr.getBytes();
			
			//Writing export out file
	    	try {
				fo.write(buf);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
			
		return true;
	}
	
	
	/**
	 * Builds one "V" line per frequency for the given country and ICAO code, each ending in CRLF.
	 */
	private String GetVHFCorrectionString(FIFDatabase database, String countryCode, String icao)
	{
		String out = "";
		
		Cursor cursor = database.getVHFCursor(countryCode, icao, false, true);
    	if (cursor != null) 
    	{
    		cursor.moveToFirst();
			
    		while(cursor.isAfterLast() == false)
    		{
    			VHF cf = new VHF(); 
    			database.FillCommItemForListBox(cf, cursor);

    			String frq = VHF.GetFrequencyForCorrection(cf.mFrequency);
    			// The country code argument overwrites whatever the cursor supplied, so every line
    			// carries the caller's code.
    			cf.mCountryCode = countryCode;

    			// One frequency that cannot be formatted drops all the lines gathered so far and
    			// returns an empty string.
    			if (frq.length() == 0)
    				return "";
    			
    		    out  += cf.mICAOCode + ";" +
    				cf.mCountryCode + ";" +
    				"V;" + 
    				VHF.GetAbbreviation(cf.mType) + ";" + 
    				frq + ";" + 
    				cf.mName + ";" + 
    				"1803" + "\r\n"; 
    		    
		    	cursor.moveToNext();
    		}
    				
    		cursor.close();
    	}
		
		return out;
	}
	
	/**
	 * Five decimals with the default locale, e.g. 50.1234567 gives "50.12346"; the decimal
	 * separator follows the device locale.
	 */
	public static String GetCoordStr(double coord)
    {
    		return String.format("%.5f", coord);
    }
	/**
	 * The ICAO code is the first four characters of the name and is written back into vi.ICAOCode,
	 * so GetAPTRestName and the VHF lookup below see that value.
	 */
	private String GetCorrectionAPTString(FIFDatabase database, NavItem vi, String countryCode)
	{
		String viStr = "";
		
		String icao = (vi.Name.length() > 4) ? vi.Name.substring(0, 4) : vi.Name;
		vi.ICAOCode = icao;
		if (TestICAOAndCountryCode(vi.ICAOCode, countryCode) == false)
			return viStr;
		
		String cc = countryCode;
		String tmpStr = icao + ";" +  
			 		    cc +";" +
			 		    "A;" + 
			 		    GetAPTRestName(vi) + ";" +
			 		    GetCoordStr(vi.Latitude) + ";" +
			 		    GetCoordStr(vi.Longitude) + ";" +
			 		    GetDeclinationStr(vi) + ";" +
			 		    (int)vi.Elev +";" + 
			 		    vi.Notes + ";" + 
			 		    "1803" + ";" + 
			 		    vi.Detail + ";" +
			 		    vi.RWYMainTrueDirection;
		 viStr += tmpStr + "\r\n";

		 //Add COM frequencies
		 viStr += GetVHFCorrectionString(database, vi.countryCode, vi.ICAOCode);
		 
		return viStr;
	}

	/**
	 * Capitalizes each word and lowercases the rest, keeping one-letter words as they are and
	 * dropping empty pieces from repeated spaces, e.g. "NEW  YORK a" gives "New York a".
	 */
	public static String GetLowerCase(String name)
	{
		String[] splitted = name.split("[ ]");
		boolean wasadd = false;
		name = "";
		for (int i = 0; i < splitted.length; i++)
		{
			splitted[i] = splitted[i].trim();
			if (splitted[i].length() > 0)
			{
				if (splitted[i].length() == 1)
				{
    				if (wasadd)
    					name += " ";
    				name += splitted[i];
				}
				else 
				{
					if (wasadd)
    					name += " ";
					name += splitted[i].substring(0, 1).toUpperCase() + splitted[i].substring(1, splitted[i].length()).toLowerCase();
				}
				wasadd = true;
			}
		}
		
		return name;
	}
	/**
	 * Requires an ICAO code of at least two characters and a non-empty country code.
	 */
	private boolean TestICAOAndCountryCode(String ICAO, String CountryCode) 
	{
        if ((ICAO.length() < 2) || (CountryCode.length() == 0))
            return false; 
       
        return true; 
    }

	private String GetCorrectionTWPTString(NavItem vi, String countryCode)
	{
			String viStr = "";
			
			String cc = countryCode;
			String tmpStr = "";
			
			// Terminal waypoints without a valid ICAO and country pair produce no line.
			if (TestICAOAndCountryCode(vi.ICAOCode, cc))
			{
				tmpStr = vi.ICAOCode + ";" + 
 		    			 cc +";" +
 		    			 "C;" + 
 		    			 vi.Name + ";" + 
 		    			 GetCoordStr(vi.Latitude) + ";" +
 		    			 GetCoordStr(vi.Longitude) + ";" +
 		    			 GetDeclinationStr(vi) + ";" +
 		    			 vi.Notes + ";" + 
 		    			 "1803" + ";"  +
 		    			 vi.Detail + ";" +
 		    			 vi.VFRIFR 
 		    			 ;
			 
				viStr = tmpStr + "\r\n";
			}
			return viStr;
	}
	
	/**
	 * Unlike the other formatters, this one runs no ICAO check, so every waypoint produces a line;
	 * the doubled separator leaves one field empty.
	 */
	private String GetCorrectionWPTString(NavItem vi, String countryCode)
	{
		String viStr = "";
		
		String cc = countryCode;
		String tmpStr = vi.Name + ";" + 
 		    			 cc +";" +
 		    			 GetCoordStr(vi.Latitude) + ";" +
 		    			 GetCoordStr(vi.Longitude) + ";" +
 		    			 GetDeclinationStr(vi) + ";" +
 		    			 vi.Notes + ";" + 
 		    			 ";" + 
 		    			 "1803" + ";"  +
 		    			 vi.Detail + ";" +
 		    			 vi.VFRIFR 
 		    			 ;
			 viStr = tmpStr + "\r\n";
		return viStr;
	}
	private String GetCorrectionNavAidString(NavItem vi, String countryCode)
	{
		
		String viStr = "";
		String cc = countryCode;
		String tmpStr = "";
		
		// Only types 1 and 4 get a tag; any other type returns an empty line.
		switch (vi.ItemType)
		{
			case 1: tmpStr = "V-D"; break;
			case 4: tmpStr = "NDB"; break;
			default:
				return viStr; 	
		}
		
        tmpStr += ";" + cc +";";
        
        // The item's position is written twice, once per pair of coordinate fields.
        tmpStr += vi.Name + ";" + "00000" + ";"+ 
	 		 	  GetCoordStr(vi.Latitude) + ";" + 
	 		 	  GetCoordStr(vi.Longitude) + ";"+ 
	 		 	  GetCoordStr(vi.Latitude) + ";" + 
	 		 	  GetCoordStr(vi.Longitude) + ";"+ 
	 		 	  "E0000" +";" + 
	 		 	  vi.Notes + ";" + 
	 		 	  vi.ICAOCode + ";" + 
	 		 	  "1803";
        
        viStr = tmpStr + "\r\n";
		return viStr;
	}
	private String GetCorrectionOBSTString(NavItem vi, String countryCode)
	{
		String viStr = "";
		
		// The countryCode argument is not used; the region field is always "EU".
		String tmpStr = vi.ICAOCode + ";" + 
 		    			";" + "EU" + ";" + 
 		    			vi.Name + ";" + 
 		    			vi.Notes + ";" + 
 		    			GetCoordStr(vi.Latitude) + ";" + 
 		    			GetCoordStr(vi.Longitude) + ";" + 
 		    			vi.Detail + ";" + 
 		    			vi.Elev + ";" + 
 		    			vi.ThresholdCrossAltitude + ";" + 
 		    			"1803" + ";" + 
 		    			vi.VFRIFR;
		 viStr = tmpStr + "\r\n";
		return viStr;
	}
	private String GetCorrectionRWYString(NavItem vi, String countryCode)
	{
		String viStr = "";
		// Called before the line is built because the RWYEndLatitude and RWYEndLongitude fields
		// are read below.
		vi.CountRunwayEndCoordinates();
		
    	String cc = countryCode;
		String tmpStr = "";			
				if (TestICAOAndCountryCode(vi.ICAOCode, cc))
				{
					// Only RWYLength, Elev and RWYWidth are cast to int, which drops their
					// fractions; the end coordinates and TrueDirection are written unformatted.
					tmpStr = vi.ICAOCode +  ";" + 
				 			 cc + ";" + 
				 			 "G;" + 
				 			 GetRWYName(vi) + ";" + 
				 			 (int)vi.RWYLength +";" + 
				 			 GetMagDirStr(vi) +";" + 
				 			 GetCoordStr(vi.Latitude) + ";" + 
				 			 GetCoordStr(vi.Longitude) + ";" + 
				 			 (int)vi.Elev +";" + 
				 			 "0000" + ";" + 
				 			 "50" + ";" + 
				 			 (int)vi.RWYWidth + ";" + 
				 			 ";" + 
				 			 vi.Notes + ";" + 
				 			 vi.RWYEndLatitude + ";" + 
				 			 vi.RWYEndLongitude + ";" + 
				 			 vi.TrueDirection + 
				 			 ";" + "1803" + ";" + 
				 			 vi.Detail;
				
					viStr = tmpStr + "\r\n";
				}
		return viStr;
	}
	
	private String GetCorrectionILSString(NavItem vi, String countryCode)
	{
		String viStr = "";
		vi.CountRunwayEndCoordinates();
		
    	String cc = countryCode;
		String tmpStr = "";			
				if (TestICAOAndCountryCode(vi.ICAOCode, cc))
				{
					// DescentAngle is scaled by 100 and truncated, e.g. 3.0 gives 300; the later
					// coordinate pairs are written longitude first.
					tmpStr = vi.ICAOCode +  ";" + 
						 	 cc + ";" + 
						 	 "I;" + 
						 	 "Virtual" + ";" + ";" + ";" + 
						 	 GetILSName(vi) + ";" + 
						 	 GetCoordStr(vi.LocLatitude) + ";" + 
						 	 GetCoordStr(vi.LocLongitude) + ";" + 
						 	 vi.LocTrueDirection + ";" + 
						 	 vi.TDZLatitude + ";" + 
						 	 vi.TDZLongitude + ";" + 
						 	 (int)(vi.DescentAngle * 100) +";" + 
						 	 "W0000" + ";" + 
						 	 (int)vi.Elev +";" + 
						 	 (int)vi.Elev +";" + 
						 	 GetCoordStr(vi.Longitude) + ";" + 
						 	 GetCoordStr(vi.Latitude) + ";" + 
						 	 vi.RWYEndLongitude + ";" + 
						 	 vi.RWYEndLatitude + ";" + 
						 	 (int)vi.ThresholdCrossAltitude + ";" +
						 	 (int)vi.RWYWidth + ";" + 
						 	 "1803";
				
					viStr = tmpStr + "\r\n";
				}
		return viStr;
	}
	
	/**
	 * Returns the last space-separated word of the name, e.g. "ILS 24L" gives "24L".
	 */
	private String GetILSName(NavItem vi)
	{
		String name;
		if (vi.Name.length() == 0)
			name = "";
		else
		{
			String[] splitted = vi.Name.split("[ ]");
			name = splitted[splitted.length - 1];
		}
	   	return name;	
	}
	
	/**
	 * Strips "RWY" in any case and returns the rest in upper case, e.g. "Rwy 24l" gives "24L";
	 * names without it come back unchanged.
	 */
	private String GetRWYName(NavItem vi)
	{
		if (vi.Name.toUpperCase().contains("RWY"))
			return vi.Name.toUpperCase().replace("RWY", "").trim();
		
		return vi.Name;
	}
	/**
	 * Returns the part of the name after the ICAO prefix, e.g. name "ABCD Field" with code "ABCD"
	 * gives "Field"; short names are returned whole, and names equal to the code give an empty
	 * string.
	 */
	private String GetAPTRestName(NavItem vi)
	{
		if (vi.Name.length() < 4)
			return vi.Name;
		
		if (vi.Name.equalsIgnoreCase(vi.ICAOCode))
			return "";
		else if (vi.Name.length() == 4)
			return vi.Name;
		else if (vi.Name.substring(0, 4).equalsIgnoreCase(vi.ICAOCode))
		{
			return vi.Name.substring(4, vi.Name.length()).trim();
		}
		else
			return "";
	}
	/**
	 * Tenths of a degree padded to four digits, e.g. 5.0 gives "0050" and 123.4 gives "1234";
	 * values of five digits or more stay unpadded.
	 */
	private String GetMagDirStr(NavItem vi)
	{
		int i = Math.round((vi.MagDirection ) * 10.0f);
		String dir = "" + i;
		
		switch (dir.length())
		{
			case 0: dir += "0000";break;
			case 1: dir = "000"+dir;break;
			case 2: dir = "00"+dir;break;
			case 3: dir = "0"+dir;break;
			case 4: dir = ""+dir;break;
		}
		
		return dir;
	}
	
	private String GetDeclinationStr(NavItem vi)
	{
		int i;
		// The declination is recomputed and stored on the item; -1E06F is treated as unknown and
		// written as zero.
		vi.Declination = vi.GetDeclination();
		if (vi.Declination == -1E06F)
			i = 0;
		else
			i = Math.round( vi.Declination * 10.0f);
		
		String dir;
		// The sign becomes a prefix letter, e.g. -3.46 rounds to -35 and gives "W0035", and 0
		// gives "E0000".
		if (i >= 0)
			dir = "E";
		else 
		{
			dir = "W";
			i = -i;
		}
				
		String decl = "" + i;
		
		switch (decl.length())
		{
		case 0: dir += "0000";break;
		case 1: dir += "000"+decl;break;
		case 2: dir += "00"+decl;break;
		case 3: dir += "0"+decl;break;
		case 4: dir += ""+decl;break;
		}
		
		return dir;
	}
	
	/**
	 * Writes one GPSILSVORWayPoint element with a child tag per field in a fixed order, using the
	 * empty namespace; the caller must have started the document and any enclosing element.
	 */
	private void exportNavItemGIW(XmlSerializer serializer, NavItem vi) 
    {
    	
    	try {
			// Every value goes through string concatenation, so a null field is written as the
			// text "null".
			serializer.startTag("", "GPSILSVORWayPoint");
    		serializer.startTag("", "viItemType");
    		serializer.text("" + vi.ItemType);
    		serializer.endTag("", "viItemType");

    		serializer.startTag("", "viName");
    		serializer.text("" + vi.Name);
    		serializer.endTag("", "viName");

    		serializer.startTag("", "viPath");
    		serializer.text("" + vi.Path);
    		serializer.endTag("", "viPath");

    		serializer.startTag("", "viNotes");
    		serializer.text("" + vi.Notes);
    		serializer.endTag("", "viNotes");

    		serializer.startTag("", "viDescription");
    		serializer.text("" + vi.Description);
    		serializer.endTag("", "viDescription");
    		
    		serializer.startTag("", "viURL");
    		serializer.text("" + vi.URL);
    		serializer.endTag("", "viURL");

    		serializer.startTag("", "viCountryCode");
    		serializer.text("" + vi.countryCode);
    		serializer.endTag("", "viCountryCode");

    		serializer.startTag("", "viLongitude");
    		serializer.text("" + vi.Longitude);
    		serializer.endTag("", "viLongitude");

    		serializer.startTag("", "viLatitude");
    		serializer.text("" + vi.Latitude);
    		serializer.endTag("", "viLatitude");

    		serializer.startTag("", "viElev");
    		serializer.text("" + vi.Elev);
    		serializer.endTag("", "viElev");

    		serializer.startTag("", "viTrueDirection");
    		serializer.text("" + vi.TrueDirection);
    		serializer.endTag("", "viTrueDirection");

    		serializer.startTag("", "viRWYLength");
    		serializer.text("" + vi.RWYLength);
    		serializer.endTag("", "viRWYLength");

    		serializer.startTag("", "viThresholdCrossAltitude");
    		serializer.text("" + vi.ThresholdCrossAltitude);
    		serializer.endTag("", "viThresholdCrossAltitude");

    		serializer.startTag("", "viIssueDate");
    		serializer.text("" + vi.IssueDate);
    		serializer.endTag("", "viIssueDate");

    		serializer.startTag("", "viRWYWidth");
    		serializer.text("" + vi.RWYWidth);
    		serializer.endTag("", "viRWYWidth");

    		serializer.startTag("", "viICAOCode");
    		serializer.text("" + vi.ICAOCode);
    		serializer.endTag("", "viICAOCode");

    		serializer.startTag("", "viIssueType");
    		serializer.text("" + vi.IssueType);
    		serializer.endTag("", "viIssueType");

    		serializer.startTag("", "viLocLongitude");
    		serializer.text("" + vi.LocLongitude);
    		serializer.endTag("", "viLocLongitude");

    		serializer.startTag("", "viLocLatitude");
    		serializer.text("" + vi.LocLatitude);
    		serializer.endTag("", "viLocLatitude");

    		serializer.startTag("", "viLocTrueDirection");
    		serializer.text("" + vi.LocTrueDirection);
    		serializer.endTag("", "viLocTrueDirection");
    		
    		serializer.startTag("", "viVFRIFR");
    		serializer.text("" + vi.VFRIFR);
    		serializer.endTag("", "viVFRIFR");
    		
    		serializer.startTag("", "viDetail");
    		serializer.text("" + vi.Detail);
    		serializer.endTag("", "viDetail");
    		
    		serializer.startTag("", "viRWYMainDir");
    		serializer.text("" + vi.RWYMainTrueDirection);
    		serializer.endTag("", "viRWYMainDir");

    		serializer.endTag("", "GPSILSVORWayPoint");
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
		
    }
}
