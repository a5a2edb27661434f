/*
 * Reports a document download on the UI thread. A result of 0 shows the imported text as success;
 * any other value is used as the string resource id of the error message.
 */
package gps.ils.vor.glasscockpit.activities.download;

public final class ImportResultRunnable implements Runnable {

	final int result;
	final DocsDownloadThread thread;
	final StringBuilder imported;

	public ImportResultRunnable(DocsDownloadThread t, int r, StringBuilder i) {
		thread = t;
		result = r;
		imported = i;
	}

	@Override
	public final void run() {
		if(result == 0)
			DownloadDocs.showImportSuccess(thread.docs, imported.toString());
		else
			DownloadDocs.showImportError(thread.docs, thread.docs.getString(result));
	}

}
