/*
 * Prunes one folder on a worker thread. It opens the database and takes the folder from the
 * adapter position, then drops the indexes. It walks every item of that folder in the current
 * directory, deletes those beyond the distance, and finally rebuilds the indexes and closes the
 * database. The dialog text is updated at each stage. At the end, a DeleteFarItemsDoneRunnable
 * closes the dialog on the UI thread, and a toast reports the count or the reason nothing was
 * deleted.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import android.database.Cursor;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.GeoItem;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import geo.NavItem;

/**
 * Deletes the selected folder's items farther than the given distance from the current GPS
 * position.
 */
public final class DeleteFarItemsThread extends Thread {

	final NavItemList  list;
	final ProgressDlg progressDlg;
	final int position;
	/**
	 * Maximum distance kept; each item's computed distance is compared against it as a double.
	 */
	final float distance;
	
	public DeleteFarItemsThread(NavItemList list, ProgressDlg progressDlg, int position, float distance) {
		this.list = list;
		this.progressDlg = progressDlg;
		this.position = position;
		this.distance = distance;
	}
	
	@Override
	public final void run() {
		
       NavDatabase db = new NavDatabase();
       
       // On open failure the dialog is dismissed and an error toast shown; nothing else runs and
       // the database is not closed.
       if (!db.open(list, false)) {
   		   ProgressDlg.dismissOnUiThread(progressDlg, list);
    	   InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, list, list.getString(R.string.dialogs_DatabaseOpeningError));
           return;
       }
       
		// Position indexes the adapter list as it is now; it must still be in range when the
		// thread runs.
		NavItem item = (NavItem) NavItemList.getAdapter(list).getNavItems().get(position);
		
		progressDlg.notifyStop(list, R.string.dialogs_DroppingIndexes);
		// Indexes are dropped before the bulk delete and rebuilt afterwards, on every path after
		// opening, including no fix or a read error.
		db.dropIndexes();
        progressDlg.notifyStop(list, R.string.dialogs_Deleting);
        
        // The directory is read from the settings when the thread runs, not when it was
        // constructed.
        String curtDirName = NavSettings.getCurrentDirectory(NavItemList.getSettings(list));
		String selectedDirName = item.name;
	    // One GeoItem is reused for every row; only its id and coordinates are overwritten on each
	    // pass.
	    GeoItem geoItem = new GeoItem();
	    
        String deleted;
       // Requires a GPS fix
       if (NavigationState.currLatitude == -1E06F) {
           // With no fix nothing is queried or deleted, and the toast shows only this message.
           deleted = list.getString(R.string.dialogs_noGPSFix);
       } else {
           // Delete the items farther than the given distance from the current position
           int cnt = 0;
           // This local shadows the field; the threshold is read as this.distance below.
           double distance;
           Cursor cur = db.queryItems(curtDirName, selectedDirName);
           if (cur != null) {
               // On an empty cursor moveToFirst leaves it after the last row, so the loop body
               // never runs and the count stays 0.
               cur.moveToFirst();
               while (!cur.isAfterLast()) {
                   // Columns are read by index (0 id, 1 longitude, 2 latitude), so queryItems must
                   // keep that column order.
                   geoItem.itemId = cur.getInt(0);
                   geoItem.longitude = cur.getDouble(1);
                   geoItem.latitude = cur.getDouble(2);
                   // Distance uses the same units as the distance given to the constructor; items
                   // exactly at that distance are kept.
                   distance = UnitConverter.calculateDistance(NavigationState.currLatitude, NavigationState.currLongitude,
                           geoItem.latitude, geoItem.longitude);
                   // For example, with a threshold of 50 an item computed at 50.3 is deleted,
                   // while one at exactly 50.0 stays.
                   if (distance > this.distance) {
                       db.deleteItem(geoItem.itemId);
                       ++cnt;
                   }
                   // moveToNext runs for every row, deleted or kept, so each item is visited once.
                   cur.moveToNext();
               }
               cur.close();
               // Builds a result text such as "Deleted 12 Items" from the count.
               deleted = list.getString(R.string.dialogs_Deleted) + " " + cnt + " "
                       + list.getString(R.string.dialogs_Items);
           } else {
               // A null cursor means the items could not be read, so the toast shows the
               // read-error text instead of a count.
               deleted = list.getString(R.string.dialogs_DatabaseReadError);
           }
       }
       
		progressDlg.notifyStop(list, R.string.dialogs_RebuildingIndexes);
		db.rebuildIndexes();				
		db.close();
		// The dialog is closed through a posted runnable and the toast is queued separately; both
		// are posted only after the database has been closed.
		list.runOnUiThread(new DeleteFarItemsDoneRunnable(this) );
		InfoDialogManager.showToastOnUi(Toast.LENGTH_LONG, list, deleted);
	}
}
