/*
 * Loads country codes on a worker thread, then parses the country_bbox.txt asset into
 * CountryBoundingBox records. It stores them in the wizard's view model and posts
 * RunnableDispatcher mode 0 with the progress dialog to the UI thread. All file reading and
 * parsing happen on this thread; only the dispatch runs on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.CountryBoundingBox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class CountryBboxLoadThread extends Thread {
    final DownloadWizzard wizzard;
    final ProgressDlg progressDlg;

    public CountryBboxLoadThread(DownloadWizzard wizzard, ProgressDlg progressDlg) {
        this.wizzard = wizzard;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        DownloadWizzard.loadCountryCodes(this.wizzard);
        DownloadWizzard.WizardViewModel viewModel = DownloadWizzard.getViewModel(this.wizzard);
        Activity activity = this.wizzard;
        ArrayList<CountryBoundingBox> bboxes = new ArrayList<>();

        InputStream inputStream = null;
        try {
            try {
                inputStream = activity.getResources().getAssets().open("country_bbox.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Blank lines and lines starting with # are skipped, and lines with fewer than
                    // seven semicolon-separated fields are dropped without notice.
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        String[] parts = line.split("[;]");
                        if (parts.length >= 7)
                            try {
                                // A field that Float.parseFloat rejects drops only that line, so
                                // "X;YY;EU;a;1;2;3" adds nothing while the lines around it still
                                // load.
                                CountryBoundingBox bbox = new CountryBoundingBox();
                                bbox.icaoCode = parts[0].trim();
                                // A lone "-" in the ISO2 column becomes an empty string; any other
                                // code is upper-cased, so "de" becomes "DE".
                                bbox.iso2 = parts[1].trim().equals("-") ? "" : parts[1].trim().toUpperCase();
                                bbox.continent = parts[2].trim();
                                // The numeric fields are not trimmed, but Float.parseFloat ignores
                                // surrounding whitespace, so " 47.2 " still parses.
                                bbox.latFrom = Float.parseFloat(parts[3]);
                                bbox.latTo = Float.parseFloat(parts[4]);
                                bbox.lonFrom = Float.parseFloat(parts[5]);
                                bbox.lonTo = Float.parseFloat(parts[6]);
                                bboxes.add(bbox);
                            } catch (NumberFormatException ignored) {}
                    }
                }
            } finally {
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {}
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Assigned even when the asset fails to open, so the view model then gets an empty list;
        // an IOException partway through keeps the records read so far.
        viewModel.bboxList = bboxes;
        this.wizzard.runOnUiThread(new RunnableDispatcher(this, 0, this.progressDlg));
    }
}
