/*
 * Downloads a catalogue of PDF archives, parses it into entries, and compares each entry with
 * per-country record files to decide what is already downloaded. downloadInfo fetches the
 * catalogue and fills mAllZipList, optionally running checkDownloadedFiles. That method marks
 * outdated entries as checked and derives mStatus. Checked entries then drive getAllCountryCodes
 * and saveImportedInformationFile, which rewrites the record file pdfImportInfo.txt for each
 * checked country. Inside this class the name PDFInfo refers to the nested class, not the
 * package-level one.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PDFInfoList
//============================
{
	public static final String PDF_INFO_FILE = "pdfImportInfo.txt";
	public static final String UNZIPPED_INFO_FILE_APENDIX = ".txt";
    public static final String INFO_FILE_NAME = "pdf2.info";
	public static final String WWW_INFO_PATH = "http://www.pdf-host.example/downloads/pdf/version1";
	private String mFileInfo = "";
	/**
	 * Holds catalogue entries in file order; it is cleared at the start of each downloadInfo call.
	 */
	private ArrayList<PDFInfo> mAllZipList = new ArrayList<PDFInfo>(40);

	private int mStatus = PDFInfo.NOT_VERIFIED;

	
	public ArrayList<PDFInfo> getList()
	{
		return mAllZipList;
	}
	
	public void setList(ArrayList<PDFInfo> list)
	{
		mAllZipList = list;
	}
	
	public String getFileInfo()
	{
		return mFileInfo;
	}
	
	public boolean downloadInfo(Context context, boolean checkDownloaded)
	{
		// Status, header text and list are reset first, so a failed download leaves an empty list
		// with NOT_VERIFIED status.
		mStatus = PDFInfo.NOT_VERIFIED;

		// Get list of PDF files for downloading
		mFileInfo = "";
		mAllZipList.clear();

		// A result of 1 from the connection check stops the method before any network request.
		if (MyPrefs.CheckInternetConnection((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE), true) == 1)
			return false;

		String infoFileString = MyPrefs.DownloadFileToString(WWW_INFO_PATH, INFO_FILE_NAME);
		if (infoFileString.length() == 0)
			return false;

		// The catalogue is split on '#': part 0 is header text, part 1 holds the entry lines, and
		// later parts are ignored.
		String[] infoSplitted = infoFileString.split("[#]");
		if (infoSplitted.length > 0)
			mFileInfo = infoSplitted[0];

		mFileInfo = context.getString(R.string.downloadPDFs_Info);

		if (infoSplitted.length > 1)
			addZipFilesToList(infoSplitted[1]);

        if (checkDownloaded)
		    checkDownloadedFiles();

		return true;
	}
	
	private boolean addZipFilesToList(String info)
	// just add to list
	{
		// Splits on runs of CR and LF, so CRLF endings and blank lines produce no empty entries.
		String fileInfoLines[] = info.split("[\n\r]+");

		for (int i = 0; i < fileInfoLines.length; i++)
		{
			String pdfString = fileInfoLines[i].trim();
			// Lines of 30 characters or fewer after trimming are skipped as too short to hold an
			// entry.
			if (pdfString.length() > 30)
			{
				PDFInfo pi = new PDFInfo();

				String mapSplitted[] = pdfString.split("[;]");
				// Lines with fewer than ten ';' fields are dropped, and fields past the tenth are
				// ignored.
				if (mapSplitted.length >= 10)
				{
					// Add all to map list
					pi.mFileName = mapSplitted[0];
					pi.mFileSize = mapSplitted[1];
					pi.mWWWPath = mapSplitted[2];
					pi.mListBoxPath = mapSplitted[3];
					pi.mDescription = mapSplitted[4];
					// Upper-casing here lets the case-sensitive contains in getAllCountryCodes
					// treat "de" and "DE" as one code.
					pi.mCountryCode = mapSplitted[5].toUpperCase();
					pi.mLanguageCode = mapSplitted[6];
					pi.mSourceURL = mapSplitted[7];
					pi.mNotes = mapSplitted[8];
					pi.mFileTime = mapSplitted[9];

					mAllZipList.add(pi);
				}
			}
		}

		return true;
	}

	public ArrayList<String> getAllCountryCodes()
	{
		// Collects the distinct codes of checked entries only, in order of first appearance.
		ArrayList<String> allCodes = new ArrayList<String>();

		int size = mAllZipList.size();
		for (int i = 0; i < size; i++)
		{
			PDFInfo pi = mAllZipList.get(i);
			if (pi.mIsChecked && !allCodes.contains(pi.mCountryCode))
				allCodes.add(pi.mCountryCode);
		}

		return allCodes;
	}

	public boolean saveImportedInformationFile()
	{
		ArrayList<String> allCodes = getAllCountryCodes();
		int codesSize = allCodes.size();
		// With no checked entries, no file is touched and false is returned.
		if (codesSize == 0)
			return false;

		for (int i = 0; i < codesSize; i++)
		{
			String forWrite = "";
			int size = mAllZipList.size();
			for (int j = 0; j < size; j++)
			{
				PDFInfo pi = mAllZipList.get(j);
				if (pi.mIsChecked && pi.mCountryCode.equalsIgnoreCase(allCodes.get(i)))
				{
					// Each record line is wwwPath;fileName;fileTime, the layout that
					// checkImportedInformation reads back.
					forWrite = forWrite + pi.mWWWPath + ";" + pi.mFileName + ";" + pi.mFileTime + "\r\n";
				}
			}

			String pdfPath = DataFolderDlg.getPDFDirectory(2);

			String rootFolder = pdfPath + "/" + allCodes.get(i);

			File rootFolderFile = new File(rootFolder);
			// mkdirs creates the country folder and any missing parent folders; its result is not
			// checked.
			rootFolderFile.mkdirs();

			try
			{
				// Delete old file when exists
				File oldFile = new File(MyPrefs.mergePathAndFile(rootFolder, PDF_INFO_FILE));
				if (oldFile.exists())
					oldFile.delete();

				// The file is written fresh and lists only the entries checked now for this
				// country.
				BufferedWriter out = new BufferedWriter(new FileWriter(MyPrefs.mergePathAndFile(rootFolder, PDF_INFO_FILE)));
				out.write(forWrite);
				out.close();
			}
			catch (IOException e)
			{
				// A write failure for one country is printed and the loop goes on; the method
				// still returns true.
				e.printStackTrace();
			}
		}

		return true;
	}
	
	private boolean checkDownloadedFiles()
	// 0x00 - not verified, unchecked, status = NOT_VERIFIED
	// 0x01 - file in list does not exists, check/unchecked, status = NO_USING
	// 0x02 - file in list is older, check/checked, status = OUTDATED
	// 0x03 - OK, check/unchecked, status = OK
	{
		int size = mAllZipList.size();

		int notVerified = 0;
		int noUsing = 0;
		int outdated = 0;
		int ok = 0;
		for (int i = 0; i < size; i++)
		{
			PDFInfo pi = mAllZipList.get(i);
			
			checkImportedInformation(pi);
			// Only OUTDATED entries end up checked, which preselects them for the next download
			// and save.
			switch (pi.mDownloaded)
			{
				case PDFInfo.NOT_VERIFIED:
					notVerified++;
					pi.mIsChecked = false;
					break;

				case PDFInfo.NO_USING:
					noUsing++;
					pi.mIsChecked = false;
					break;

				case PDFInfo.OUTDATED:
					outdated++;
					pi.mIsChecked = true;
					break;

				case PDFInfo.OK:
					ok++;
					pi.mIsChecked = false;
					break;
				default:
					pi.mIsChecked = false;
					break;
			}
		}
		
		// Precedence is: any NOT_VERIFIED wins, then all NO_USING, then any OUTDATED, else OK. An
		// empty list gives NO_USING because size and noUsing are both 0.
		if (notVerified > 0)
			mStatus = PDFInfo.NOT_VERIFIED;
		else if (size == noUsing)
			mStatus = PDFInfo.NO_USING;
		else if (outdated > 0)
			mStatus = PDFInfo.OUTDATED;
		else
			mStatus = PDFInfo.OK;

		return true;
	}
		
	private boolean checkImportedInformation(PDFInfo pi)
	// get appropriate line from pdfImportInfo.txt
	// if it does not exists, means downloaded file does not exists
	{
		try{			
			// Set before the file is opened, so a missing record file or a read error leaves the
			// entry as NO_USING.
			pi.mDownloaded = PDFInfo.NO_USING;

			String pdfPath = DataFolderDlg.getPDFDirectory(2);
			String file = pdfPath + "/" + pi.mCountryCode + "/" + PDF_INFO_FILE;

			InputStream is = new FileInputStream(file);
			InputStreamReader inputReader = new InputStreamReader(is);
			BufferedReader buffReader = new BufferedReader(inputReader);
			
			String line;
			while ((line = buffReader.readLine()) != null)
			{
				String[] splitted = line.split("[;]");
				if (splitted.length >= 3)
				{
					// Only the first line matching both path and name, ignoring case, counts.
					if (splitted[0].equalsIgnoreCase(pi.mWWWPath) && splitted[1].equalsIgnoreCase(pi.mFileName))
					{
						pi.mDownloadedTime = splitted[2];
						// Times compare as text, so "10" sorts before "9"; the comparison is only
						// meaningful for fixed-width time strings.
						if (pi.mDownloadedTime.compareToIgnoreCase(pi.mFileTime) < 0)
							pi.mDownloaded = PDFInfo.OUTDATED;
						else
							pi.mDownloaded = PDFInfo.OK;
						break;
					}
				}
			}
			
			is.close();
		}
		catch(Exception e)
		{
			return false;
		}
		
		return true;
	}

	public int getStatus()
	{
		return mStatus;
	}
	
	public static boolean isDownloaded(int downloadedStatus)
	{
		// OK and OUTDATED both count as downloaded; NO_USING, NOT_VERIFIED and any other value do
		// not.
		switch (downloadedStatus)
		{
			case PDFInfo.OK:
			case PDFInfo.OUTDATED:
				return true;

			default:
				return false;
		}
	}

	public void removeCountry(String countryCode)
	{
		// Changes only the in-memory state of matching entries; record files and mStatus are left
		// unchanged.
		int size = mAllZipList.size();
		for (int i = 0; i < size; i++)
		{
			PDFInfo pi = mAllZipList.get(i);
			if (pi.mCountryCode.equalsIgnoreCase(countryCode))
				pi.mDownloaded = PDFInfo.NO_USING;
		}
	}
	// Class contains information about one PDF file on WWW...
	class PDFInfo
	//===========================
	{
		public static final int NOT_VERIFIED = 0;
		public static final int NO_USING = 1;
		public static final int OUTDATED = 2;
		public static final int OK = 3;

		String mListBoxPath = "";
		String mFileName = "";
		String mFileSize = "";
		String mFileTime = "";
		String mWWWPath = "";
		String mDescription = "";
		String mCountryCode = "";
		String mLanguageCode = "";
		String mSourceURL = "";
		String  mNotes = "";

		/**
		 * Set by checkImportedInformation to NO_USING, OUTDATED or OK.
		 */
		int mDownloaded = NOT_VERIFIED;
		String mDownloadedTime = "";
		boolean mIsChecked = false;
		boolean mShow = true;
	}
}
