/*
 * An Android list screen that lets the user pick PDF packages described by a PDFInfoList, download
 * the checked ones and unzip each into a folder named after its country code, or delete a
 * country's folder. The rows form a folder tree built from each package's list-box path. Row
 * indexes point into the info list through mMapInfoPos, and the checked state lives on the info
 * entries. Loading, deleting and importing each run on a worker thread. These threads report back
 * by posting numbered messages to mHandlerProgress, which updates the progress dialog, info line,
 * download bar and list on the main thread. mIsImportFinished is a shared cancel flag that the
 * import code polls. Across a configuration change, the path, rows and info list are handed to the
 * new instance instead of being fetched again.
 */
package gps.ils.vor.glasscockpit;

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

import gps.ils.vor.glasscockpit.PDFInfoList.PDFInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hosts the package list. It finishes with RESULT_OK when the user confirms the success dialog and
 * with RESULT_CANCELED from the cancel button.
 */
public class DownloadPDFs extends ListActivity
  {
  /**
   * Carries the current folder path, the row list and the info list from
   * onRetainNonConfigurationInstance to onCreate of the recreated activity. The same objects are
   * kept, so check marks and rows survive rotation without another network fetch.
   */
  public class SavedState
    {
    String       mCurrentPath = "";
    ArrayList<ListItem> mList         = null;
    PDFInfoList  mPDFInfo     = null;
    }

    /**
     * Row kinds kept in ListItem.mType. getView, onListItemClick and getName all switch on them.
     * ZIP_FILE is a downloadable package, FOLDER is a sub-path and BACK is the "[..]" row.
     */
    private static final int        BACK      = 3;
    private static final int        FOLDER    = 2;
    private static final int        ZIP_FILE  = 1;

    /**
     * Item ids for the long-press menu built in onCreateCustomContextMenu and dispatched in
     * onContextMenuItemPressed.
     */
    private static final int        MENUITEM_DELETE_COUNTRY = 10001;
    private static final int        MENUITEM_SHOW_URL       = 10002;

  /**
   * One field is shared by the fill, delete and import dialogs, each of which assigns a new
   * dialog. dismissProgress sets it back to null, which is why several handler cases check for
   * null before using it.
   */
  private ProgressDialog mProgressDialog;
  /**
   * The master package list. Rows store indexes into getList(), and mIsChecked is kept on these
   * entries, so check marks persist while the user moves between folders.
   */
  private PDFInfoList    mPDFMapInfo = new PDFInfoList();
  /**
   * Stays false in this class. It is only passed through to every dialog and to the no-internet
   * handler.
   */
  private boolean          mHideUI   = false;
  /**
   * Text for the infotext label that setInfo shows. It is hidden while empty, and removeInfo
   * empties it on every list click.
   */
  private String           mFileInfo = "";
  
  /*************************************************************
   * List Box variables
   *************************************************************/
  private String                  mCurrentPath  = "";
  /**
   * The adapter is constructed over this exact list object. fillListBox therefore replaces its
   * contents with clear and addAll instead of assigning a new list. The one reassignment, in
   * onCreate, happens before the adapter exists.
   */
  private ArrayList<ListItem> mList         = new ArrayList<ListItem>(20);
  /**
   * Created lazily by the first notifyDataChanged call and reused after that.
   */
  private PDFListAdapter         mAdapter       = null;
  /**
   * A one-element array, so the same flag object can be handed to downloadFile and
   * unzipFileWithSubfolders and read by them. The import dialog's back key and Cancel button set
   * it to true. downloadThread resets it to false before each run.
   */
  private volatile boolean        mIsImportFinished[] = new boolean[1];

  /**
   * One visible row. mMapInfoPos is set only for file rows, where it indexes
   * mPDFMapInfo.getList(), and stays -1 otherwise. mName is used only by folder rows.
   */
  class ListItem
    {
    int    mType       = ZIP_FILE;
    int    mMapInfoPos = -1;
    String mName       = "";
    }

  /**
   * Delegates to the outer compareListItems so the comparison can use getName and the outer info
   * list.
   */
  class CompareListItem implements Comparator<ListItem>
    {
    @Override
    public int compare(ListItem o1, ListItem o2)
      {
      return (compareListItems(o1, o2));
      }
    }
  
  /**
   * Binds mList to download_pdf_row views. Each row holds both a file layout and a folder layout,
   * and getView shows one and hides the other by row type.
   */
  class PDFListAdapter extends ArrayAdapter<ListItem>
    {
    PDFListAdapter()
      {
      super(DownloadPDFs.this, R.layout.download_pdf_row, mList);
      }

    /**
     * Reuses convertView when given one. Every visible field, colour and check state is therefore
     * set again on each call, so a recycled row never keeps values from another position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
      {
      View row = convertView;
      ListItem li = mList.get(position);
      if (row == null)
          row = getLayoutInflater().inflate(R.layout.download_pdf_row, parent, false);

        /*******************************************************************
         * Put the listener for the checkbox and set the row values
         *******************************************************************/
        CheckBox cb = (CheckBox) row.findViewById(R.id.downloadCheckBox);
        // The tag holds the row position, so the single click listener can find which row was
        // toggled.
        cb.setTag(Integer.valueOf(position));
        // Copies the new check state onto the package's info entry, then recomputes the needed
        // space and download bar through enableDownload.
        cb.setOnClickListener(new View.OnClickListener()
          {
          @Override
          public void onClick(View v)
            {
            CheckBox cb = (CheckBox) v;
            int    pos = (Integer) cb.getTag();
            ListItem li = mList.get(pos);
            // Only file rows have a valid mMapInfoPos. Taps on checkboxes of other rows change
            // nothing in the info list.
            if (li.mType == ZIP_FILE)
              {
              PDFInfo mi = (PDFInfo) mPDFMapInfo.getList().get(li.mMapInfoPos);
              mi.mIsChecked = cb.isChecked();
              enableDownload();
              } // if
            } // onClick
          });

        switch (li.mType)
          {
          case ZIP_FILE:
            {
            ((LinearLayout) row.findViewById(R.id.file_row)).setVisibility(View.VISIBLE);
            ((LinearLayout) row.findViewById(R.id.folder_row)).setVisibility(View.GONE);

            // The row points at its package by index into the info list, not by a copy.
            PDFInfo mi = (PDFInfo) mPDFMapInfo.getList().get(li.mMapInfoPos);

            TextView label = (TextView) row.findViewById(R.id.description);
            setColor(label, mi.mDownloaded);
            label.setText(mi.mDescription);

            label = (TextView) row.findViewById(R.id.countryCode);
            setColor(label, mi.mDownloaded);
            label.setText(mi.mCountryCode);

            label = (TextView) row.findViewById(R.id.language);
            setColor(label, mi.mDownloaded);
            label.setText(mi.mLanguageCode);
            
            label = (TextView) row.findViewById(R.id.fileSize);
            setColor(label, mi.mDownloaded);
            // The size string is shown as it is, with " GB" appended. enableDownload parses the
            // same string as a float number of gigabytes.
            label.setText(mi.mFileSize + " " + "GB");

            label = (TextView) row.findViewById(R.id.timeFile);
            setColor(label, mi.mDownloaded);
            label.setText(mi.mFileTime);

            label = (TextView) row.findViewById(R.id.timeDownloaded);
            setColor(label, mi.mDownloaded);
            label.setText(mi.mDownloadedTime);
            // The downloaded-time label is hidden when it has no text or when mDownloaded is 3. It
            // is shown in every other case.
            if (mi.mDownloadedTime.isEmpty() || mi.mDownloaded == 3)
              label.setVisibility(View.GONE);
            else
              label.setVisibility(View.VISIBLE);

            label = (TextView) row.findViewById(R.id.notes);
            label.setText(mi.mNotes);
            // Notes appear only when present. The colour is applied only when the label is shown.
            if (mi.mNotes.length() > 0)
              {
              label.setVisibility(View.VISIBLE);
              setColor(label, mi.mDownloaded);
              }
            else
              label.setVisibility(View.GONE);
            
            cb.setVisibility(View.VISIBLE);
            // The check box reflects the info entry's flag, so a recycled view cannot carry over
            // another row's tick.
            cb.setChecked(mi.mIsChecked);
            cb.setTag(Integer.valueOf(position));
            break;
            } // case FILE
          
          // A folder row shows the next path component stored in mName, with the folder icon.
          case FOLDER:
            {
            ((LinearLayout) row.findViewById(R.id.file_row)).setVisibility(View.GONE);
            ((LinearLayout) row.findViewById(R.id.folder_row)).setVisibility(View.VISIBLE);
            ((TextView) row.findViewById(R.id.folder_name)).setText(li.mName);
            ((ImageView) row.findViewById(R.id.icon)).setImageResource(R.drawable.foldericon);
            break;
            } // case FOLDER

          // The back row has no name of its own and always shows "[..]".
          case BACK:
            {
            ((LinearLayout) row.findViewById(R.id.file_row)).setVisibility(View.GONE);
            ((LinearLayout) row.findViewById(R.id.folder_row)).setVisibility(View.VISIBLE);
            ((TextView) row.findViewById(R.id.folder_name)).setText("[..]");
            ((ImageView) row.findViewById(R.id.icon)).setImageResource(R.drawable.folderback);
            break;
            } // case BACK
          } // switch

        return(row);
        }

      }

  /**********************************************
   * mHandlerProgress
   **********************************************/
  Handler mHandlerProgress = new Handler()
    {
    @Override
    public void handleMessage(Message msg)
      {   
      // A message with no text becomes an empty string, so the toast and dialog cases never
      // receive null.
      String  message = msg.getData().getString("message");
      if (message == null)
        message = "";

      switch (msg.what)
        {
        // "total" carries the current progress value.
        case 1: 
          if (mProgressDialog != null)
            mProgressDialog.setProgress(msg.getData().getInt("total")); break;      
        // Sent when any background job ends. It refreshes the info line, download bar and list,
        // then closes the progress dialog.
        case 2: setInfo();
                enableDownload();
                notifyDataChanged(); 
                dismissProgress(); break;      
        case 3: InfoEngine.Toast(DownloadPDFs.this, message, Toast.LENGTH_LONG);
                break;
        case 4: if (mProgressDialog != null)
                  mProgressDialog.setMessage(message);
                  break;      
        // "total" carries the progress maximum.
        case 5: mProgressDialog.setMax(msg.getData().getInt("total")); break;
        // "total" carries a list position to scroll to.
        case 6: setSelection(msg.getData().getInt("total")); break;
        // Final results of an import: 8 opens the success dialog and 16 opens the error dialog
        // with the message text.
        case 8: openImportDlgLastInfo(message); break;
        case 16: openImportDlgBadInfo(message); break;
        case 20: dismissProgress(); finish(); break;
        // For 47 and 48, "total" holds a string resource id, not a number to display.
        case 47: 
          InfoEngine.Toast(DownloadPDFs.this, 
                           getString(msg.getData().getInt("total")), 
                           Toast.LENGTH_LONG);
          break;
        case 48: 
          if (mProgressDialog != null)
            mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
          break;
        // Clears the info line. onListItemClick posts this on every tap.
        case 56: removeInfo(); break;        
        // No internet connection: shown through MyPrefs, which is also given the finish flag.
        case 57: 
          MyPrefs.displayNoInternetAndFinish(DownloadPDFs.this, 0, mHideUI);
          break;
        } // switch
     
      } // HandleMessage     
    }; // Handler
    
  /****************************************************
   * onCreate
   * @param savedInstanceState
   ****************************************************/
  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    FIFActivity.SetScreen(this);
    this.setContentView(R.layout.download_pdfs);
    MyPrefs.SetListDivider(getListView());
    // Keeps the screen on while this activity is in front, which covers long downloads.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // A long press opens the custom context menu. Returning true consumes the event, so no click
    // follows.
    getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
      {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id)
        {
        onCreateCustomContextMenu(pos);
        return (true);
        }
      });


    /******************************
     * Restore the saved state
     ******************************/
    SavedState state = (SavedState) getLastNonConfigurationInstance();
    // On a first launch the info list is fetched on a worker thread. After a configuration change,
    // the retained objects are reused and the list is redrawn at once.
    if (state == null)
      fillInfoAndListBoxThread();
    else
      {
      mCurrentPath = state.mCurrentPath;
      mList = state.mList;
      mPDFMapInfo = state.mPDFInfo;
      setInfo();
      notifyDataChanged();
      } // else

    // On a first launch this runs before the fill thread finishes. Message 2 runs it again once
    // the list is filled.
    enableDownload();
    } // onCreate

  /****************************************
   * onRetainNonConfigurationInstance
   ****************************************/
  @Override
  public Object onRetainNonConfigurationInstance()
    {
    // Stores references to the live objects, not copies.
    SavedState state = new SavedState();
    state.mCurrentPath = mCurrentPath;
    state.mList = mList;
    state.mPDFInfo   = mPDFMapInfo;
    return (state);
    } // onRetainNonConfigurationInstance

  /****************************************
   * onPrepareOptionsMenu
   ****************************************/
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
    {
    // The custom popup opened inside prepareOptionsMenu replaces the system menu, so false is
    // returned to keep the system menu from showing.
    prepareOptionsMenu(true);
    return (false);
    } // onPrepareOptionsMenu
  
  /************************************************************8
   * prepareOptionsMenu
   ************************************************************88*/
  private void prepareOptionsMenu(boolean showPopup)
    {
    // true when reached from the menu key path and false from the on-screen menu button. The
    // LongTapAction call is the only difference.
    if (showPopup)
      FIFActivity.LongTapAction(100, this);
    
    CustomMenu popupMenu = new CustomMenu(this);
    popupMenu.setType(1);
    popupMenu.setColumnNum(2, 2);
    
    if (popupMenu.createMenu(R.menu.download_pdfs))
      {
      if (popupMenu.getItemNum() > 0)
        {
        // Download is enabled exactly when enableDownload left the download bar visible: at least
        // one package checked and, when free space is known, enough of it.
        popupMenu.findItem(R.id.downloadPDFs).setEnabled
          (((LinearLayout)findViewById(R.id.layoutDownload)).getVisibility() == View.VISIBLE);
        openOptionsCustomMenu(popupMenu);
        } // if
      } // if
    } // prepareOptionsMenu

  private void openOptionsCustomMenu(CustomMenu popupMenu)
    {
    // Skips opening a second menu while one is already up.
    if (CustomMenuDlg.isAlreadyOpened() == false)
      {
      CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, popupMenu, -1, 
        new CustomMenuDlg.OnMenuItemClickListener()
          {
          @Override
          public void menuItemPressed(int menuItemID, int contextMenuPos)
            {onCustomMenuItemPressed(menuItemID, contextMenuPos);}
          },
        new CustomMenuDlg.OnDetachedFromWindow()
          {
          @Override
          public void detachedFromWindow(){}  
          }, mHideUI);
      customMenuDlg.setTitleBarVisibility(1);
      // Avoids showing a dialog on an activity that is already finishing.
      if (isFinishing() == false)
        customMenuDlg.show();
      } // if      
    } // openOptionsCustomMenu

  private void onCustomMenuItemPressed(int menuItemID, int contextMenuPos)
    {
    switch (menuItemID)
      {
      case R.id.downloadPDFs: downloadThread(); break;
      case R.id.uncheckAll: uncheckAll(); break;
      }
    } // onCustomMenuItemPressed
  
  /****************************************
   * dismissProgress
   ****************************************/
  private void dismissProgress()
    {
    // Dismisses only a showing dialog. Any exception from dismiss is swallowed, and the field is
    // then left as it was. The orientation call runs whether or not a dialog existed.
    if (mProgressDialog != null && mProgressDialog.isShowing())
      {
      try
        {
        mProgressDialog.dismiss();
        mProgressDialog = null;
        } catch (Exception e)
          {
          } // catch
      }
    FIFActivity.SetRequestOrientation(this);
    } // dismissProgress

  /*********************************************
   * onCreateCustomContextMenu
   *********************************************/
  public void onCreateCustomContextMenu(int pos)
    {
    // Only file rows get a context menu. Long-pressing a folder or back row does nothing visible.
    ListItem li = mList.get(pos);
    if (li.mType == ZIP_FILE)
      {
      FIFActivity.LongTapAction(100, this);
    
      CustomMenu contextMenu = new CustomMenu(this);
      contextMenu.setType(1);
      contextMenu.setInteligentLandscape(true);
      
      PDFInfo pi = (PDFInfo) mPDFMapInfo.getList().get(li.mMapInfoPos);
      
      // Show URL is enabled only when the package has a source URL. Delete is enabled only when
      // PDFInfoList.isDownloaded accepts the package's mDownloaded value.
      contextMenu.addMenuItem(MENUITEM_SHOW_URL, -1,
        getString(R.string.TopoMapDownload_ShowURL) + " " + pi.mCountryCode, "", 
        R.drawable.icon_url_white).setEnabled(pi.mSourceURL.isEmpty() == false);

      contextMenu.addMenuItem(MENUITEM_DELETE_COUNTRY, -1, 
        getString(R.string.ContextMenu_Delete) + " " + pi.mCountryCode, "",
        R.drawable.icon_delete_red).setEnabled(
          PDFInfoList.isDownloaded(pi.mDownloaded));
      if (contextMenu.getItemNum() > 0)
      openCustomContextCustomMenu(contextMenu, pos);
      }
    } // onCreateCustomContextMenu
      
  private void openCustomContextCustomMenu(CustomMenu contextMenu, int contextMenuPos)
    {
    if (CustomMenuDlg.isAlreadyOpened() == false)
      {
      // The row position is passed into the dialog and returned with the pressed item, so the
      // handlers know which package was chosen.
      CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, contextMenu, contextMenuPos, 
        new CustomMenuDlg.OnMenuItemClickListener()
          {
          @Override
          public void menuItemPressed(int menuItemID, int contextMenuPos)
            {onContextMenuItemPressed(menuItemID, contextMenuPos);}
          },
        new CustomMenuDlg.OnDetachedFromWindow()
          {
          @Override
          public void detachedFromWindow(){}  
          }, mHideUI);
      customMenuDlg.setTitleBarVisibility(1);
      if (isFinishing() == false)
        customMenuDlg.show();
      } // if      
    } // openCustomContextCustomMenu

  private void onContextMenuItemPressed(int menuItemID, int contextMenuPos)
    {
    switch (menuItemID)
      {
      // contextMenuPos is the mList row index captured at the long press, not an info-list index.
      case MENUITEM_DELETE_COUNTRY: deleteCountryDialog(contextMenuPos); break;
      case MENUITEM_SHOW_URL: showZipURL(contextMenuPos); break;
      }
    } // onContextMenuItemPressed
  
  /***************************************
   * removeInfo
   ***************************************/
  private void removeInfo()
    {
    // Emptying the text makes setInfo hide the label.
    mFileInfo = "";
    setInfo();
    } // removeInfo

  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
    {
    // Posted instead of called directly, so the info line is cleared after this click has been
    // handled.
    MyPrefs.SendMessage(56, 0, mHandlerProgress, "");

    ListItem li = mList.get(position);
    switch (li.mType)
      {
      // Tapping a file row does nothing. Selection happens only through its checkbox.
      case ZIP_FILE: break;
      case FOLDER:   onGoInside(li); break;
      case BACK:     onGoBack(); break;
      } // switch
    } // onListItemClick

  /***************************************
   * notifyDataChanged
   ***************************************/
  private void notifyDataChanged()
    {
    // The first call creates the adapter over mList and attaches it to the list view. Later calls
    // only notify the adapter that its data changed.
    if (mAdapter == null)
      {
      mAdapter = new PDFListAdapter();
      
      setListAdapter(mAdapter);
      }
    else
      mAdapter.notifyDataSetChanged();
    }

  /**
   * Plays the finished sound and shows the success dialog. OK returns RESULT_OK and closes the
   * screen. Failures while building or showing the dialog are only logged.
   */
  private void openImportDlgLastInfo(String message)
    {
    try
      {
      FIFActivity.playSound(DownloadPDFs.this, R.raw.downloading_finished, false);
         
      MessageDlg dlg = new MessageDlg(this,
                                      null, 
                                      new MessageDlg.OKListener()
                                        {
                                        @Override
                                        public void okPressed(String editText)
                                          {
                                          Intent intent = new Intent();
                                          setResult(RESULT_OK, intent);
                                          finish();
                                          }
                                        }, mHideUI);
      dlg.setTitle(R.string.FIFActivity_ImportOK);
      dlg.setMessage(message);
      dlg.setTitleIcon(R.drawable.info);
      if (isFinishing() == false)
        dlg.show();
      } catch (Exception e)
        {
        e.printStackTrace();
        } // catch
    } // openImportDlgLastInfo

  /**
   * Shows the import error with the same sound. OK only closes the dialog, so the user stays on
   * the list and can try again.
   */
  private void openImportDlgBadInfo(String message)
    {
    try
      {
      FIFActivity.playSound(DownloadPDFs.this, R.raw.downloading_finished, false);
      MessageDlg dlg = new MessageDlg(this,
                                      null,
                                      new MessageDlg.OKListener()
                                        {
                                        @Override
                                        public void okPressed(String editText)
                                          {
                                          }
                                        }, mHideUI);
      dlg.setTitle(R.string.FIFActivity_ImportWDError);
      dlg.setMessage(message);
      dlg.setTitleIcon(R.drawable.info);
      if (isFinishing() == false)
        dlg.show();
      } catch (Exception e)
        {
        e.printStackTrace();
        } // catch
    } // openImportDlgBadInfo

  /*********************************************8
   * fillInfoAndListBoxThread
   *********************************************/
  private void fillInfoAndListBoxThread()
    {
    // The indeterminate dialog stays up until message 2 dismisses it.
    mProgressDialog = ProgressDialog.show(DownloadPDFs.this, getString(R.string.dialogs_FillingListBox),
        getString(R.string.dialogs_PleaseWait), true);

    Thread thread = new Thread()
      {
      @Override
      public void run()
        {
        // Download the PDF information
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        // A result of 1 from CheckInternetConnection is handled as no connection. Because of the
        // short-circuit, downloadInfo runs only when that check passes. A failed downloadInfo also
        // leads to the no-internet path.
        if (MyPrefs.CheckInternetConnection(conMan, true) == 1 ||
            mPDFMapInfo.downloadInfo(DownloadPDFs.this, true) == false)
          {
          MyPrefs.SendMessage(57, 0, mHandlerProgress, ""); 
          MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
          }
        else
          {
          // fillListBox posts its row swap to the main thread before message 2 is posted, so the
          // swap is queued first.
          fillListBox();
          MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
          } // else
        } // run
      };
    thread.start();    
    } // fillInfoAndListBoxThread

  /*********************************************8
   * onGoBack
   *********************************************/
  private void onGoBack()
    {
    // A single-level path such as "Europe" goes back to the root "". Deeper paths are passed to
    // RemoveLastFolderFromPath.
    if (mCurrentPath.contains("/") == false)
      mCurrentPath = "";
    else
      mCurrentPath = FIFDatabase.RemoveLastFolderFromPath(mCurrentPath, null);
    fillListBoxThread();
    } // onGoBack

  private void onGoInside(ListItem li)
    {
    // Example: at the root, entering "Europe" gives "Europe". Entering "CZ" from there gives
    // "Europe/CZ".
    if (mCurrentPath.isEmpty())
      mCurrentPath += li.mName;
    else
      mCurrentPath += "/" + li.mName;
    
    fillListBoxThread();
    } // onGoInside
  
  /***********************************************
   * fillListBoxThread
   ***********************************************/
  private void fillListBoxThread()
    {
    // Called before the dialog appears. dismissProgress later calls SetRequestOrientation.
    FIFActivity.FixCurrentOrientation(this);
    
    mProgressDialog = ProgressDialog.show(DownloadPDFs.this, getString(R.string.dialogs_FillingListBox),
          getString(R.string.dialogs_PleaseWait), true);
      Thread CheckFilesThread = new Thread()
        {
        @Override
        public void run()
           {
           fillListBox();
           MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
           } // run
        };
      CheckFilesThread.start();
    } // fillListBoxThread 
  
  /*********************************************8
   * fillListBox
   *********************************************/
  private void fillListBox()
    {
    // Rebuilds mList for mCurrentPath. Packages whose path equals the current path become file
    // rows. Packages in deeper paths add one folder row per distinct next-level name. Packages
    // with mShow false are skipped. Runs on a worker thread, so the rows are built into a local
    // list and swapped into mList, which the adapter reads, on the UI thread.
    final ArrayList<ListItem> list = new ArrayList<ListItem>(20);

    // If non-root path, enter ..
    if (mCurrentPath.isEmpty() == false)
      {
      // Any non-root path gets a back row. compareListItems always sorts it first.
      ListItem li = new ListItem();
      li.mType = BACK;
      list.add(li);
      } // if

    // Go through all PDF entries, add the ones in the current path and collect the subfolders
    ArrayList<PDFInfo> allZipList = mPDFMapInfo.getList();
    List<String>    folderList = new ArrayList<String>();

    int size = allZipList.size();
    for (int i = 0; i < size; i++)
      {
      PDFInfo pi = allZipList.get(i);
      // Packages with mShow false produce neither a file row nor a folder row.
      if (pi.mShow == false)
        continue;
      
      // If file, add to the list
      if (pi.mListBoxPath.toLowerCase().equalsIgnoreCase(mCurrentPath.toLowerCase()))
        {
        ListItem li = new ListItem();
        // mType keeps its ZIP_FILE default, so only the index needs setting.
        li.mMapInfoPos = i;
        list.add(li);
        }
      else if (mCurrentPath.isEmpty() || pi.mListBoxPath.toLowerCase().startsWith(mCurrentPath.toLowerCase() + "/"))
        {
        // index 0 is the current level name, index 1 - next level
        String splitted[]; 
        
        // Example: at "Europe", the path "Europe/CZ/Charts" gives "CZ/Charts" and folder "CZ". At
        // the root, "Europe/CZ" is split whole and gives "Europe". The +1 skips the slash after
        // the current path.
        if (pi.mListBoxPath.contains("/") && mCurrentPath.isEmpty() == false)
          splitted = pi.mListBoxPath.substring(mCurrentPath.length() + 1).split("[/]");
        else
          splitted = pi.mListBoxPath.substring(mCurrentPath.length()).split("[/]");
        
        String folder = splitted[0];
        // An empty first component, as from "Europe/" viewed at "Europe", adds no folder.
        // Duplicates are checked with case-sensitive matching.
        if (folder.isEmpty() == false && folderList.contains(folder) == false)
          folderList.add(folder);
        } // else if
      } // for i

    // Add the folders to the list
    size = folderList.size();
    for (int i = 0; i < size; i++)
      {
      ListItem li = new ListItem();
      li.mType = FOLDER;
      li.mName = folderList.get(i);
      list.add(li);
      } // for i
    
    // Rows are built off the main thread and swapped into the adapter's list only on the main
    // thread.
    runOnUiThread(new Runnable()
      {
      @Override
      public void run()
        {
        mList.clear();
        mList.addAll(list);
        // Sorted after the swap, so the adapter never sees the list unsorted once notified.
        sortList();
        notifyDataChanged();
        } // run
      });
    } // fillListBox

  /***********************************************
   * sortList
   ***********************************************/
  private void sortList()
    {
    // Sort failures are only logged, and the list keeps whatever order it reached.
    CompareListItem cli = new CompareListItem();
    
    try
      {
      Collections.sort (mList, cli);
      } catch (ArrayIndexOutOfBoundsException e)
        {
        e.printStackTrace();
      } catch(Exception e)
        {
        e.printStackTrace();
        } // catch
    } // sortList

  /***********************************************
   * compareListItems
   * @param   o1
   * @param   o2
   * @return  
   ***********************************************/
  private int compareListItems(ListItem o1, ListItem o2)
    {
    // A back row always sorts first. All other rows sort by name, ignoring case, so files, named
    // by description, and folders are mixed alphabetically. For example, the folder "Austria"
    // comes before the file "Belgium charts".
    int ret = 0;

    // Return back
    if (o1.mType == BACK)
      ret = -1;
    else if (o2.mType == BACK)
      ret = 1;
    else
      {
      String name1 = getName(o1); 
      String name2 = getName(o2);
      ret = name1.compareToIgnoreCase(name2);
      } // else

    return (ret);
    } // compareListItems

  /**************************************************8
   * getName
   * @param li
   * @return
   ***************************************************/
  private String getName(ListItem li)
    {
    // A back row's name is empty. It never reaches the name comparison, because the back checks
    // come first.
    String name = "";
    switch (li.mType)
      {
      case BACK: break;
      case ZIP_FILE: name = mPDFMapInfo.getList().get(li.mMapInfoPos).mDescription; break;
      case FOLDER: name = li.mName; break;
      } // switch
    return (name);
    } // getName
  
  /*******************************************
   * enableDownload
   *******************************************/
  private void enableDownload()
    {
    // Collects the descriptions of all checked packages, comma-separated, and sums 2.2 times each
    // size. Example: checked sizes "1.5" and "0.5" need 3.3 + 1.1 = 4.4 GB. A size that cannot be
    // parsed adds nothing, but its package still counts as checked.
    boolean enable = false;
    float   neededSpace = 0.f;
    String  zipFiles = "";
    
    int size = mPDFMapInfo.getList().size();
    for (int i = 0; i < size; i++)
      {
      PDFInfo pdf = mPDFMapInfo.getList().get(i);
      if (pdf.mIsChecked)
        {
        if (zipFiles.isEmpty() == false)
          zipFiles += ", "; 
        zipFiles += pdf.mDescription;
        enable = true;
        try
          {
          // Reserve 2.2 times the file size
          neededSpace += (Float.valueOf(pdf.mFileSize) * 2.2f); 
          } catch (NumberFormatException e)
            {
            }
        } // if
      } // for i

    // Bytes are converted to decimal gigabytes, dividing by 10^9, to match the GB values in the
    // size strings.
    float freeSpaceGB = (float) MyPrefs.GetFreeSpace() / 1000000000.f;
    TextView label = (TextView) findViewById(R.id.sizeInfo);
    if (freeSpaceGB == -1.f)
      {
      label.setText(R.string.rmpasDownload_ImpossibleCalculate);
      label.setTextColor(Color.rgb(255, 165, 0)); // Orange
      }
    else
      {
      label.setText(String.format("%s %.1f GB, %s %.1f GB", 
        getString(R.string.rmpasDownload_AvailableSpace), freeSpaceGB, 
        getString(R.string.rmpasDownload_Needed), neededSpace));
      // Example: 4.4 GB needed against 3.0 GB free turns the label red and hides the download bar
      // even though packages are checked.
      if (neededSpace > freeSpaceGB)
        {
        enable = false;
        label.setTextColor(Color.RED);
        }
      else
        label.setTextColor(Color.GREEN);
      }
    
    // The bar's visibility doubles as the enabled state of the Download menu item.
    if (enable)
      ((LinearLayout)findViewById(R.id.layoutDownload)).setVisibility(View.VISIBLE);
    else
      ((LinearLayout)findViewById(R.id.layoutDownload)).setVisibility(View.GONE);

    TextView pdfToDownload = (TextView) findViewById(R.id.pdfToDownload);
    pdfToDownload.setText(zipFiles);
    // The list of chosen packages is hidden when nothing is checked.
    if (zipFiles.isEmpty())
      pdfToDownload.setVisibility(View.GONE);
    else
      pdfToDownload.setVisibility(View.VISIBLE);
    } // enableDownload

  /***************************************************
   * setColor
   * @param label
   * @param downloaded
   ***************************************************/
  private void setColor(TextView label, int downloaded)
    {
    // mDownloaded 2 shows yellow, 3 shows green, and any other value shows white.
    switch (downloaded)
      {
      case 2:  label.setTextColor(Color.YELLOW); break;
      case 3:  label.setTextColor(Color.GREEN); break;
      default: label.setTextColor(Color.WHITE); break;
      }
    } // setColor

  /*****************************************************
   * setInfo
   *****************************************************/
  private void setInfo()
    {
    TextView label = (TextView) findViewById(R.id.infotext);

    if (mFileInfo.isEmpty())
      label.setVisibility(View.GONE);
    else
      {
      label.setVisibility(View.VISIBLE);
      label.setText(mFileInfo);
      } // else
    } // setInfo

  /**
   * The on-screen menu button opens the same popup without the long-tap action.
   */
  public void onOptionMenuPressed(View v)
    {
    prepareOptionsMenu(false);
    } // onOptionMenuPressed
  
  /**********************************************
   * onCancelPressed
   **********************************************/
  public void onCancelPressed(View v)
    {
    Intent intent = new Intent();
    setResult(RESULT_CANCELED, intent);
    finish();
    } // onCancelPressed

  public void onDownloadPressed(View v)
    {
    downloadThread();
    } // onDownloadPressed
  
  /**
   * Clears every package's check mark, including those in folders not currently shown, then
   * refreshes the list and download bar.
   */
  private void uncheckAll()
    {
    int size = mPDFMapInfo.getList().size();
    for (int i = 0; i < size; i++)
      {
      PDFInfo pdf = mPDFMapInfo.getList().get(i);
      pdf.mIsChecked = false;
      notifyDataChanged();
      enableDownload();
      } // for i
    } // uncheckAll

  /****************************************************
   * showImportProgressDialog
   ****************************************************/
  private void showImportProgressDialog()
    {
    // Use this dialog to override the back button
    mProgressDialog = new ProgressDialog(this)
      {
      @Override
      public void onBackPressed()
        {
        mIsImportFinished[0] = true;
        }
      };
      
    mProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, 
        getString(R.string.dialogs_Cancel), 
        new DialogInterface.OnClickListener()
          {
          @Override
          public void onClick(DialogInterface dialog, int which)
            {
            mIsImportFinished[0] = true;
            }
          });

    mProgressDialog.setTitle(getString(R.string.dialogs_Importing));
    mProgressDialog.setMessage(getString(R.string.dialogs_PleaseWait));
    mProgressDialog.setCancelable(false);
    
    if (isFinishing() == false)
      {
      mProgressDialog.show();
      
      // getButton has a result only after show. Replacing the button view's own listener stops the
      // dialog's default dismissal on click, so Cancel only raises the flag and the dialog stays
      // up until the worker finishes.
      mProgressDialog.getButton(DialogInterface.BUTTON_NEUTRAL).
        setOnClickListener(new View.OnClickListener()
          {
          @Override
          public void onClick(View v)
            {
            mIsImportFinished[0] = true;
            } // onClick
          });
      } // if
    } // showImportProgressDialog
  
  /****************************************************
   * downloadThread
   ****************************************************/
  private void downloadThread()
    {
    // Reset before the dialog appears, so a cancel from an earlier run does not stop this one.
    mIsImportFinished[0] = false;
    showImportProgressDialog();
    
    Thread thread = new Thread()
      {
      @Override
      public void run()
        {
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        // Without a connection, message 57 is sent, then message 2 closes the progress dialog, and
        // nothing is deleted or downloaded.
        if (MyPrefs.CheckInternetConnection(conMan, true) == 1)
          {
          MyPrefs.SendMessage(57, 0, mHandlerProgress, ""); 
          MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
          return;
          }

        // download returns 0 or a string resource id. Message 2 closes the progress dialog before
        // the result dialog is posted.
        int retVal = download();
        MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
        if (retVal == 0)
          MyPrefs.SendMessage(8, 0, mHandlerProgress, "");
        else
          MyPrefs.SendMessage(16, 0, mHandlerProgress, getString(retVal));   
        } // run
      };
    thread.start();    
    } // downloadThread

  /****************************************************
   * download
   ****************************************************/
  private int download()
    {
    // Removes the folder of every code from getAllCountryCodes before anything is downloaded.
    ArrayList<String> allCodes = mPDFMapInfo.getAllCountryCodes();

    int size = allCodes.size();
    // With no codes, the run stops at once with the no-PDF message id.
    if (size == 0)
      return (R.string.downloadPDFs_NoPDF);
    
    // Delete the imported countries
    for (int i = 0; i < size; i++)
      {
      String rootFolder = DataFolderDlg.getPDFDirectory(2) + "/" +
                          allCodes.get(i);
      File file = new File(rootFolder);
      MyPrefs.DeleteRecursive(file);
      } // for i

    // The cancel flag is checked after the deletion pass and again before each package.
    if (mIsImportFinished[0])
      return (R.string.FIFActivity_CanceledByUser);
    
    // Download 
    size = mPDFMapInfo.getList().size();
    for (int i = 0; i < size; i++)
      {
      PDFInfo pdf = mPDFMapInfo.getList().get(i);
      if (pdf.mIsChecked)
        {
        if (mIsImportFinished[0])
          return (R.string.FIFActivity_CanceledByUser);
        
        // The first package that fails ends the loop and later packages are not tried. The
        // imported-information file is saved only after every checked package succeeds.
        int retVal = importPDFs(pdf.mWWWPath, pdf.mFileName, pdf.mCountryCode);
        if (retVal != 0)
          return (retVal);
        } // if
      } // for i
    
    mPDFMapInfo.saveImportedInformationFile();
    
    return (0);
    } // download

  /**************************************************
   * importPDFs
   * @param wwwPath
   * @param zipFileName
   * @param countryCode
   * @return
   **************************************************/
  private int importPDFs(String wwwPath, String zipFileName, String countryCode)
    {
    // As used here, a true result from downloadFile is taken as a failed download. The zip goes to
    // the temp directory under its own file name, and the cancel flag is passed so the download
    // can stop early.
    int retVal = 0;
    // Download the zip file
    if (ImportNavDatabase.downloadFile(DataFolderDlg.GetTempDirectory(),
                                       zipFileName,
                                       wwwPath,
                                       zipFileName,
                                       0,
                                       100,
                                       mHandlerProgress,
                                       false, 
                                       false, 
                                       mIsImportFinished
                                       ) == true)
      retVal = R.string.error_Downloading;
    else
      {
      if (mIsImportFinished[0])
        return (R.string.FIFActivity_CanceledByUser);
    
      // Example: country "CZ" with zip "cz.zip" unpacks into getPDFDirectory(2) + "/CZ" and writes
      // the description to "cz.zip.txt" there.
      String rootFolder = DataFolderDlg.getPDFDirectory(2) + "/" +
                          countryCode;
      
      // Unzip the PDFs
      String topoMapDescription[] = new String[1];
      if (MyPrefs.unzipFileWithSubfolders(DownloadPDFs.this,
                                          mHandlerProgress, 
                                          MyPrefs.mergePathAndFile(DataFolderDlg.GetTempDirectory(), zipFileName),
                                          rootFolder,
                                          true,
                                          mIsImportFinished,
                                          topoMapDescription) == false)
        retVal = R.string.FIFActivity_UnzipError;
      else if (MyPrefs.saveStringToFile(rootFolder, zipFileName + ".txt", topoMapDescription[0]) == false)
        retVal = R.string.FIFActivity_UnzipError;
      } // else
        
    return (retVal);
    } // importPDFs
    
  /*****************************************************
   * showZipURL
   * @param contextMenuPos
   *****************************************************/
  private void showZipURL(int contextMenuPos)
    {
    // The row index is mapped to its package through mMapInfoPos.
    final PDFInfo pi = (PDFInfo) mPDFMapInfo.getList().get(mList.get(contextMenuPos).mMapInfoPos);

    MessageDlg dlg = new MessageDlg(this,
                                    new MessageDlg.CancelListener()
                                      {
                                      @Override
                                      public void cancelPressed(){}
                                      },
                                    new MessageDlg.OKListener()
                                      {
                                      @Override
                                      public void okPressed(String editText)
                                        {
                                        String url = pi.mSourceURL.trim();
                                        if (!url.isEmpty())
                                          {
                                          if (!url.startsWith("http://") && !url.startsWith("https://"))
                                            url = "http://" + url;
                                          try
                                            {
                                            // Parse failures, or having no app to view the link,
                                            // are only logged.
                                            Uri uri = Uri.parse(url);
                                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                            } catch (Exception e)
                                              {
                                              e.printStackTrace();
                                              } // catch
                                          } // if
                                        }
                                      }, mHideUI);
    dlg.setTitle(R.string.dialogs_SourceURL);
    // The dialog shows the stored URL in its edit field.
    dlg.setEdit(pi.mSourceURL);
    dlg.setTitleIcon(R.drawable.info);
    dlg.setOKIcon(R.drawable.refresh);
    
    if (isFinishing() == false)
      dlg.show();
    } // showZipURL

  /*****************************************************
   * deleteCountryDialog
   * @param contextMenuPos
   *****************************************************/
  private void deleteCountryDialog(final int contextMenuPos)
    {
    // Asks for confirmation before deleting. OK passes the same row index on to the worker thread.
    final PDFInfo pi = (PDFInfo) mPDFMapInfo.getList().get(mList.get(contextMenuPos).mMapInfoPos);
 
    MessageDlg msgDlg = new MessageDlg(this, 
      new MessageDlg.CancelListener()
        {
        @Override
        public void cancelPressed(){}
        },
      new MessageDlg.OKListener()
        {
        @Override
        public void okPressed(String editText)
          {deleteCountryThread(contextMenuPos);}
        }, mHideUI);
    msgDlg.setTitle(R.string.dialogs_Delete);
    msgDlg.setMessage(getString(R.string.dialogs_Delete) + " " + pi.mCountryCode);
    msgDlg.setTitleIcon(R.drawable.icon_question);
    if (isFinishing() == false)
      msgDlg.show();
    } // deleteCountryDialog

  /***********************************************
   * deleteCountryThread
   * @param contextMenuPos
   **********************************************/
  private void deleteCountryThread(final int contextMenuPos)
    {
    // The deletion runs off the main thread. Message 2 then redraws the rows with their new status
    // colours.
    mProgressDialog = ProgressDialog.show(DownloadPDFs.this, 
                                          getString(R.string.dialogs_Deleting), 
                                          getString(R.string.dialogs_PleaseWait), 
                                          true);    
    Thread thread = new Thread()
      {
      @Override
      public void run()
        {
        deleteCountry(contextMenuPos);
        MyPrefs.SendMessage(2, 0, mHandlerProgress, "");
        } // run
      };
    thread.start();      
    } // deleteCountryThread
  
  /**
   * Removes the country's folder from storage, then marks its entries in the info list as not in
   * use; the entries stay, so the rows' indexes still hold. The caller then sends message 2 to
   * refresh.
   */
  private void deleteCountry(int contextMenuPos)
    {
    // The package is resolved again on the worker thread from the row index captured at the long
    // press.
    PDFInfo pi = (PDFInfo) mPDFMapInfo.getList().get(mList.get(contextMenuPos).mMapInfoPos);
    
    String rootFolder = DataFolderDlg.getPDFDirectory(2) + "/" +
                        pi.mCountryCode;
    File file = new File(rootFolder);
    MyPrefs.DeleteRecursive(file);

    mPDFMapInfo.removeCountry(pi.mCountryCode);
    } // deleteCountry
  } // class DownloadPDFs
