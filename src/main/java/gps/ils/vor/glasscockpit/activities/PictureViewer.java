package gps.ils.vor.glasscockpit.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.views.TitleBarView;

/**
 * Zobrazovač obrázkov.
 */
public class PictureViewer extends base.BaseActivity
{
	
	/**
	 * V Intente ide Bundle, v ňom extra.
	 * TITLE_KEY = String s titulkom obrázku.
	 */
	public static final String TITLE_KEY = "PictureViewer.title";
	
	/**
	 * V Intente ide Bundle, v ňom extra.
	 * FILENAME_KEY = String s cestou k obrázku.
	 */
	public static final String FILENAME_KEY = "PictureViewer.filenameKey";
	
	
	private boolean hideUi = false; 
	
	
	@Override
	public final void attachBaseContext(Context newBase)
	{
     	super.attachBaseContext(ActivityHelper.applyLocale(newBase));
	}


	/**
	 * Button pre cancel button.
	 * @param view kliknutý view
	 */
	@SuppressWarnings("static-method")
	public void onCancelPressed(View view)
	{
		finish();
	}

	
	/**
	 * Here the main action of this activity - picture view is done.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_picture_viewer, R.id.mainLayout, true);
		Intent intent = getIntent();
		
		// Check if the title has been passed.
		if (intent.hasExtra(TITLE_KEY))
		{
			String title = intent.getExtras().getString(TITLE_KEY);
			TitleBarView titleBar = findViewById(R.id.titleBar);
			titleBar.setName(title);
		}
		
		// The file name passed.
		if (intent.hasExtra(FILENAME_KEY))
		{
			Bundle extras = intent.getExtras();
			String fileName = extras.getString(FILENAME_KEY);
			SubsamplingScaleImageView imageView = findViewById(R.id.picture);
			// Without the picture view in the layout nothing is loaded, but the title bar listener
			// is still set.
			if (imageView != null)
			{
				imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
				// The path is handed to the image source as it stands; EXIF orientation is applied
				// so rotated photos display upright.
				imageView.setImage(ImageSource.uri(fileName));
				// Caps zoom at six times the image's natural scale.
				imageView.setMaxScale(6);
			}
		}
		
		TitleBarView titleBar = findViewById(R.id.titleBar);
		titleBar.setListener(new PictureViewerButtonListener(this));
	}

}
