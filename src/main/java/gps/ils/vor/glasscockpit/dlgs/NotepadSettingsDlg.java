/*
 * Edits the notepad pen size, eraser size and pen colour, which are stored in the default
 * SharedPreferences under a prefix given by the caller, through the OpenGLNotepad helpers.
 * onCreate loads the stored values into two seek bars and the colour button. OK maps the seek
 * positions back to sizes, commits them along with the colour, calls the listener and closes the
 * dialog. A static flag is set in onCreate and cleared on finish or detach, so callers can check
 * whether a dialog is showing.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.opengl.OpenGLNotepad;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public class NotepadSettingsDlg extends Dialog implements View.OnClickListener {

	public interface OnOkdListener {
		void onOK();
	}

	private boolean hideUI = false;
	private String prefsPrefix = "";
	private OnOkdListener listener = null;
	private static final int SEEK_MAX = 1000;
	/**
	 * Static, so it is shared by every instance.
	 */
	private static boolean isOpened = false;

	/**
	 * Working copy that onCreate fills in place and the colour picker changes; it is saved only on
	 * OK.
	 */
	private GLColor penColor = new GLColor(0, 0, 0, 0);

	public static void resetOpened() {
		isOpened = false;
	}

	private void finishDlg() {
		isOpened = false;
		try {
			dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Linear map from progress to the range. For example, 500 of 1000 in 0.005–0.06 gives 0.005 +
	 * 0.5 × 0.055 = 0.0325.
	 */
	private float getSeekValue(int seekId, float min, float max) {
		SeekBar seek = findViewById(seekId);
		float vv = seek.getProgress() / (float) SEEK_MAX;
		return min + vv * (max-min);
	}

	private void initSeek(int id) {

		SeekBar seek = findViewById(id);

		seek.setMax(SEEK_MAX);

		// All callbacks are empty; positions are read only when OK is pressed.
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
			}
		});
	}

	public static boolean isAlreadyOpened() {
		return isOpened;
	}

	private void onOkPressed() {

		// These ranges must match the ones used in onCreate, or the sizes drift on each open/OK
		// cycle.
		float penSize = getSeekValue(R.id.penSize, 0.005f, 0.06f);
		float rubberSize = getSeekValue(R.id.rubberSize, 0.1f, 0.3f);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor e = sp.edit();
		OpenGLNotepad.savePenSizeToPreferences(e, prefsPrefix, penSize);
		OpenGLNotepad.saveRubberSizeToPreferences(e, prefsPrefix, rubberSize);
		OpenGLNotepad.savePenColorToPrefs(e, prefsPrefix, penColor);
		// commit writes synchronously, before the listener reads the values.
		e.commit();

		listener.onOK();
		finishDlg();
	}

	private void onPenColor() {
		ColorSelectDlg dlg = new ColorSelectDlg(getContext(), penColor, "", new ColorSelectDlg.OnColorChangedListener() {
			@Override
			public void colorChanged(float r, float g, float b, float a) {
				penColor.r = r;
				penColor.g = g;
				penColor.b = b;
				penColor.a = a;
				setColorToButton(R.id.penColorButton, penColor);
			}
		});
		dlg.show();
	}

	private void setColorToButton(int controlId, GLColor color) {
		Log.d("AAA", "setColorToButton");

		Button b = (Button) findViewById(controlId);
		if (color == null)
			return;

		// Only RGB is applied, so the text colour is opaque whatever the alpha is.
		b.setTextColor(Color.rgb(ColorSelectDlg.RGBF(penColor.r), ColorSelectDlg.RGBF(penColor.g), ColorSelectDlg.RGBF(penColor.b)));
	}

	private void setSeekValue(int seekId, float value, float min, float max) {

		SeekBar seek = findViewById(seekId);

		// Inverse of getSeekValue, truncated to an int. For example, 0.2 in 0.1–0.3 gives progress
		// 500.
		int progress = (int) ((value - min) / (max - min) * SEEK_MAX);
		seek.setProgress(progress);
	}

	@Override
	public void onBackPressed() {
		finishDlg();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.okButton:
				onOkPressed();
				break;
			case R.id.cancelButton:
				finishDlg();
				break;
			case R.id.penColorButton:
				onPenColor();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set here rather than in show(), so the flag covers the dialog's whole life after
		// creation.
		isOpened = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_notepad_settings);

		ImageButton b = (ImageButton) findViewById(R.id.cancelButton);
		b.setOnClickListener(this);
		b = (ImageButton) findViewById(R.id.okButton);
		b.setOnClickListener(this);
		Button cb = (Button) findViewById(R.id.penColorButton);
		cb.setOnClickListener(this);

		initSeek(R.id.penSize);
		initSeek(R.id.rubberSize);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		setSeekValue(R.id.penSize, OpenGLNotepad.loadPenSizeFromPreferences(sp, prefsPrefix), 0.005f, 0.06f);
		setSeekValue(R.id.rubberSize, OpenGLNotepad.loadRubberSizeFromPreferences(sp, prefsPrefix), 0.1f, 0.3f);
		OpenGLNotepad.loadPenColorFromPrefs(sp, prefsPrefix, penColor);
		setColorToButton(R.id.penColorButton, penColor);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Also clears the flag when the dialog goes away without passing through finishDlg.
		isOpened = false;
	}

	@Override
	public void show() {
		if (hideUI) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else
			super.show();
	}

	public NotepadSettingsDlg(Context context, String prefsPrefix, boolean hideUI, OnOkdListener l) {
		super(context);
		this.prefsPrefix = prefsPrefix;
		this.hideUI = hideUI;
		this.listener = l;

		// Routes the back action through finishDlg so the static flag is reset.
		AppUtils.setBackCallback(this, new Runnable() {
			@Override
			public void run() {
				finishDlg();
			}
		});
	}
}
