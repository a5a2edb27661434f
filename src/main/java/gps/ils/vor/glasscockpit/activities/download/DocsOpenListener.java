/*
 * Dialog result callback that ignores the result string and opens the map file's source address.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import gps.ils.vor.glasscockpit.data.MapFileInfo;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * The full source URL is opened, as a VIEW intent.
 */
public final class DocsOpenListener implements ResultCallback {
    final DownloadDocs docs;
    final MapFileInfo info;

    public DocsOpenListener(DownloadDocs docs, MapFileInfo info) {
        this.docs = docs;
        this.info = info;
    }

    @Override
    public final void onResult(String result) {
        String urlString = info.sourceUrl.trim();
        // A blank or whitespace-only address opens nothing.
        if (urlString.isEmpty())
            return;
        try {
            Uri uri = Uri.parse(urlString);
            // The DownloadDocs activity serves as the Context that starts the viewer.
            Context context = docs;
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }
}
