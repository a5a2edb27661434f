/*
 * Lets the user browse a catalogue of zipped PDF packages fetched over the network, arranged into
 * folders, tick entries and download them into per-country folders. Worker threads do the network,
 * disk and list-building work and report back through mHandlerProgress, whose message codes drive
 * the progress dialog, list refresh and result dialogs on the UI thread. mPDFInfo holds the
 * catalogue entries, and mList holds the rows for the current folder path, pointing into mPDFInfo
 * by index. mIsImportFinished is a one-element cancel flag shared by the progress dialog and the
 * download and unzip calls. On a configuration change the path, rows and catalogue are carried
 * over to the new instance instead of being fetched again.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.PDFInfo;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.PDFInfoList;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadPDFs extends ListActivity
{
	/**
	 * Row kinds stored in ListItem.mType; they also select the layout branch in getView and the
	 * sort key in getName.
	 */
	private static final int	ZIP_FILE						= 1;
	private static final int	FOLDER							= 2;
	private static final int	BACK                            = 3;
	
	/**
	 * Context menu item ids, kept apart from the menu resource ids that onCustomMenuItemPressed
	 * handles.
	 */
	private static final int	MENUITEM_DELETE_COUNTRY			= 10001;
	private static final int	MENUITEM_SHOW_URL		        = 10002;	
	
	/**
	 * Holds the state handed from onRetainNonConfigurationInstance to the next onCreate, so a
	 * rotation skips the network fetch.
	 */
	public class SavedState
	{
		String 				mCurrentPath                    = ""; 	
		ArrayList<ListItem>	mList  							= null;
		PDFInfoList 		mPDFInfo						= null;
	}	
	
	/**
	 * Wraps compareListItems so sortList can pass it to Collections.sort.
	 */
	class CompareListItem implements Comparator<ListItem>
	{
		public int compare(ListItem object1, ListItem object2) 
		{
			return compareListItems(object1, object2);
		}
	}
	
	/**
	 * One visible row; for ZIP_FILE rows mMapInfoPos is the index into mPDFInfo.getList(), and for
	 * FOLDER rows mName is the folder segment shown.
	 */
	class ListItem
	{
		int			mType							= ZIP_FILE;  // zip file / folder / BACK
		/**
		 * Stays -1 for BACK and FOLDER rows, so only ZIP_FILE rows may be used to look up a
		 * PDFInfo.
		 */
		int			mMapInfoPos 					= -1;
		String 		mName							= ""; 
	}	
	
	class PDFListAdapter extends ArrayAdapter<ListItem> 
	{
		PDFListAdapter() 
		{	
			// The adapter is bound to the mList object itself, so later changes must go into that
			// same list (fillListBox uses clear and addAll for this reason).
			super(DownloadPDFs.this, R.layout.download_pdf_row, mList);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ListItem item = mList.get(position);
			View rowView = convertView;
			
			// Recycled rows are reused as they are, so every branch below sets the visibility of
			// both row layouts again.
			if(rowView == null) 
			{
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.download_pdf_row, parent, false);
			}
			
			final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.downloadCheckBox);
			// The position is kept in the tag because the listener below is shared logic and reads
			// the row index back from the clicked view.
			checkBox.setTag (position);
			checkBox.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					CheckBox checkBox = (CheckBox) view;
					int position = (int) checkBox.getTag();
					ListItem listItem = mList.get(position);
					
					// Only file rows carry a PDFInfo; the tick is stored on the catalogue entry,
					// not the row, so it survives list refills, and enableDownload recomputes the
					// size and selection summary.
					if(listItem.mType == ZIP_FILE)
					{
						PDFInfo pdfInfo = mPDFInfo.getList().get(listItem.mMapInfoPos);
						pdfInfo.mIsChecked = checkBox.isChecked();
						enableDownload();
					}
				}
			});
			
			switch(item.mType)
			{
			case BACK:
				((LinearLayout)rowView.findViewById(R.id.file_row)).setVisibility(View.GONE);
				((LinearLayout)rowView.findViewById(R.id.folder_row)).setVisibility(View.VISIBLE);
				
				TextView text = (TextView)rowView.findViewById(R.id.folder_name);
				text.setText("");
				ImageView view = (ImageView) rowView.findViewById(R.id.icon);
				view.setImageResource(R.drawable.icon_back_arrow_white_small);
				
				break;
				
			case FOLDER:
				((LinearLayout)rowView.findViewById(R.id.file_row)).setVisibility(View.GONE);
				((LinearLayout)rowView.findViewById(R.id.folder_row)).setVisibility(View.VISIBLE);
				
				String name = item.mName;
				text = (TextView)rowView.findViewById(R.id.folder_name);
				text.setText(name);
				view = (ImageView) rowView.findViewById(R.id.icon);
				view.setImageResource(R.drawable.foldericon);
				
				break;
				
			case ZIP_FILE:
				((LinearLayout)rowView.findViewById(R.id.file_row)).setVisibility(View.VISIBLE);
				((LinearLayout)rowView.findViewById(R.id.folder_row)).setVisibility(View.GONE);
				
				// mMapInfoPos was set in fillListBox to the entry's index in the same catalogue
				// list.
				PDFInfo pdfInfo = mPDFInfo.getList().get(item.mMapInfoPos);
				
				TextView descr = (TextView) rowView.findViewById(R.id.description);
				setColor(descr, pdfInfo.mDownloaded);
				
				descr.setText(pdfInfo.mDescription);
				
				TextView countryC = (TextView) rowView.findViewById(R.id.countryCode);
				setColor(countryC, pdfInfo.mDownloaded);
				countryC.setText(pdfInfo.mCountryCode);
				
				TextView language = (TextView) rowView.findViewById(R.id.language);
				setColor(language, pdfInfo.mDownloaded);
				language.setText(pdfInfo.mLanguageCode);
				
				TextView fileSize = (TextView) rowView.findViewById(R.id.fileSize);
				setColor(fileSize, pdfInfo.mDownloaded);
				// mFileSize is a text field; enableDownload parses the same value as gigabytes.
				fileSize.setText(pdfInfo.mFileSize + " GB");
								
				TextView fileTime = (TextView) rowView.findViewById(R.id.timeFile);
				setColor(fileTime, pdfInfo.mDownloaded);
				fileTime.setText(pdfInfo.mFileTime);
				
				TextView downloadTime = (TextView) rowView.findViewById(R.id.timeDownloaded);
				setColor(downloadTime, pdfInfo.mDownloaded);
				downloadTime.setText(pdfInfo.mDownloadedTime);
				
				// The download time is hidden when there is none or when the status is 3, even if
				// a time string is present.
				if(pdfInfo.mDownloadedTime.isEmpty() || pdfInfo.mDownloaded == 3)
					downloadTime.setVisibility(View.GONE);
				else
					downloadTime.setVisibility(View.VISIBLE);
	
				TextView notes = (TextView) rowView.findViewById(R.id.notes);	
				notes.setText(pdfInfo.mNotes);
				
				// Empty notes collapse the view so the row does not leave a blank line.
				if(pdfInfo.mNotes.length() > 0)
				{
					notes.setVisibility(View.VISIBLE);
					setColor(notes, pdfInfo.mDownloaded);
				}
				else
				{
					notes.setVisibility(View.GONE);
				}
				
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(pdfInfo.mIsChecked);
				
				checkBox.setTag (position);

				break;
			}

			return rowView;
		}
	}
	
	/**
	 * Catalogue of all entries; replaced by the retained instance in onCreate after a
	 * configuration change.
	 */
	private PDFInfoList 			mPDFInfo													= new PDFInfoList();
	private boolean                 mHideUI                                                     = false;
	/**
	 * Text for the info view; setInfo hides the view while this is empty, and removeInfo clears
	 * it.
	 */
	private String					mFileInfo													= "";											
	/**
	 * Folder path being shown, segments joined with "/"; empty means the top level.
	 */
	private String					mCurrentPath												= "";
	private ArrayList<ListItem> 	mList  														= new ArrayList<ListItem>(20);
	private ProgressDialog 			mProgressDialog;	
	private PDFListAdapter 			mAdapter													= null;
	/**
	 * Shared cancel flag: set true by the import progress dialog, cleared by downloadThread, and
	 * polled by download, importPDFs and the download and unzip helpers.
	 */
	private volatile boolean[]		mIsImportFinished											= new boolean[1];

	/**
	 * Runs on the UI thread and turns message codes from worker threads into UI updates; the
	 * string payload comes under "message" and the integer payload under "total".
	 */
	Handler mHandlerProgress = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			String text = msg.getData().getString("message");
			if(text == null)
				text = "";

			switch (msg.what) 
			{
			// Code 1 moves the progress bar to the value in "total".
			case 1:
				if(mProgressDialog != null)
				{
					int total = msg.getData().getInt("total");
					mProgressDialog.setProgress(total);
				}
				break;
				
			// Code 2 is the common end-of-work message: refresh the info text, download summary
			// and list, then close the progress dialog.
			case 2:
				setInfo();
				enableDownload();
				notifyDataChanged();
				dismissProgress();
				break;
				
			case 3:
				InfoEngine.Toast(DownloadPDFs.this, text, Toast.LENGTH_LONG);
				break;
				
			case 4:
				if(mProgressDialog != null)
					mProgressDialog.setMessage(text);
				break;					
				
			// Code 5 sets the bar's maximum.
			case 5:
				int max = msg.getData().getInt("total");
				mProgressDialog.setMax(max);
				break;
				
			case 6:
				int idx = msg.getData().getInt("total");
				setSelection(idx);
				break;

			// Codes 8 and 16 open the success and failure dialogs; downloadThread sends them after
			// code 2, so the progress dialog is already closed when they appear.
			case 8:
				openImportDlgLastInfo(text);
				break;

			case 16:
				openImportDlgBadInfo(text);
				break;

			case 20:
				dismissProgress();
				finish();
				break;

			// Codes 47 and 48 carry a string resource id in "total" rather than text.
			case 47:
				int resId = msg.getData().getInt("total");
				InfoEngine.Toast(DownloadPDFs.this, getString(resId), Toast.LENGTH_LONG);
				break;

			case 48:
				if(mProgressDialog != null)
				{
					int resIdText = msg.getData().getInt("total");
					mProgressDialog.setMessage(getString(resIdText));
				}
				break;
				
			// Code 56 is sent by onListItemClick to clear the info text.
			case 56:
				removeInfo();
			    break;

			// Code 57 reports no connection; the worker always follows it with code 2 to close the
			// dialog.
			case 57:
				Tools.displayNoInternetAndFinish(DownloadPDFs.this, 0, mHideUI);
				break;
			}
		}
	};

	/**
	 * Puts the BACK row before everything, then orders the rest by getName without case. For
	 * example, the folder "b" and the file described "A guide" sort as BACK, "A guide", "b".
	 * fillListBox adds at most one BACK row.
	 */
	private int compareListItems(ListItem item1, ListItem item2)
	{
		if(item1.mType == BACK)
			return -1;
		
		if(item2.mType == BACK)
			return 1;		
		
		String str1 = getName(item1);
		String str2 = getName(item2);
		
		return str1.compareToIgnoreCase(str2);		
	} 
	
	/**
	 * Runs on a worker thread: removes the country's folder under the PDF directory recursively,
	 * then drops that country from the catalogue. The caller sends code 2 afterwards to refresh
	 * the rows.
	 */
	private void deleteCountry(int itemPosition)
	{
		ListItem listItem = mList.get(itemPosition);
		PDFInfo pdfInfo = mPDFInfo.getList().get(listItem.mMapInfoPos);

		String app = DataFolderDlg.getPDFDirectory(2);
		String fullFileName = app + "/" + pdfInfo.mCountryCode; 
		File file = new File(fullFileName);
		
		Tools.DeleteRecursive(file);
		mPDFInfo.removeCountry(pdfInfo.mCountryCode);
	}
	
	/**
	 * Asks for confirmation first; only OK starts the deletion, and Cancel does nothing.
	 */
	private void deleteCountryDialog(final int itemPosition)
	{
		ListItem listItem = mList.get(itemPosition);
		PDFInfo pdfInfo = mPDFInfo.getList().get(listItem.mMapInfoPos);

		MessageDlg messageDlg = new MessageDlg(DownloadPDFs.this,   

		new MessageDlg.CancelListener() 
		{    	
			@Override
			public void cancelPressed() 
			{			
			}
		},

		new MessageDlg.OKListener() 
		{    	
			@Override
			public void okPressed(String edit) 
			{			
				deleteCountryThread(itemPosition);
			}
		},
		
		mHideUI);

		messageDlg.setTitle(R.string.dialogs_Delete);
		messageDlg.setMessage(getString(R.string.dialogs_Delete) + " " + pdfInfo.mCountryCode); 
		messageDlg.setTitleIcon(R.drawable.icon_question);
		
		if(!isFinishing())
		{
			messageDlg.show();
		}   	
	}

	/**
	 * The progress dialog is shown before the thread starts and is closed by the code 2 message
	 * the thread sends when done.
	 */
	private void deleteCountryThread(final int itemPosition)
	{
		mProgressDialog = ProgressDialog.show(DownloadPDFs.this, getString(R.string.dialogs_Deleting), 
				getString(R.string.dialogs_PleaseWait), true);
		
		Thread thread = new Thread() 
		{            
			@Override
			public void run()
			{
				deleteCountry(itemPosition);
				Tools.SendMessage(2, 0, mHandlerProgress, "");		
			}
		};

		thread.start();		
	}
	
	/**
	 * Clears the reference only after a successful dismiss; a failing dismiss is ignored.
	 * Orientation is restored in every case, which undoes FixCurrentOrientation from
	 * fillListBoxThread.
	 */
	private void dismissProgress() 
	{
		if(mProgressDialog != null && mProgressDialog.isShowing())
		{
			try 
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} 
			catch (Exception ex) 
			{
			}
		}

		FIFActivity.SetRequestOrientation(this);
	}

	/**
	 * Runs on the worker thread. Every country folder listed by getAllCountryCodes (the countries
	 * with a ticked entry) is deleted first. The cancel
	 * check after the delete loop means a cancel during deletion still leaves the folders removed.
	 * Returns 0 on success or a string resource id describing the failure.
	 */
	private int download()
	{
		// With no country codes the download stops before anything is deleted.
		ArrayList<String> allCountryCodes = mPDFInfo.getAllCountryCodes();
		int countryNum = allCountryCodes.size();
		
		if(countryNum == 0)
			return R.string.downloadPDFs_NoPDF;
		
		int listSize = mPDFInfo.getList().size();
		
		for(int i = 0; i < countryNum; i++)
		{
			String app = DataFolderDlg.getPDFDirectory(2);
			String fullFileName = app + "/" + allCountryCodes.get(i); 
			File file = new File(fullFileName);
			
			Tools.DeleteRecursive(file);
		}		
		
		if(mIsImportFinished[0])
			return R.string.FIFActivity_CanceledByUser;		
		
		// Entries are imported in catalogue order and the first failure stops the rest, so entries
		// after it are not fetched and the information file is not saved.
		for(int i = 0; i < listSize; i++)
		{
			PDFInfo pdfInfo = mPDFInfo.getList().get(i);
			
			if(!pdfInfo.mIsChecked)
				continue;
			
			if(mIsImportFinished[0])
				return R.string.FIFActivity_CanceledByUser;		
			
			// Returns 0 or a string resource id; a non-zero value goes straight back to
			// downloadThread, which shows it in the failure dialog.
			int result = importPDFs(pdfInfo.mWWWPath, pdfInfo.mFileName, pdfInfo.mCountryCode);
			if(result != 0)
				return result;
		}
		
		mPDFInfo.saveImportedInformationFile();
		return 0;		
	}
	
	/**
	 * The cancel flag is reset before the dialog is shown so an earlier cancel does not stop this
	 * run.
	 */
	private void downloadThread()
	{
		mIsImportFinished[0] = false;
		
		showImportProgressDialog();

		Thread thread = new Thread() 
		{            
			@Override
			public void run()
			{
				ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);				
				
				// A result of 1 means no connection: the user is told via code 57, and code 2
				// closes the progress dialog.
				if(Tools.CheckInternetConnection(conManager, true) == 1)
				{
					Tools.SendMessage(57, 0, mHandlerProgress, "");	
					Tools.SendMessage(2, 0, mHandlerProgress, "");				
					return;
				}
				
				int result = download();
				
				// Code 2 is queued before the result dialog message, so the list and summary
				// refresh and the progress dialog closes first.
				Tools.SendMessage(2, 0, mHandlerProgress, "");				
			
				if(result == 0)
				{
					Tools.SendMessage(8, 0, mHandlerProgress, "");
				}
				else
				{
					// download returns a resource id on failure, so it is resolved to text here
					// and passed as the message payload.
					String error_msg = getString(result);
                	Tools.SendMessage(16, 0, mHandlerProgress, error_msg);
				}
			}
		};

		thread.start();
	}	
	
	/**
	 * Recomputes the download summary from the ticked catalogue entries: the joined descriptions,
	 * the space needed and whether downloading is allowed. The download layout's visibility set
	 * here is also what prepareOptionsMenu reads to enable its download item.
	 */
	private void enableDownload()
	{
		int size = mPDFInfo.getList().size();

		String selection = "";
		float total = 0.f;
		boolean enable = false;
		
		for(int i = 0; i < size; i++)
		{
			PDFInfo item = mPDFInfo.getList().get(i);
			
			if(!item.mIsChecked)
				continue;
			
			enable = true;
			
			if(selection.isEmpty() == false)
				selection += ", ";
			
			selection += item.mDescription;
			
			try
			{
				// Each ticked entry counts 2.2 times its stated size; a size that does not parse
				// adds nothing. For example, ticked sizes "1.5" and "0.5" give 3.3 + 1.1 = 4.4 GB
				// needed.
				float gb = Float.valueOf(item.mFileSize); 
				total += (2.2f * gb);
			}
			catch(NumberFormatException ex)
			{}
		}
		
		float freeSpace = Tools.GetFreeSpace();
		// Free space is converted from bytes to decimal gigabytes, so 12,000,000,000 bytes shows
		// as 12.0 GB.
		float freeSpaceGb =  freeSpace / 1000000000.f;
		
		TextView txtTotalSize = (TextView) findViewById(R.id.sizeInfo);
		
		if(freeSpaceGb == -1)
		{
			txtTotalSize.setText(R.string.rmpasDownload_ImpossibleCalculate);
			txtTotalSize.setTextColor(Color.rgb(255, 165, 0));	
		}
		else
		{
			String txt = String.format("%s %.1f GB, %s %.1f GB", getString(R.string.rmpasDownload_AvailableSpace), freeSpaceGb, getString(R.string.rmpasDownload_Needed), total);
			
			txtTotalSize.setText(txt);
			// When the need exceeds free space the summary turns to the error colour and
			// downloading is turned off even with entries ticked.
			if(total > freeSpaceGb)
			{
				txtTotalSize.setTextColor(OpenGLLabel.getErrorTextColor());	
				enable = false;
			}
			else
				txtTotalSize.setTextColor(Color.GREEN);	
		}
		
		if(enable)
			((LinearLayout) findViewById(R.id.layoutDownload)).setVisibility(View.VISIBLE);
		else
			((LinearLayout) findViewById(R.id.layoutDownload)).setVisibility(View.GONE);
		
		TextView selectedFiles = (TextView) findViewById(R.id.pdfToDownload);
		selectedFiles.setText(selection);
		
		if(selection.isEmpty())
			selectedFiles.setVisibility(View.GONE);
		else
			selectedFiles.setVisibility(View.VISIBLE);
	}
		
	/**
	 * First load: checks the connection, fetches the catalogue, then builds the rows on the worker
	 * thread. Either failure sends code 57 and then code 2.
	 */
	private void fillInfoAndListBoxThread()
	{
		mProgressDialog = ProgressDialog.show(DownloadPDFs.this, getString(R.string.dialogs_FillingListBox), 
				getString(R.string.dialogs_PleaseWait), true);
		
		Thread thread = new Thread() 
		{            
			@Override
			public void run()
			{
				ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);	
				if(Tools.CheckInternetConnection(conManager, true) == 1)
				{
					Tools.SendMessage(57, 0, mHandlerProgress, "");	
					Tools.SendMessage(2, 0, mHandlerProgress, "");				
				}
				else
				{
					if(mPDFInfo.downloadInfo(DownloadPDFs.this, true) == false)
					{
						Tools.SendMessage(57, 0, mHandlerProgress, "");	
						Tools.SendMessage(2, 0, mHandlerProgress, "");				
					}		
					else
					{
						fillListBox();
						Tools.SendMessage(2, 0, mHandlerProgress, "");				
					}
				}
			}
		};

		thread.start();		
	}	
	
	/**
	 * Builds the rows for mCurrentPath: entries whose list path equals it become file rows, and
	 * entries below it add their first folder segment once. Entries with mShow false are skipped.
	 */
	private void fillListBox()
	{
		// Runs on a worker thread, so the rows are built into a local list and swapped into
		// mList, which the adapter reads, on the UI thread.
		final ArrayList<ListItem> items = new ArrayList<ListItem>(20);
		
		// prida vsechny soubory a adresare na aktulani urovni. Musi byt pridan prvni obvykle pro navrat na nadrazenu
		if(mCurrentPath.isEmpty() == false)
		{
			ListItem item = new ListItem();
			item.mType = BACK;
			items.add(item);
		}	

		ArrayList<PDFInfo> list = mPDFInfo.getList();
		List<String> tempFolderList = new ArrayList<String>();

		int listSize = list.size();

		for(int i = 0; i < listSize; i++)
		{
			PDFInfo pdfInfo = list.get(i);

			if(pdfInfo.mShow == false)
				continue;

			// Paths match regardless of case.
			if(pdfInfo.mListBoxPath.toLowerCase().equalsIgnoreCase(mCurrentPath.toLowerCase()))
			{				
				ListItem item = new ListItem();
				item.mMapInfoPos = i;
				items.add(item);
			}
			else
			{	
				// At the top level every other entry counts as below the current path; otherwise
				// the "/" after the prefix keeps "porto2" from counting as inside "porto".
				if(mCurrentPath.isEmpty() || pdfInfo.mListBoxPath.toLowerCase().startsWith(mCurrentPath.toLowerCase() + "/") == true)
				{	
					// Je to podstrom: pro mCurrentPath = porto a mListBoxPath = porto/folder1/folder2 se vezme folder1

					int len = mCurrentPath.length();
					String folderPathName;
					
					// With a non-empty current path, the extra 1 skips the "/" after the prefix.
					// For example, with current "porto" and "porto/a/b", the text after the prefix
					// is "a/b" and "a" is shown.
					if(pdfInfo.mListBoxPath.contains("/") && mCurrentPath.isEmpty() == false)
						folderPathName = pdfInfo.mListBoxPath.substring(len + 1);
					else
						folderPathName = pdfInfo.mListBoxPath.substring(len);

					String[] folderNames = folderPathName.split("[/]");
					String folderName = folderNames[0];   

					if(folderName.isEmpty() == false)
					{
						// Removes duplicate folder names, with case counted, so several entries in
						// one subfolder give a single row.
						if(tempFolderList.contains(folderName) == false)
							tempFolderList.add(folderName);
					}
				}     
			}
		}		
	
		int folderListSize = tempFolderList.size();
		for(int i = 0; i < folderListSize; i++)
		{
			ListItem item = new ListItem();
			item.mType = FOLDER;
			item.mName = tempFolderList.get(i);
			items.add(item);		
		}

		// mList is swapped and sorted on the UI thread because the adapter reads it there; a fill
		// started before the adapter exists makes notifyDataChanged create it.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mList.clear();
				mList.addAll(items);
				sortList();
				notifyDataChanged();
			}
		});
	}

	/**
	 * Used for folder navigation; the catalogue is not fetched again, only the rows are rebuilt.
	 */
	private void fillListBoxThread()
	{
		// Orientation is fixed while the worker builds the rows; dismissProgress restores it.
		FIFActivity.FixCurrentOrientation(this);
		
		mProgressDialog = ProgressDialog.show(DownloadPDFs.this, getString(R.string.dialogs_FillingListBox), 
				getString(R.string.dialogs_PleaseWait), true);
		
		Thread thread = new Thread() 
		{            
			@Override
			public void run()
			{
				fillListBox();
				Tools.SendMessage(2, 0, mHandlerProgress, "");		
			}
		};

		thread.start();
	}
	
	/**
	 * The sort key: an empty string for BACK, the description for a file row, and the folder name
	 * for a folder row.
	 */
	private String getName(ListItem item)
	{
		switch(item.mType)
		{
		case BACK:
			return "";
			
		case ZIP_FILE:
			PDFInfo pdfInfo = mPDFInfo.getList().get(item.mMapInfoPos);
			return pdfInfo.mDescription;			
			
		case FOLDER:
			return item.mName;
		}	
		
		return "";
	}
	
	/**
	 * Downloads the zip into the temp folder, unzips it into the country's folder under the PDF
	 * directory, then writes the text returned by the unzip into "<fileName>.txt" in that folder.
	 * Each step that fails returns a string resource id, and 0 comes back only after all of them.
	 */
	private int importPDFs(String wwwPath, String fileName, String countryCode)
	{
		String tempFolder = DataFolderDlg.GetTempDirectory();
		
		boolean isOK = ImportNavDatabase.downloadFile(tempFolder, fileName, wwwPath, fileName, 
				0, 100, mHandlerProgress, false, false, mIsImportFinished);
		
		if(isOK)
			return R.string.error_Downloading;
		
		// A cancel during the transfer is reported as a user cancel rather than as a download
		// error.
		if(mIsImportFinished[0])
			return R.string.FIFActivity_CanceledByUser;
		
		String app = DataFolderDlg.getPDFDirectory(2);
		String folder = app + "/" + countryCode;   
		String[] strInfo = new String[1];
	
		isOK = Tools.unzipFileWithSubfolders(this, mHandlerProgress, Tools.mergePathAndFile(tempFolder, fileName), 
				folder, true, mIsImportFinished, strInfo);
		
		if(isOK == false)
			return R.string.FIFActivity_UnzipError;
		
		String file = fileName + ".txt";
		isOK = Tools.saveStringToFile(folder, file, strInfo[0]);
		
		if(isOK == false)
			return R.string.FIFActivity_UnzipError;
		
		return 0;
	}
	
	/**
	 * The first call creates the adapter over the current mList; later calls only tell it the rows
	 * changed.
	 */
	private void notifyDataChanged()
	{
		if(mAdapter == null)
		{	
			mAdapter = new PDFListAdapter();
			setListAdapter(mAdapter);
		}
		else
			mAdapter.notifyDataSetChanged();
	}
	
	private void onContextMenuItemPressed(int id, int position)
	{
		switch(id)
		{
		case MENUITEM_DELETE_COUNTRY:			
			deleteCountryDialog(position);
			break;		
			
		case MENUITEM_SHOW_URL:
			showZipURL(position);
			break;	
		}
	}
	
	private void onCustomMenuItemPressed(int itemId, int position)
	{		
		switch(itemId)
		{
		case R.id.downloadPDFs:
			downloadThread();		
			break;			
			
		case R.id.uncheckAll:
			uncheckAll();		
			break;
		}
	}	

	/**
	 * With no "/" in the path the parent is the top level, so "porto" becomes ""; deeper paths
	 * drop their last segment.
	 */
	private void onGoBack()
	{
		boolean contains = mCurrentPath.contains("/");
		
		if(contains == false) 
		{
			mCurrentPath = "";     
		}
		else
		{
			mCurrentPath = FIFDatabase.RemoveLastFolderFromPath(mCurrentPath, null);     
		}
		
		fillListBoxThread();
	}	
	
	/**
	 * Appends the folder segment: "" plus "a" gives "a", and "a" plus "b" gives "a/b".
	 */
	private void onGoInside(ListItem listItem)
	{
		if(mCurrentPath.isEmpty())
			mCurrentPath += listItem.mName;
		else
			mCurrentPath += "/" + listItem.mName;     
		
		fillListBoxThread();
	}	
	
	private void openCustomContextCustomMenu(CustomMenu customMenu, int position)
	{		
		// A second menu is not opened while one is already showing.
		if(CustomMenuDlg.isAlreadyOpened())
			return;
		
		CustomMenuDlg customContextCustomMenuDlg = new CustomMenuDlg(this, customMenu, position,

		new CustomMenuDlg.OnMenuItemClickListener() 
		{		
			@Override
			public void menuItemPressed(int itemId, int itemPosition) 
			{
				onContextMenuItemPressed(itemId, itemPosition);
			}
		},

		new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() 
			{
			}
		},

		mHideUI);

		customContextCustomMenuDlg.setTitleBarVisibility(1);
		
		if(!isFinishing()) 
			customContextCustomMenuDlg.show();
	}

	private void openImportDlgBadInfo(String error)
	{
		try
		{
			FIFActivity.playSound(this, R.raw.downloading_finished, false);

			MessageDlg messageDlg = new MessageDlg(DownloadPDFs.this,   

			null,    

			new MessageDlg.OKListener() 
			{    	
				@Override
				public void okPressed(String edit) 
				{			
				}
			},
			
			mHideUI);

			messageDlg.setTitle(R.string.FIFActivity_ImportWDError);
			messageDlg.setMessage(error); 
			messageDlg.setTitleIcon(R.drawable.info);

			if(!isFinishing()) 
				messageDlg.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * On OK the activity finishes with RESULT_OK so the caller learns that the download succeeded.
	 */
	private void openImportDlgLastInfo(String info)
	{
		try
		{
			FIFActivity.playSound(this, R.raw.downloading_finished, false);

			MessageDlg messageDlg = new MessageDlg(DownloadPDFs.this,   

			null,    

			new MessageDlg.OKListener() 
			{    	
				@Override
				public void okPressed(String edit) 
				{	
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();														
				}
			},
			
			mHideUI);

			messageDlg.setTitle(R.string.FIFActivity_ImportOK);
			messageDlg.setMessage(info); 
			messageDlg.setTitleIcon(R.drawable.info);

			if(!isFinishing()) 
				messageDlg.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void openOptionsCustomMenu(CustomMenu customMenu)
	{
		if(CustomMenuDlg.isAlreadyOpened())
			return;
		
		CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, customMenu, -1,
				
		new CustomMenuDlg.OnMenuItemClickListener() 
		{			
			@Override
			public void menuItemPressed(int itemId, int position) 
			{
				onCustomMenuItemPressed(itemId, position); 
			}
		},

		new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow() 
			{
			}
		},

		mHideUI);

		customMenuDlg.setTitleBarVisibility(1);
		
		if(!isFinishing()) 
			customMenuDlg.show();
	}
	
	/**
	 * fromSystem is true when called from onPrepareOptionsMenu, which also gets the long-tap
	 * feedback.
	 */
	private void prepareOptionsMenu(boolean fromSystem)
	{
		if(fromSystem)
			FIFActivity.LongTapAction(100, this);
		
		CustomMenu customMenu = new CustomMenu(this);
		customMenu.setType(1);
		customMenu.setColumnNum(2, 2);
		
		boolean ok = customMenu.createMenu(R.menu.download_pdfs);

		if(ok == false)
			return;

		if(customMenu.getItemNum() <= 0)
			return;

		// The download item is enabled only while enableDownload has shown the download layout, so
		// the menu and the button agree.
		customMenu.findItem(R.id.downloadPDFs).setEnabled(((LinearLayout)findViewById(R.id.layoutDownload)).getVisibility() == View.VISIBLE);	
		
		openOptionsCustomMenu(customMenu);
	}

	private void removeInfo()
	{
		mFileInfo = "";
		setInfo();
	}
	
	/**
	 * Status 2 shows yellow and status 3 green; any other value shows white.
	 */
	private void setColor(TextView tv, int downloadStatus)
	{
		switch(downloadStatus)
		{
		case 2:
			tv.setTextColor(Color.YELLOW);
			break;
		case 3:
			tv.setTextColor(Color.GREEN);
			break;		
			
		default:
			tv.setTextColor(Color.WHITE);
			break;
		}
	}
	
	private void setInfo()
	{
		TextView info = (TextView)findViewById(R.id.infotext);
		
		if(mFileInfo.isEmpty())
			info.setVisibility(View.GONE);
		else
		{
			info.setVisibility(View.VISIBLE);
			info.setText(mFileInfo);
		}
	}
	
	/**
	 * Cancelling only sets the shared flag; the worker notices it, ends early and its code 2
	 * message closes the dialog.
	 */
	private void showImportProgressDialog()
	{
		mProgressDialog = new ProgressDialog(this)
		{
			// The back key sets the cancel flag instead of closing the dialog, which is also
			// non-cancelable.
			@Override
			public void onBackPressed()
			{
				mIsImportFinished[0] = true;
			}
		};
				
		mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialogs_Cancel), 
		new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{			
				mIsImportFinished[0] = true;
			}
		});
		
		mProgressDialog.setTitle(getString(R.string.dialogs_Importing));
		mProgressDialog.setMessage(getString(R.string.dialogs_PleaseWait));
		mProgressDialog.setCancelable(false);
		
		if(!isFinishing()) 
		{
			mProgressDialog.show();
			
			// The listener is replaced after show because the button exists only then; with this
			// listener a press sets the flag without dismissing the dialog.
			mProgressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					mIsImportFinished[0] = true;		
				}
			});
		}
	}
	
	private void showZipURL(int position) 
	{
		int itemIndex = mList.get(position).mMapInfoPos;
		final PDFInfo pdfInfo = mPDFInfo.getList().get(itemIndex);

		MessageDlg messageDlg = new MessageDlg(DownloadPDFs.this,    

		new MessageDlg.CancelListener() 
		{    	
			@Override
			public void cancelPressed() 
			{			
			}
		},

		new MessageDlg.OKListener() 
		{    	
			@Override
			public void okPressed(String edit) 
			{			
	            String address = pdfInfo.mSourceURL.trim();	            
	            if (address.isEmpty()) 
	            	return;
	            
	            if (!address.startsWith("http://") && !address.startsWith("https://"))
	            	address = "http://" + address;

	            Uri uri = null;				
				
	            try
	            {
	                uri = Uri.parse(address);

	                Intent intent3 =  new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent3);
	            } 
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		},
		
		mHideUI);

		messageDlg.setTitle(R.string.dialogs_SourceURL);
		messageDlg.setEdit(pdfInfo.mSourceURL);
		messageDlg.setTitleIcon(R.drawable.info);			
		messageDlg.setOKIcon(R.drawable.refresh);
		
		if(!isFinishing()) 
		{
			messageDlg.show();
		}		
	}
	
	/**
	 * Sorts mList in place, so it must run on the UI thread after the rows are swapped in; sort
	 * errors are printed and the list is left as it stands.
	 */
	private void sortList()
	{	
		CompareListItem compareListItem = new CompareListItem();	
		
		try
		{
			Collections.sort(mList, compareListItem);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears every tick, then refreshes the rows and the download summary.
	 */
	private void uncheckAll()
	{
		int size = mPDFInfo.getList().size();

		for(int i = 0; i < size; i++)
		{
			PDFInfo item = mPDFInfo.getList().get(i);
			item.mIsChecked = false;		
			notifyDataChanged();
			enableDownload();
		}
	}

    public void onCancelPressed(View v) 
    {
		Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();		    	
    }
    
    
    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        FIFActivity.SetScreen(this);
        
    	setContentView(R.layout.download_pdfs);  
    	Tools.SetListDivider(this, getListView());
    	
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
    
    	getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{		
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{
				onCreateCustomContextMenu(position);
				return true;
			}
		}); 
    	
		// A non-null value means the activity was recreated after a configuration change; the
		// retained list is assigned before notifyDataChanged so the new adapter binds to it.
		SavedState savedState = (SavedState)getLastNonConfigurationInstance();
		
		if(savedState == null)
		{
			fillInfoAndListBoxThread();
		}
		else
		{
			mCurrentPath = savedState.mCurrentPath;
			mList = savedState.mList;
			mPDFInfo = savedState.mPDFInfo;
			
			setInfo();
			notifyDataChanged();
		}
		
		// Runs in both cases so the free-space line and download button reflect the ticks; on the
		// first load the catalogue may still be empty here, and the worker's code 2 runs it again.
		enableDownload();
    }

    public void onCreateCustomContextMenu(int position)
    {   
    	ListItem listItemSel = mList.get(position);    
    	// Only file rows get a context menu.
    	if(listItemSel.mType != ZIP_FILE)
    		return;
    	
    	FIFActivity.LongTapAction(100, this);
    	
		CustomMenu customMenu = new CustomMenu(this);
		customMenu.setType(1);
		customMenu.setInteligentLandscape(true);		

		PDFInfo pdfInfo = mPDFInfo.getList().get(listItemSel.mMapInfoPos);
		
		boolean enabled = pdfInfo.mSourceURL.isEmpty() == false;
		// Showing the source address is enabled only when the entry has one, and deletion only
		// when the entry's status counts as downloaded.
		customMenu.addMenuItem(MENUITEM_SHOW_URL, -1, getString(R.string.TopoMapDownload_ShowURL) + " " + pdfInfo.mCountryCode, "", R.drawable.icon_url_white).setEnabled(enabled);

		enabled = PDFInfoList.isDownloaded(pdfInfo.mDownloaded);
		customMenu.addMenuItem(MENUITEM_DELETE_COUNTRY, -1, getString(R.string.ContextMenu_Delete) + " " + pdfInfo.mCountryCode, "", R.drawable.icon_delete_red).setEnabled(enabled);
		
		int itemNum = customMenu.getItemNum();
		if(itemNum <= 0)
			return;

		openCustomContextCustomMenu(customMenu, position);
    }    
    
	public void onDownloadPressed(View v)
	{
		downloadThread();
	}
	
    @Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Sent through the handler, so the info text clears after this click has been handled.
		Tools.SendMessage(56, 0, mHandlerProgress, "");	
	
		ListItem listItem = mList.get(position);

		switch(listItem.mType)
		{
		case BACK:
			onGoBack();
			break;
			
		case ZIP_FILE:
			break;
			
		case FOLDER:
			onGoInside(listItem);
			break;
		}
	}
    
    public void onOptionMenuPressed(View v)
    {
		prepareOptionsMenu(false);
    }    	

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {  	
    	prepareOptionsMenu(true);    	
    	// Returning false stops the system menu; the custom menu opened above is used instead.
    	return false;
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() 
    {
    	// Hands over the same list and catalogue objects, so the ticks and the current folder
    	// survive the recreation.
    	SavedState savedState = new SavedState();
    	savedState.mCurrentPath = mCurrentPath;
    	savedState.mList = mList;
    	savedState.mPDFInfo = mPDFInfo;
    	return savedState;
    }	
}
