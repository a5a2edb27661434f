package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.DocumentInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Holds the remote PDF catalogue: one DocumentInfo per ZIP entry, plus a status summarising how
 * much of it is present locally.
 */
public class PDFInfoList
{
	// main server for imports definition
	public static final String WWW_INFO_PATH				= "https://www.pdfserver.example/downloads/pdf/version1";
	
	// info file name
	public static final String INFO_FILE_NAME = "pdf4.info";
	
	public static final String UNZIPPED_INFO_FILE_APENDIX	= ".txt";

	// file with information about particular downloaded PDF or dir
	public static final String PDF_INFO_FILE			= "pdfImportInfo.txt";	
	
	// list with all ZIPs and their parameters
	private ArrayList<DocumentInfo> allZipList			= new ArrayList<DocumentInfo> (40);
	
	// main info file
	private String fileInfo								= "";
	
	// status of the list (0 - not downloaded, 1 - downloaded, 2 - checked partly, 3 - checked all)
	private int status									= 0;
	
	/**
	 * Expects at least 10 fields in fixed order; the caller guarantees this by checking
	 * parts.length first. Country code is upper-cased so it matches directory names and later
	 * comparisons.
	 */
	private void addInfoLine (String[] parts)
	{
		DocumentInfo zi			= new DocumentInfo ();
		
		zi.fileName				= parts[0];
		zi.fileSize				= parts[1];
		zi.wwwPath				= parts[2];
		zi.listBoxPath			= parts[3];
		zi.description			= parts[4];
		zi.countryCode			= parts[5].toUpperCase ();
		zi.languageCode			= parts[6];
		zi.sourceUrl			= parts[7];
		zi.notes				= parts[8];
		zi.fileTime				= parts[9];
		
		allZipList.add (zi);
	}
	
	/**
	 * Lines of 30 characters or fewer are ignored entirely, so a short include line is skipped
	 * too. Lines with fewer than 10 fields are tried as include lines only when filesFromInclude
	 * is non-null; passing null keeps included lists from pulling in further includes.
	 */
	private boolean addZipFilesToList (String stringList, ArrayList<String> filesFromInclude)
	{
		// split this string
		String[] stringLines = stringList.split ("[\n\r]+");
		
		// we have a list - start converting to array line by line
		for (int i = 0; i < stringLines.length; i++)
		{
			// trim line
			String textLine = stringLines[i].trim ();

			// do we have a line long enough to hold information?
			if (textLine.length () > 30)
			{
				// split this line
				String[] parts = textLine.split ("[;]");
				
				// not a full info line, it may be an include line
				if (parts.length < 10)
				{
					// include line?
					if (filesFromInclude != null)
					checkInclude (parts, filesFromInclude);
				}
				// add info to the list
				else
				{
					addInfoLine (parts);
				}
			}
		}

		// Always returns true; malformed lines are dropped silently.
		return true;
	}
	
	/**
	 * test downloaded/imported ZIP files
	 * 
	 * @return
	 */
	private boolean checkDownloadedFiles ()
	{
		// check downloaded status of all ZIP files
		int size				= allZipList.size ();
		// Counted from each entry's downloaded code, set by checkImportedInformation just before.
		int downloadedOriginal	= 0;
		int downloadedTxt		= 0;
		int importedPartly		= 0;
		
		for (int i = 0; i < size; i++)
		{
			// get particular info:
			DocumentInfo zi		= allZipList.get (i);
			
			// test its status
			checkImportedInformation (zi);

			// based on download status
			switch (zi.downloaded)
			{
				// not downloaded
				case 0:
					// Code 0 is never assigned by checkImportedInformation (it starts at 1), so
					// this branch only sees values set elsewhere.
					downloadedOriginal++;
					zi.isChecked = false;
					break;
					
				// downloaded, but not imported
				case 1:
					downloadedTxt++;
					zi.isChecked = false;
					break;

				// imported, but an older version
				case 2:
					// Only entries whose local copy is older than the server time end up checked,
					// so getAllCountryCodes and saveImportedInformationFile act on them alone.
					importedPartly++;
					zi.isChecked = true;
					break;
					
				// imported, up to date
				case 3:
					zi.isChecked = false;
					break;
					
				// other error
				default:
					zi.isChecked = false;
			}
		}
		
		// based on downloaded lines set status
		if (downloadedOriginal > 0)
			status = 0;
		// all files are downloaded
		else if (size == downloadedTxt)
			status = 1;
		// some files needs to be checked
		else if (importedPartly > 0)
			status = 2;
		// all files checked
		else
			status = 3;
		
		return true;
	}

	/**
	 * Test an information from DocumentInfo object against data in local files
	 * 
	 * @param zi
	 * 
	 * @return
	 */
	private boolean checkImportedInformation (DocumentInfo zi)
	{
		// A missing country info file throws here, leaving downloaded at 1 (downloaded, not
		// imported) and returning false.
		try
		{
			// set initial import status (downloaded, not imported)
			zi.downloaded							= 1;
			
			// try to open file with imported information in the PDF root directory
			String importInfoFile	= DataLocation.getDocDirectory (2) + "/" + zi.countryCode + "/" +  PDF_INFO_FILE;

			// open file as stream
			FileInputStream fis		= new FileInputStream (importInfoFile);

			// then to the line stream
			InputStreamReader isr	= new InputStreamReader(fis);
			// Only fis is closed; the reader wraps it, so closing the stream ends both. If
			// readLine throws, the stream stays open.
			BufferedReader br		= new BufferedReader(isr);

			// read all lines from this file
			// Read File Line By Line
			String strLine;
			// Each line is "wwwPath;fileName;time", the format written by
			// saveImportedInformationFile. The first match wins.
			while ((strLine = br.readLine ()) != null)
			{
				// split to parts
				String[] parts = strLine.split ("[;]");
				
				// test number of parts
				if (parts.length < 3)
					continue;
				
				// test if particular file
				if ((parts[0].equalsIgnoreCase (zi.wwwPath))
						&& (parts[1].equalsIgnoreCase (zi.fileName)))
				{
					// we have similar information with ZIP path and file name as the loaded ZIP - test its date
					zi.downloadedTime	= parts[2];
					// Times are compared as text, so they must share one fixed-width,
					// most-significant-first format; "20200101" < "20210101" marks the entry as
					// outdated (2).
					if (zi.downloadedTime.compareToIgnoreCase (zi.fileTime) < 0)
						zi.downloaded	= 2;
					else
						zi.downloaded	= 3;
					break;
				}
			}
			
			// close the file handle
			fis.close ();
			return true;
		}
		catch (Exception e)
		{			
			return false;
		}
	}

	/**
	 * check if we can check this string as "imports"
	 * 
	 * @param words
	 * @param files
	 */
	private void checkInclude (String words[], ArrayList<String> files)
	{
		// Include lines look like "include <url>"; the token after the spaces is collected for a
		// later download.
		if (null == words)
			return;
		
		if (words.length < 1)
			return;

		try
		{
			if (words[0].startsWith ("include "))
			{
				Log.d ("AAA", words[0]);
				String parts[]	= words[0].split ("[ ]+");
				if (null == parts)
					return;

				if (parts.length < 2)
					return;

				Log.d ("AAA", parts[1]);
				String importFileName	= parts[1].trim ();
				files.add (importFileName);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}
	/**
	 * Get imported file status
	 * 
	 * @param status
	 * 
	 * @return
	 */
	public static boolean isDownloaded (int status)
	{
		// Codes 2 (older version) and 3 (up to date) both mean a local copy exists.
		if (status == 2)
			return true;
		else if (status == 3)
			return true;
		else
			return false;
	}
	
	/**
	 * Download informations to PDF download list
	 * 
	 * @return
	 */
	public boolean downloadInfo (Context context, boolean testDownloaded)
	{
		// set return info
		status									= 0;
		// All state is reset first, so a failed download leaves an empty list with status 0.
		fileInfo								= "";
		allZipList.clear ();
		
		// test internet
		if (Tools.CheckInternetConnection ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE), true) == 1)
			return false;
		
		// The server file is split on '#': part 0 is the header text, part 1 the ZIP list, which
		// may contain include lines.
		String fullString						= AppUtils.downloadTextHttps (WWW_INFO_PATH, INFO_FILE_NAME);
		if (fullString.length () == 0)
			return false;

		// split this string
		String[] stringLines			= fullString.split ("[#]");
		
		if (stringLines.length > 0)
			fileInfo					= stringLines[0];
		
		// Replaces the header taken from the server with a localized string, so the downloaded
		// header text is never kept.
		fileInfo						= context.getString (R.string.downloadPDFs_InfoDoc);

		// analyse list of imported files
		if (stringLines.length > 1)
		{
			ArrayList<String> files	= new ArrayList<String> (3);
			addZipFilesToList (stringLines[1], files);
			
			// Included files are parsed with null, so their own include lines are ignored and
			// recursion stays one level deep.
			for (int i = 0; i < files.size (); i++)
			{
				fullString					= AppUtils.downloadTextHttps (files.get (i), "");
				if (false == AppUtils.isNullOrEmpty (fullString))
					addZipFilesToList (fullString, null);
			}
		}

		// check status of downloaded files
		if (testDownloaded)
			checkDownloadedFiles ();

		return true;
	}
	
	/**
	 * Get list with all countries codes (for the parts wich has been imported)
	 * 
	 * @return
	 */
	public ArrayList<String> getAllCountryCodes ()
	{
		ArrayList<String> ret	= new ArrayList<String> ();
		
		int size				= allZipList.size ();
		for (int i = 0; i < size; i++)
		{
			// try to get this item
			DocumentInfo zi = allZipList.get (i);
			
			// test if item is checked
			if (!zi.isChecked)
				continue;
			
			// has been checked, add to the output
			if (!ret.contains (zi.countryCode))
				ret.add (zi.countryCode);
		}

		return ret;
	}
	
	/**
	 * Get main info file string
	 * 
	 * @return
	 */
	public String getFileInfo ()
	{
		return fileInfo;
	}
	
	/**
	 * Get list of all ZIPs
	 * 
	 * @return
	 */
	public ArrayList<DocumentInfo> getList ()
	{
		return allZipList;
	}
	
	/** 
	 * Get status of this programs (to know if download line is done)
	 * 
	 * @return
	 */
	public int getStatus ()
	{
		return status;
	}
	
	/**
	 * Remove all downloaded parts for given country
	 * 
	 * @param cc
	 */
	public void removeCountry (String cc)
	{
		// Marks every entry of the country as downloaded but not imported (1). isChecked and
		// status stay as they were.
		int countriesCount			= allZipList.size ();
		for (int i = 0; i < countriesCount; i++)
		{
			// try to get this item
			DocumentInfo country	= allZipList.get (i);

			// different country
			if (!country.countryCode.equalsIgnoreCase (cc))
				continue;

			// set own info (downloaded, not imported)
			country.downloaded		= 1;
		}
	}

	/**
	 * Save a file with imported information
	 * 
	 * @return
	 */
	public boolean saveImportedInformationFile ()
	{
		// get all country codes items from this list
		ArrayList<String> countryCodes	= getAllCountryCodes ();
		// Only countries with at least one checked entry are written; returns false when none are.
		int countryCodesSize			= countryCodes.size ();
		
		// none country code analysed
		if (countryCodesSize == 0)
			return false;

		// go through them and analyse dir for each of them
		for (int i = 0; i < countryCodesSize; i++)
		{
			// The list is scanned again for each country, giving O(countries × entries) work.
			int size							= allZipList.size ();
		
			// Each record is "wwwPath;fileName;fileTime" with CRLF, the format read by
			// checkImportedInformation. Writing fileTime marks the entry as up to date on the next
			// check.
			String text							= "";
			for (int j = 0; j < size; j++)
			{
				// get particular info:
				DocumentInfo zi					= allZipList.get (j);
				
				if (!zi.isChecked)
					continue;

				// skip different countries
				if (!zi.countryCode.equalsIgnoreCase (countryCodes.get (i)))
					continue;
				
				// file time
				text	+= zi.wwwPath + ";" + zi.fileName + ";" + zi.fileTime + "\r\n";
			}

			// country directory in the PDF root directory
			String countryDir	= DataLocation.getDocDirectory (2) + "/" + countryCodes.get (i);
			
			// check, if this dir does exist
			File checkDir						= new File (countryDir);
			// The country directory is created on demand; if mkdirs fails, the FileWriter below
			// throws and only this country is skipped.
			if (false == checkDir.exists ())
			{
				// create this dir
				checkDir.mkdirs ();
			}
			
			// create a file with the same file name
			try
			{ 
				File checkInfoFile				= new File (AppUtils.joinPath (countryDir, PDF_INFO_FILE));
				
				if (checkInfoFile.exists ())
					checkInfoFile.delete ();
				BufferedWriter out				= new BufferedWriter (new FileWriter (AppUtils.joinPath (countryDir, PDF_INFO_FILE)));
	
				out.write (text);
				out.close ();
			}
			catch (IOException e)
			{
				e.printStackTrace ();
			}

		}

		return true;
	}
	
	/**
	 * Set list with downloaded files
	 * 
	 * @param zipList
	 */
	public void setList (ArrayList<DocumentInfo> zipList)
	{
		// Stores the caller's list itself, so later changes made through either reference are
		// shared.
		allZipList			= zipList;
	}
}
