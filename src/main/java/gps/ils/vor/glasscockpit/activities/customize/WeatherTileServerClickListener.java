/*
 * Builds a dialog for picking the rainfall tile source: it gathers .txt entries from the
 * WeatherTileServers assets folder as type 1 and from the WeatherTileServers folder under the maps
 * directory as type 2, sorts them by file name and lists their base names. The entry whose type,
 * path and file name match the pager's current rainfallSet source is marked selected. The sorted
 * array is handed to RainfallSourceListener, so list indices and array indices stay aligned. When
 * neither place yields a file, nothing is shown.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFileEntry;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.FileNameComparator;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Listener for choosing a weather tile server. 
 * <p>
 * Shows a dialog with the list of available {@code .txt} files in both the built-in 
 * {@code WeatherTileServers} assets directory and the user's external 
 * {@code WeatherTileServers} folder. The entry matching the current rainfall source
 * is shown as selected.
 */
public final class WeatherTileServerClickListener implements View.OnClickListener {
    final WeatherCustomizeFragment owner;

    public WeatherTileServerClickListener(WeatherCustomizeFragment owner) {
        this.owner = owner; 
    }

    @Override
    public final void onClick(View v) {
        ScreenCustomizePager pager = (ScreenCustomizePager)owner.requireActivity();
        ContextMenuBuilder b = new ContextMenuBuilder(pager);
        b.setColumns(1, 1);
        b.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        b.setRootTitleRes(R.string.OtherMenuHeaders_SelectValue);
        String dir = DataFolders.getMapsDir() + "/WeatherTileServers";
        
        ArrayList<DataFileEntry> entries = new ArrayList<DataFileEntry>();
        
        // Get built-in server files from assets
        try {
            // Asset entries keep the relative folder name as path; AssetManager.list can throw
            // IOException, which the catch below swallows so a failure here still lets external
            // files be listed.
            String files[] = pager.getResources().getAssets().list("WeatherTileServers");
            if (files != null) 
                for (int i = 0; i < files.length; i++) 
                    if (DataFileEntry.endsWithSuffix(files[i], "txt")) {
                        DataFileEntry dfe = new DataFileEntry();
                        dfe.type = 1;
                        dfe.path = "WeatherTileServers";
                        dfe.fileName = files[i];
                        entries.add(dfe);
                    }
        } catch (Exception e) {   }

        // Get user-provided server files from external folder
        if (!dir.isEmpty()) 
            try {
                File f = new File(dir);
                // Creates the folder if absent so there is a place for user server files;
                // listFiles returns null when the path is not a readable directory, hence the null
                // check.
                f.mkdirs();
                File fd[] = f.listFiles();
                if (fd != null) 
                    for (File file : fd) 
                        if (file.isFile()) {
                            String fn = file.getName();
                            if (DataFileEntry.endsWithSuffix(fn, "txt")) {
                                DataFileEntry dfe = new DataFileEntry();
                                dfe.type = 2;
                                dfe.path = dir;
                                dfe.fileName = fn;
                                entries.add(dfe);
                            }
                        }
            } catch (Exception e) {  }

        DataFileEntry[] de = null;
        if (entries.size() != 0) {
            FileNameComparator fnc = new FileNameComparator();
            // If sorting fails the trace is printed and entries stay in gathering order, assets
            // first.
            try { Collections.sort(entries, fnc); } 
            catch (Exception e) { e.printStackTrace(); }
            de = entries.toArray(new DataFileEntry[entries.size()]);
        } 
        
        if (de != null) {
            for (int i = 0; i < de.length; i++) {
                // The item id is the index into de, which matches the array given to
                // RainfallSourceListener.
                MenuItem item = b.addItem(de[i].getBaseName(), i, -1, -1, "");
                DataFileEntry source = pager.rainfallSet.source;
                // Type must match exactly, while path and file name compare ignoring case.
                item.selected = de[i].type == source.type
                        && de[i].path.equalsIgnoreCase(source.path)
                        && de[i].fileName.equalsIgnoreCase(source.fileName);
            }
            
            ListDialog ld = new ListDialog(pager, b, -1, 
                    new RainfallSourceListener(owner, pager, de),
                    new RadarDismissListener(owner), pager.hideUi);
            ld.setMode(ListDialog.SHOW_ALWAYS);
            if (!pager.isFinishing()) ld.show();
        }
    }
}
