/*
 * Dialog for the notepad drawing settings: pen size, rubber size, pen color and page count, all
 * kept in default shared preferences under keys that start with one prefix. onCreate reads the
 * stored values onto seek bars (sizes on 0..1000, pages on 0..9), and OK maps them back, replaces
 * out-of-range results with defaults, commits and calls the refresh callback. A static flag
 * records whether a dialog is open; onCreate sets it, and closeDialog and detaching clear it. The
 * color button opens a color picker that is handed the penColor object.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.opengl.NotepadCanvas;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import gps.ils.vor.glasscockpit.tools.StringUtils;

public final class NotepadSettingsDialog extends Dialog implements View.OnClickListener
{
	/**
	 * When true, show() brings the window up without letting the system bars reappear.
	 */
	private boolean hideUI;
	private NotepadRefreshCallback listener;
	/**
	 * Maximum for both size sliders, so progress / SEEK_MAX gives a fraction from 0 to 1.
	 */
	private static final int SEEK_MAX = 1000; 
	/**
	 * Loaded from preferences in onCreate, handed to the color picker, and saved on OK.
	 */
	private ColorRgba penColor = new ColorRgba(0, 0, 0, 0);
	/**
	 * Every stored key starts with this, for example "OpenGlNotepadScreen.penSizeGL".
	 */
	private String prefsPrefix = "OpenGlNotepadScreen";
	
	/**
	 * Static, so one flag is shared by every instance of this dialog.
	 */
	private static boolean isOpened;
	
    /**
     * Returns the dialog's own penColor object, so a caller works on the same instance the dialog
     * saves.
     */
    public static ColorRgba getPenColor(NotepadSettingsDialog dlg) {
		return dlg.penColor;
	}

    public static boolean isDialogOpened()
    {
    	return isOpened;
    }
    
    public void closeDialog()
    {
    	// The flag is cleared before dismiss, so it is reset even when dismiss throws and the
    	// exception is swallowed.
    	isOpened = false;
    	try
    	{
    		dismiss();
    	}
    	catch (Exception e)
    	{	}
    }
    
    public NotepadSettingsDialog(Context context, boolean hideUI, NotepadRefreshCallback listener)
    {
        super(context);
        this.hideUI = hideUI;
        this.listener = listener;
        // Registers back handling through AppUtils as a dispatch runnable with code 12 on this
        // dialog.
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(12, this));
    }
    
    
	@Override
	public void show()
	{
        if (hideUI)
		{
			// The window is shown non-focusable, the system UI is hidden on its decor view, and
			// only then is the flag cleared, so the bars stay hidden while the dialog still takes
			// input afterwards.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}

    @Override
    public void onBackPressed()
    {
        // Back closes without saving, like the cancel button.
        closeDialog();
    }

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.okButton:
				// pen size range is 0.005 .. 0.06, default 0.015
				float penSize = ((SeekBar)findViewById(R.id.penSize)).getProgress() / (float) SEEK_MAX;
			    // Example: progress 182 gives 0.182, so penSize = 0.005 + 0.182 * 0.055 ≈ 0.015,
			    // the default.
			    penSize = 0.005F + penSize * (0.06F - 0.005F); 
				// rubber size range is 0.1 .. 0.3, default 0.2
				float rubberSize = ((SeekBar)findViewById(R.id.rubberSize)).getProgress() / (float) SEEK_MAX;
			    // Example: progress 500 gives 0.1 + 0.5 * 0.2 = 0.2, the default.
			    rubberSize = 0.1F + rubberSize * (0.3F - 0.1F); 
		          
			    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
			    
			    // A value out of range falls back to the default rather than to the nearest bound.
			    if (penSize < 0.005F)
			    	penSize = 0.015F;
			    if (penSize > 0.06F)
			    	penSize = 0.015F;
			    editor.putFloat(prefsPrefix + ".penSizeGL", penSize);
		
			    if (rubberSize < 0.1F)
			    	rubberSize = 0.2F;
			    if (rubberSize > 0.3F)
			    	rubberSize = 0.2F;
			    editor.putFloat(prefsPrefix + ".rubberSizeGL", rubberSize);
		
			    penColor.saveTo(editor, prefsPrefix + ".penColor");
			    
			    // Progress 0..9 gives 1..10 pages; anything outside that becomes 3.
			    int pages = ((SeekBar)findViewById(R.id.pagesSeek)).getProgress() + 1;
			    if (pages < 1 || pages > 10)
			    	pages = 3;
			    editor.putInt(prefsPrefix + ".pageCount", pages);
			    
			    // commit() writes before it returns, so the values are stored before the refresh
			    // callback runs.
			    editor.commit();
			    listener.onRefresh();
			    
				closeDialog();
				break;
			case R.id.cancelButton:
				closeDialog();
				break;

			case R.id.penColorButton:
				// Passes the current penColor, an empty string and the hideUI setting; the
				// ColorChangeListener bound to this dialog handles the result.
				ColorPickerDialog dlg = new ColorPickerDialog(getContext(), 
						penColor, 
						"", 
						new ColorChangeListener(this),
						hideUI);
				dlg.show();
				break;
				
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Cleared again in closeDialog and onDetachedFromWindow.
        isOpened = true;
        // Must come before setContentView, or Android throws.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.dlg_notepad_settings);
        
        ImageButton button = (ImageButton) findViewById(R.id.cancelButton);
        button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.okButton);
        button.setOnClickListener(this);

        Button buttonColor = (Button) findViewById(R.id.penColorButton);
        buttonColor.setOnClickListener(this);

        SeekBar seek = (SeekBar)findViewById(R.id.penSize);
        seek.setMax(SEEK_MAX);
        seek.setOnSeekBarChangeListener(new EmptySeekBarListener(this));
        seek = (SeekBar)findViewById(R.id.rubberSize);
        seek.setMax(SEEK_MAX);
        seek.setOnSeekBarChangeListener(new EmptySeekBarListener(this));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
	    float penSize = prefs.getFloat(prefsPrefix + ".penSizeGL", 0.015F);
	    // Inverse of the OK mapping: the default 0.015 gives (0.01 / 0.055) * 1000 ≈ 181.8,
	    // truncated to 181.
	    penSize = (int)((penSize - 0.005F) / (0.06F - 0.005F) * (float) SEEK_MAX);
	    ((SeekBar)findViewById(R.id.penSize)).setProgress((int)penSize);
	    float rubberSize = prefs.getFloat(prefsPrefix + ".rubberSizeGL", 0.2F);
	    // The default 0.2 gives (0.1 / 0.2) * 1000 = 500.
	    rubberSize = (int)((rubberSize - 0.1F) / (0.3F - 0.1F) * (float) SEEK_MAX);
	    ((SeekBar)findViewById(R.id.rubberSize)).setProgress((int)rubberSize);
	    // Three 0.0 fallback values are used when no color is stored.
	    penColor.loadFrom(prefs, StringUtils.concatKey(prefsPrefix, ".penColor"), 0.0F, 0.0F, 0.0F); 

	    setColorToButton(penColor);

	    
	    int pages = NotepadCanvas.loadPageCount(prefs, prefsPrefix);	    
        SeekBar pagesSeek = (SeekBar)findViewById(R.id.pagesSeek);
        pagesSeek.setMax(9);
        // The stored count of 1..10 pages becomes slider progress 0..9; pagesValue shows the count
        // itself.
        pagesSeek.setProgress(pages - 1);
	    
        pagesSeek.setOnSeekBarChangeListener(new PagesSeekListener(this));
        
        ((TextView)findViewById(R.id.pagesValue)).setText(String.valueOf(pages));
    }
    
	
	/**
	 * Sets the button's text color to the pen color; the channels are read from penColor, and
	 * fgColor serves only the null check.
	 */
	public void setColorToButton(ColorRgba fgColor)
	{
        Log.d("AAA", "setColorToButton");
		Button b = (Button) findViewById(R.id.penColorButton);
		if (fgColor == null)
			return;
		
		
		// Each float component goes through ColorPickerDialog.toChannelValue before Color.rgb.
		b.setTextColor(Color.rgb(ColorPickerDialog.toChannelValue(penColor.r), ColorPickerDialog.toChannelValue(penColor.g), ColorPickerDialog.toChannelValue(penColor.b)));
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the open flag whenever the window goes away, including paths that never call
		// closeDialog.
		isOpened = false;
	}
}
