/*
 * UI-thread runnable that builds the import success text from the importer's counters and total
 * time, then passes it to showImportSuccess.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.R;
import geo.NavItem;

public final class NavImportSummary implements Runnable {
    final DownloadNavDatabase database;
    final NavDatabaseImporter engine;

    public NavImportSummary(DownloadNavDatabase database, NavDatabaseImporter engine) {
        this.database = database;
        this.engine = engine;
    }

    @Override
    public final void run() {
        DownloadNavDatabase database = this.database;
        NavDatabaseImporter importer = this.engine;
        // Index 0 of checkedImported is shown as checked items and index 1 as imported items. When
        // hours and minutes are both 0, minutes are forced to 1, so 0h 0m formats as (0, 1), 0h 5m
        // as (0, 5) and 1h 0m as (1, 0).
        StringBuilder message = new StringBuilder()
            .append(database.getString(R.string.FIFActivity_CheckedItems))
            .append(" ").append(importer.checkedImported[0]).append("\n")
            .append(database.getString(R.string.FIFActivity_ImportedItems))
            .append(" ").append(importer.checkedImported[1]).append("\n")
            .append(database.getString(R.string.FIFActivity_TotalTime))
            .append(" ").append(NavItem.formatTime(importer.elapsedHour,
                    importer.elapsedMinute != 0 || importer.elapsedHour != 0 ? importer.elapsedMinute : 1));
        DownloadNavDatabase.showImportSuccess(database, message.toString());
    }
}
