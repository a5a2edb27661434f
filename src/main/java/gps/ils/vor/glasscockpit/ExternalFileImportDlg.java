/*
 * Dialog that shows the name of a file to import and offers one button per import action the file
 * supports, passing the chosen action code to an OnImportListener before closing. whatOpen derives
 * those action codes from the file extension in the form that the constructor's whatToOpen array
 * takes. Cancel closes the dialog without calling the listener.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;

public class ExternalFileImportDlg extends Dialog 
	  implements android.view.View.OnClickListener
	{
	
	OnImportListener mListener = null;
	
	
	public ExternalFileImportDlg(Context context, String sdPath, int[] whatToOpen, OnImportListener listener)
		{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.external_file_import);
		
		mListener = listener;
		
		ImageButton ib = (ImageButton)findViewById(R.id.cancelButton);
		ib.setOnClickListener(this);
		
		checkButton(R.id.navItemList, whatToOpen, 10005);
		checkButton(R.id.routeList, whatToOpen, 10011);
		// Only the last path segment is displayed, so "/sdcard/data/route.gpx" shows as route.gpx.
		File fileToShow = new File(sdPath);
		
		TextView textView = (TextView)findViewById(R.id.fileToImport);
		textView.setText(context.getString(R.string.ExternalFileImportDlg_FileName) + " " + fileToShow.getName());
		}
	// Hides the button unless its action is among the offered ones
	private void checkButton(int buttonID, int[] whatToOpen, int whatCanBeOpened)
		{
		Button b = (Button)findViewById(buttonID);
		// The click listener is attached only when the code is found; a button set to GONE also
		// takes no space in the layout.
		for (int item = 0; item < whatToOpen.length; item++)
			{
			if (whatToOpen[item] == whatCanBeOpened)
				{
				b.setOnClickListener(this);
				return;
				}
			}
		
		b.setVisibility(View.GONE);
		}


	@Override
	public void onClick(View v)
		{
		switch (v.getId())
				{
				case R.id.navItemList:
					{
					dismissWithAction(10005);
					}
					break;
				case R.id.routeList:
					{
					dismissWithAction(10011);
					}
					break;
				case R.id.cancelButton:
					{
					// Exceptions from dismiss are ignored here and in dismissWithAction, so a
					// failed close does not propagate.
					try { dismiss(); } catch (Exception e) {}
					}
					break;
				}
		}
	public void dismissWithAction(int nextActivity)
		{
		// The listener runs before dismiss, while the dialog is still showing.
		if (mListener != null) mListener.onImport(nextActivity);
		try { dismiss(); } catch (Exception e) {}
		}
	public interface OnImportListener
		{
		void onImport(int whatToDo);
		}
	public static int[] whatOpen(String pathFile)
		{
		// Extensions are matched case-insensitively: "TRACK.GPX" offers both codes, .gir, .giw and
		// .wpt offer one each, and any other extension returns null.
		if (pathFile.toLowerCase().endsWith(".kml"))
			{
			int[] result = {10005, 10011};
			return result;
			}
		if (pathFile.toLowerCase().endsWith(".kmz"))
			{
			int[] result = {10005, 10011};
			return result;
			}
		if (pathFile.toLowerCase().endsWith(".gpx"))
			{
			int[] result = {10005, 10011};
			return result;
			}
		if (pathFile.toLowerCase().endsWith(".gir"))
			{
			int[] result = {10011};
			return result;
			}
		if (pathFile.toLowerCase().endsWith(".giw"))
			{
			int[] result = {10005};
			return result;
			}
		if (pathFile.toLowerCase().endsWith(".wpt"))
			{
			int[] result = {10005};
			return result;
			}

		return null;
		}
	}
