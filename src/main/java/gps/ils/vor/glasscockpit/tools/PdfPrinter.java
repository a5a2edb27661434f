/*
 * Sends an existing file to the Android print framework through a FilePrintAdapter, using the
 * given name as the job name. A missing file, or any exception while the job is set up, shows a
 * toast and prints nothing.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

import base.BaseActivity;

import java.io.File;

/**
 * Pdf file printer
 */
public class PdfPrinter
{
	public static void printFile(BaseActivity activity, Context context, File file, String name, PrintAttributes.MediaSize mediaSize)
	{
		try {
			// A null or nonexistent file shows a read-error toast and returns before the print
			// service is used.
			if ((file == null) || (file.exists() == false)) {
				InfoDialogManager.showToastResource(activity, R.string.dialogs_FileReadError, Toast.LENGTH_LONG);
				return;
			}
			PrintAttributes.Builder builder = new PrintAttributes.Builder();
			// A null mediaSize leaves the media size unset in the attributes.
			if (mediaSize != null) builder.setMediaSize(mediaSize);
			PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
			PrintDocumentAdapter printDocumentAdapter = new FilePrintAdapter(file, name);
			printManager.print(name, printDocumentAdapter, builder.build());
		}
		catch (Exception e) {
			// Any failure is logged and shown as a generic error toast rather than thrown to the
			// caller.
			Log.e("PdfPrint", "print error: " + e);
			InfoDialogManager.showToastResource(activity, R.string.error_OperationCannotBePerformed, Toast.LENGTH_LONG);
		}
	}
}
