/*
 * Background thread that prepares what the helper web view shows, based on the activity's starting
 * page value. For values 3 and 5 it only registers the progress dialog and loads a web address.
 * For other values it refreshes the download, aircraft and pilot state and writes pages under the
 * data root's Temp/Helper folder. It then either passes that folder to FinishActionTask or shows
 * an error and closes the activity. All view work goes through runOnUiThread, because Android
 * views may only be touched on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.helper;

import android.widget.Toast;
import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.DownloadState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PagesExtractThread extends Thread {
    final Context context;
    final HelperActivity helperActivity;
    /**
     * Chooses how much of the page set writePages builds.
     */
    final int activityNum;
    /**
     * Passed on to FinishActionTask, which uses it to choose between loading the new start page
     * and reloading the current one.
     */
    final int finishMessage;
    final ProgressDlg progressDlg;

    public PagesExtractThread(HelperActivity helperActivity, ProgressDlg progressDlg, HelperActivity context, int activityNum, int finishMessage) {
        this.helperActivity = helperActivity;
        this.progressDlg = progressDlg;
        this.context = context;
        this.activityNum = activityNum;
        this.finishMessage = finishMessage;
    }

    @Override
    public final void run() {
        String root;
        int startingPage = HelperActivity.getStartingPage(this.helperActivity);
        if (startingPage == 3) {
            // Registering the dialog first arms its 30-second timeout, so the web view client can
            // dismiss it when the page load ends.
            this.helperActivity.runOnUiThread(new ShowProgressTask(this.helperActivity, this.progressDlg));
            this.helperActivity.runOnUiThread(new LoadPageTask(this.helperActivity, HelperActivity.getAdvertisingLink(this.helperActivity)));
        } else if (startingPage != 5) {
            DownloadState downloadState = new DownloadState();
            downloadState.refresh(this.context);
            downloadState.loadAircraft(this.context);
            downloadState.loadPilots(this.context);
            try {
                // If the folder already exists, mkdirs returns false without throwing, so the
                // existing folder is reused. If an exception occurs, root is left empty, and the
                // full path of writePages rejects that.
                new File(DataFolders.getDataRoot() + "/Temp/Helper").mkdirs();
                root = DataFolders.getDataRoot() + "/Temp/Helper";
            } catch (Exception ex) {
                ex.printStackTrace();
                root = "";
            }
            // Both tasks go to the same UI queue in this order, so the dialog is gone before the
            // follow-up page action runs.
            if (writePages(root, downloadState)) {
                this.helperActivity.runOnUiThread(new DismissProgressTask(this.helperActivity, this.progressDlg));
                this.helperActivity.runOnUiThread(new FinishActionTask(this, root));
                return;
            }
            InfoDialogManager.showToastResourceOnUi(this.helperActivity, R.string.HelperView_PagesCreateError, Toast.LENGTH_LONG);
            this.helperActivity.runOnUiThread(new DismissProgressTask(this.helperActivity, this.progressDlg));
            this.helperActivity.runOnUiThread(new ExitHelperTask(this));
        } else {
            this.helperActivity.runOnUiThread(new ShowProgressTask(this.helperActivity, this.progressDlg));
            this.helperActivity.runOnUiThread(new LoadPageTask(this.helperActivity, HelperActivity.getStartUrl(this.helperActivity)));
        }
    }

    // Writes the helper pages for the current activity into the given folder.
    private boolean writePages(String root, DownloadState downloadState) {
        HelperActivity activity = this.helperActivity;
        // Activity numbers 10001–10003, 10133 and 10134 build the index and downloading pages, and
        // 10004 and 10005 build only the index. These numbers skip the flag copy and the guides
        // page, while every other number takes the full path below.
        switch (this.activityNum) {
            case 10001:
            case 10002:
            case 10003:
            case 10133:
            case 10134:
                return activity.buildIndexPage(root, downloadState) && activity.buildDownloadingPage(root, downloadState);
            case 10004:
            case 10005:
                return activity.buildIndexPage(root, downloadState);
            default:
                break;
        }
        if (root.isEmpty()) {
            return false;
        }
        // Copy the flag images from the assets next to the pages
        String flagsPath = root.concat("/flags");
        File flagsDir = new File(flagsPath);
        // exists is checked first, so an existing flags folder is accepted even though mkdirs
        // would report false for it.
        if (!flagsDir.exists() && !flagsDir.mkdirs()) {
            return false;
        }
        try {
            String[] flags = activity.getResources().getAssets().list("HelperView/flags");
            if (flags != null) {
                for (int i = 0; i < flags.length; i++) {
                    File target = new File(flagsPath + "/" + flags[i]);
                    // Flags already on disk are kept, so repeated runs copy only the missing
                    // images.
                    if (!target.exists()) {
                        InputStream in = activity.getResources().getAssets().open("HelperView/flags/" + flags[i]);
                        if (in != null) {
                            FileOutputStream out = new FileOutputStream(target, false);
                            try {
                                // Copies in 1 KB chunks until read returns -1. For example, a
                                // 2,500-byte flag takes reads of 1,024, 1,024 and 452 bytes.
                                byte[] buffer = new byte[1024];
                                while (true) {
                                    int read = in.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    out.write(buffer, 0, read);
                                }
                            } catch (IOException ex) {
                                in.close();
                                out.close();
                                return false;
                            }
                            out.close();
                            in.close();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        if (!activity.buildIndexPage(root, downloadState)) {
            return false;
        }
        String guides = AppUtils.readAssetText(activity, "HelperView", "guides.html");
        // Each placeholder heading in the guides template is replaced by a localized string at its
        // first occurrence only. The build fails if the template is empty, the write fails, or the
        // downloading page fails.
        if (guides.isEmpty()
                || !AppUtils.writeTextFile(root, "guides.html",
                        guides.replaceFirst("#How to use this application",
                                activity.getString(R.string.HelperView_Guides_Using))
                                .replaceFirst("#User guides",
                                        activity.getString(R.string.HelperView_Guides_UserGuides))
                                .replaceFirst("#Starter guides",
                                        activity.getString(R.string.HelperView_Guides_StarterGuides))
                                .replaceFirst("#Video guides",
                                        activity.getString(R.string.HelperView_Guides_VideoGuides)))
                || !activity.buildDownloadingPage(root, downloadState)) {
            return false;
        }
        return true;
    }
}
