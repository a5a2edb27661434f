/*
 * Runs the download wizard's queue off the UI thread, taking categories in the order given. Each
 * active item not already in state 3 has its fractions reset, is marked state 1 and is handed to
 * its task: 0 imports the nav database, 1 downloads maps, 2 downloads terrain, and any other
 * category downloads docs. After the loop, the foreground service is asked to stop, the view model
 * is marked finished and a completion runnable is posted.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.tools.DownloadForegroundService;

public final class WizzardDownloadThread extends Thread {
    final int[] categories;
    final DownloadWizzard owner;

    public WizzardDownloadThread(DownloadWizzard owner, int[] categories) {
        super();
        this.owner = owner;
        this.categories = categories;
    }

    @Override
    public final void run() {
        try {
            for (int category : categories) {
                DownloadWizzard.DownloadItem item = DownloadWizzard.getViewModel(owner).items[category];
                if (item.active) {
                    if (item.state != 3) {
                        // The cancel flag is checked only before an item starts, so a running task
                        // completes first. For {0,1,2,3} with item 1 already in state 3, only
                        // items 0, 2 and 3 run.
                        if (DownloadWizzard.getCancelFlags(owner)[0])
                            break;

                        item.fraction = 0.0F;
                        item.downloadFraction = 0.0F;
                        owner.updateOverallProgress2(category, 1);
                        boolean success;
                        if (category != 0) {
                            if (category != 1) {
                                success = category != 2 ? DownloadWizzard.downloadDocs(owner) : DownloadWizzard.downloadTerrain(owner);
                            } else {
                                success = DownloadWizzard.downloadMaps(owner);
                            }
                        } else {
                            success = DownloadWizzard.importNavDatabase(owner);
                        }

                        // State 3 marks success and state 4 marks failure; the item's row shows
                        // it, and failed rows are refreshed on the UI thread after each item.
                        owner.updateOverallProgress2(category, success ? 3 : 4);
                        owner.runOnUiThread(new WizzardRunnable(1, owner));
                    }
                }
            }
        } finally {
            DownloadForegroundService.requestStop();
        }

        DownloadWizzard.getViewModel(owner).queueRunning = false;
        DownloadWizzard.getViewModel(owner).queueFinished = true;
        owner.runOnUiThread(new WizzardRunnable(0, this));
    }
}
