/*
 * Lists stored NOTAMs matching a NotamQuery. The query arrives as JSON under
 * "NotamQueryCreator.queryKey". It can be replaced by the result of NotamFilterActivity or reset
 * by a long press on the filter button. Each change, a delete or a successful download reloads the
 * list through FillListBoxAsync, which fills the NotamAdapter off the UI thread behind a progress
 * dialog. A custom menu offers deleting every NOTAM from NotamDatabase. The download button
 * fetches NOTAMs for the current query through DownloadNotamsAsync.
 */
package gps.ils.vor.glasscockpit.activities.notam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.adapters.NotamAdapter;
import gps.ils.vor.glasscockpit.data.notam.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.NotamQuery;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.DownloadNotamsAsync;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.TimeZone;

public class NotamList extends Activity 
{
	/**
	 * Identifies the filter activity's reply in onActivityResult; results for other request codes
	 * are ignored.
	 */
	private static final int NOTAM_FILTER_ACTIVITY = 10350;
    private boolean hideUi = false;
	private NotamQuery notamQuery = new NotamQuery();
	private NotamAdapter adapter = null;
	/**
	 * Handed to the adapter, so the listed NOTAM times are formatted in GMT like the filter
	 * dialog's times.
	 */
	private TimeZone timeZone = TimeZone.getTimeZone("GMT");

	/**
	 * The caller's requestCode is returned to it; no setResult call exists in this activity, so
	 * the caller always receives RESULT_CANCELED.
	 */
	public static final void openNotamList(Activity activity, Context context, String queryJson, int requestCode)
	{
        Intent intent = new Intent(context, NotamList.class);
        
	    intent.putExtra("NotamQueryCreator.queryKey", queryJson);
        
        activity.startActivityForResult(intent, requestCode);			
	}
	
	
	@Override
	protected void attachBaseContext(Context newBase) 
	{
	    super.attachBaseContext(LocaleHelper.setLanguage(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState); 
        LocaleHelper.setScreen(this);
        
        this.hideUi = FIFActivity.enableHideAndroidUIOtherScreens();
        
		this.setContentView(R.layout.activity_notam_list);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		
        Intent intent = this.getIntent();
        // setFilterButto runs only when a query is passed; without one, the filter icon keeps its
        // layout image.
        if (intent.hasExtra("NotamQueryCreator.queryKey")) 
        {	
            String json = intent.getExtras().getString("NotamQueryCreator.queryKey");
            NotamQuery _criteria = NotamQuery.fromJson(json);
            if (_criteria != null)
            	this.notamQuery = _criteria;
	        
	        this.setFilterButto();
        }
	        
        // The adapter must exist before the first FillListBoxAsync runs, since doInBackground
        // fills it directly.
        this.adapter = new NotamAdapter(this, this.timeZone);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(this.adapter);
        Tools.setListDivider(this, listView);
        
        // The long-press reset is attached here; the first list load follows right after.
        this.setListeners();
        
        // fill
        new FillListBoxAsync().execute();        
        
        
        TitleBarView titleBar = (TitleBarView)this.findViewById(R.id.titleBar); 
        titleBar.setListener(new TitleBarView.ButtonListener() 
        {
            @Override
            public void onLeftButtonClick() 
            {
            	onCancelPressed(null);
            }
            @Override
            public void onRightButtonClick() 
            {
                onMenuPressed(null);
            }
         });	        
	}

	public void onCancelPressed(View v)
	{
		this.finishActivityNoAction();
	}

	public void onMenuPressed(View v)
	{
		this.prepareOptionsMenu(false);
	}
	
	@Override
	public void onBackPressed() 
	{
		this.finishActivityNoAction();
	}
	
	/**
	 * The system menu key opens the same custom menu as the title bar button, with the long-tap
	 * feedback added.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		this.prepareOptionsMenu(true);
		
	    return false;  // the custom menu is shown instead of the system one
	} 

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
      super.onActivityResult(requestCode, resultCode, data); 
      
      switch (resultCode) 
      {
        case Activity.RESULT_OK:
        	this.hideKeyboard();
        	
        	// Only the filter activity's reply carries a query; RESULT_OK from other requests just
        	// hides the keyboard.
        	if (requestCode == NOTAM_FILTER_ACTIVITY)
        	{
	            if (data.hasExtra("NotamQueryCreator.queryKey")) 
	            {
	            	String json = data.getExtras().getString("NotamQueryCreator.queryKey");
	                NotamQuery _criteria = NotamQuery.fromJson(json);
	                
	                // JSON that fails to decode leaves the current query, the icon and the list
	                // unchanged.
	                if (_criteria != null)
	                {
	                	this.notamQuery = _criteria;
	                	this.setFilterButto();
			            new FillListBoxAsync().execute(); 
	                }
	            }
        	}

            break;
        case Activity.RESULT_CANCELED:
            break;
      }
    }
    
	private void finishActivityNoAction()
	{
	    this.finish();
	}
	
	/**
	 * longTap adds Tools.longTapAction feedback first. The menu is built from notam_list_menu and
	 * opened only if creation succeeds and it has at least one item.
	 */
	private void prepareOptionsMenu(boolean longTap)
	{
		if (longTap)
			Tools.longTapAction(100, this);
		
		CustomMenu menu = new CustomMenu(this);
    	
		menu.setType (1);
     	menu.setColumnNum(2, 2);
     	menu.setInteligentLandscape(true);
    	
    	if (!menu.createMenu(R.menu.notam_list_menu))
    		return;
    	
    	if (menu.getItemNum() <= 0)
    		return;

    	this.openOptionsCustomMenu(menu);
	}
	
	private void openOptionsCustomMenu(CustomMenu menu)
	{
        // Stops a second menu dialog opening on top of one already showing.
        if (CustomMenuDlg.isAlreadyOpened())
        	return;
        
        CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() 
        {	
			@Override
			public void menuItemPressed(int itemId, int position) 
			{
				onCustomMenuItemPressed(itemId, position);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() 
		{
			@Override
			public void detachedFromWindow() 
			{
				
			}
		}, this.hideUi);
        
        customMenuDlg.setTitleBarVisibility(1);
        
        // Showing a dialog for an activity that is already finishing can fail, so it is skipped
        // then.
        if (!this.isFinishing())
        	customMenuDlg.show();
	}
	
	/**
	 * Only deleteAll is handled; any other item id does nothing.
	 */
	private void onCustomMenuItemPressed(int itemId, int position)
	{
		switch (itemId) 
		{
			case R.id.deleteAll: this.deleteAllDlg(); break;
		}
	}
	

	private void deleteAllDlg()
	{
		 MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
		 {
			@Override
			public void cancelPressed() 
			{
				
			}
		 }, new MessageDlg.OkListener() {
			
			@Override
			public void okPressed(String string) 
			{
				deleteAll();
			}
		}, this.hideUi );
		 
		dlg.setTitle(R.string.dialogs_Delete);
		dlg.setMessage(R.string.NotamList_DeleteAll);
		dlg.setTitleIcon(R.drawable.icon_delete_red);

		dlg.show();
	}

	/**
	 * Runs on the UI thread. If the database fails to open, a toast is shown and the list is not
	 * reloaded. Otherwise the database is closed before the reload task reads the data again.
	 */
	private void deleteAll()
	{
		NotamDatabase notamDatabase = new NotamDatabase();
		if (!notamDatabase.open(true))
		{
			InfoEngine.toast(this, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
			return;
		}
		
		notamDatabase.removeAllNotams();
		notamDatabase.close();
		
        new FillListBoxAsync().execute();
	}
	
	private void hideKeyboard()
	{
		try 
		{
			InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} 
		catch (Exception e) 
		{
		}
	}
	
	// asynchronní naplnìní seznamu
	//
	private class FillListBoxAsync extends AsyncTask<Void, Void, Result>
	{
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		private ProgressDlg progressDlg = null;

		@Override 
		protected void onPreExecute ()
		{
			progressDlg = ProgressDlg.showProgressDlg(NotamList.this, getString (R.string.dialogs_FillingListBox), 
					getString(R.string.dialogs_PleaseWait), hideUi);
		}
		
		@Override
		protected Result doInBackground(Void... params) 
		{
			// Runs on a worker thread and reads the notamQuery field at that moment. The adapter
			// is told about the new data only in onPostExecute, back on the UI thread.
			Result res = adapter.fillListBox(notamQuery);
			
			return res;
		}
		
		@Override
		protected void onPostExecute(Result result) 
		{
			ProgressDlg.dismissProgress(progressDlg, NotamList.this);
			
			adapter.notifyDataChanged();
			
			// The list is scrolled back to the top after each reload, but only when there are
			// rows.
			if (adapter.getCount() > 0)
			{
    	        ListView listView = (ListView) findViewById(R.id.list);			
    	        listView.setSelection(0);
			}
		}
	}//AsyncTask

	public void onFilterPressed (View view)
	{
		this.openFilterActivity();
	}
	
	private void setListeners()
	{
	    ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);

	    // A long press resets the filter: the query is cleared, the icon updated and the list
	    // reloaded. Returning true marks the long press as consumed.
	    filterButton.setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) 
			{
				Tools.longTapAction(100, NotamList.this);
				
				notamQuery.clearAll();
		        setFilterButto();
			            
			    new FillListBoxAsync().execute();
				
				return true;
			}
		});

	}
	
	public void onFindPressed (View view)
	{
		
	}

	/**
	 * Maps getFilterState to the icon: 1 gives the orange outline, 2 or 3 the filled orange icon,
	 * and any other value the black icon.
	 */
	private void setFilterButto()
	{
	    ImageButton filterButton = (ImageButton) findViewById(R.id.filterButton);
	        
        switch (notamQuery.getFilterState())
        {
            case 1:
                filterButton.setImageResource(R.drawable.icon_filter_orange_outline);
                break;
            case 2:
            case 3:
                filterButton.setImageResource(R.drawable.icon_filter_orange_fill);
                break;
            default: 
                filterButton.setImageResource(R.drawable.icon_filter_black);
                break;
        }
	}
	
	private void openFilterActivity()
	{
        {
          	Intent intent = new Intent(NotamList.this, NotamFilterActivity.class);
            
        	// The current query goes out as JSON; the filter activity answers with the edited
        	// query under the same key.
        	intent.putExtra("NotamQueryCreator.queryKey", NotamQuery.toJson (this.notamQuery));
            
            startActivityForResult(intent, NOTAM_FILTER_ACTIVITY);	                     	
        }
	}
	
	/**
	 * A download needs at least one ICAO code in the query. The screen orientation is fixed while
	 * the download runs, and both callbacks restore it, so any new exit path must do the same.
	 */
	public void onDownloadPressed(View v)
	{
		if (!this.notamQuery.hasIcaoCode())
		{
			InfoEngine.toast(this, R.string.NotamList_NoIcaoCode, Toast.LENGTH_LONG);
			return;
		}
		
		LocaleHelper.fixCurrentOrientation(this);
		DownloadNotamsAsync downloadAsync = new DownloadNotamsAsync(this, this,this.notamQuery,  true, new DownloadNotamsAsync.FinishlListener() 
		{

			@Override
			public void onError(gps.ils.vor.glasscockpit.tools.Result result) 
			{
				LocaleHelper.setRequestOrientation(NotamList.this);
				// A null result only restores the orientation, without a message.
				if (result != null)
				InfoEngine.toast(NotamList.this, result.getMessage(), Toast.LENGTH_LONG);
			}
			
			@Override
			public void onOK(gps.ils.vor.glasscockpit.tools.Result result, NotamQuery notamCriteria) 
			{
				LocaleHelper.setRequestOrientation(NotamList.this);
				// The notamCriteria passed back is not used; the list reloads with this activity's
				// own notamQuery.
				new FillListBoxAsync().execute();
			}

		});
		
		downloadAsync.execute();				
	}
	
}
