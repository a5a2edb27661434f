package gps.ils.vor.glasscockpit.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.PdfPrinter;
import gps.ils.vor.glasscockpit.views.TitleBarView;


import java.io.File;

public class PdfViewer extends base.BaseActivity
{
	public static final String TITLE_KEY = "PdfViewer.title";
	public static final String FILENAME_KEY = "PdfViewer.filenameKey";
	
	private boolean hideUi = false;
	private String pdfPath = null;
	private String pdfTitle = "";
	private Context originalBaseContext = null;
	
	/** 
	 * Open PDf already shown in the {@link PdfViewer} in the print dialog
	 * @param viewer The {@link PdfViewer} with the already opened PDF
	 */
	public static void openPdf(PdfViewer viewer)
	{
		// Nothing to print until onCreate has received a file path.
		if (viewer.pdfPath == null)
			return;

		File pdf = new File(viewer.pdfPath);
		
		// With no title given, the file name minus a trailing ".pdf" (any case) is used, so
		// "chart.PDF" prints as "chart".
		String title = (viewer.pdfTitle == null || viewer.pdfTitle.isEmpty()) ? pdf.getName().replaceAll("(?i)\\.pdf$", "") : viewer.pdfTitle;

		// Prefers the context captured before the locale wrapper was applied; falls back to the
		// activity itself if attachBaseContext has not run.
		Context context = viewer.originalBaseContext == null ? viewer : viewer.originalBaseContext;
		PdfPrinter.printFile(viewer, context, pdf, title, null);
	}


	@Override
	public final void attachBaseContext(Context newBase)
	{
		// Kept unwrapped so printing can use the context the system handed in, not the
		// locale-adjusted one.
		originalBaseContext = newBase;
		super.attachBaseContext(ActivityHelper.applyLocale(newBase));
	}


	/**
	 * Button pre cancel button.
	 * @param view kliknutý view (môže byť null)
	 */
	public void onCancelPressed(View view)
	{
		finish();
	}
	

	/**
	 * Here the main action of this activity - PDF view is done.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_pdf_viewer, R.id.mainLayout, true);
		Intent intent = getIntent();
		
		// Check if the title has been passed.
		if (intent.hasExtra(TITLE_KEY))
		{
			Bundle extras = intent.getExtras();
			pdfTitle = extras.getString(TITLE_KEY);
			TitleBarView titleBar = findViewById(R.id.titleBar);
			titleBar.setName(pdfTitle);
		}
		
		// Check if the file name has been passed.
		if (intent.hasExtra(FILENAME_KEY))
		{
			Bundle extras = intent.getExtras();
			pdfPath = extras.getString(FILENAME_KEY);
			
			PdfViewerConfirmAction listener = new PdfViewerConfirmAction(this);
			try
			{
				File pdf = new File(pdfPath);
				PDFView pdfView = findViewById(R.id.pdfView);
				// The PdfViewerConfirmAction listener is told when loading finishes; any exception
				// thrown while setting up the load shows a toast and closes the activity.
				PDFView.Configurator pdfConf = pdfView.fromFile(pdf);
				pdfConf.spacing(2);
				pdfConf.onError(listener);
				pdfConf.load();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				InfoDialogManager.showToastResource(this, R.string.dialogs_FileReadError, Toast.LENGTH_LONG);
				// Closes the viewer, since there is nothing to show.
				onCancelPressed(null);
			}
		}

		// Looked up again because the title bar lookup above only happens when a title extra
		// exists.
		TitleBarView titleBar = findViewById(R.id.titleBar);
		titleBar.setListener(new PdfViewerButtonListener(this));
	}
}
