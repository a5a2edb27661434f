/*
 * Lets the user choose the time used for displaying map objects: the current time, a single chosen
 * instant, or a from–to interval. The constructor copies the mode and the three times from a
 * MapObjectsDisplayTime and reads the UTC/local preference, and setViews shows them. The three set
 * buttons open SetDateTimeDlg, and its callbacks change only this dialog's own copies. Only
 * okPressed validates those copies, writes them back to the shared object and notifies the
 * listener, so cancelling discards all edits. Switching between UTC and local time changes only
 * how the times are formatted.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.MapObjectsDisplayTime;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.TitleBarActions;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.TimeZone;

public class NotamAupTimeDlg extends Dialog implements View.OnClickListener {

	/**
	 * When true, show() applies the non-focusable/hide-system-UI sequence, and each SetDateTimeDlg
	 * opened from here gets the same flag.
	 */
	private boolean hideUi;
	private MapObjectsDisplayTime displayTime;
	private OnTimeChangeListener listener;

	/**
	 * Mode 0 is now, 1 is a single time and 2 is an interval; time, from and to are millisecond
	 * values, and any value <= 0 counts as unset.
	 */
	private int type;
	private long time, from, to;

	private AppCompatRadioButton nowRadio, timeRadio, intervalRadio;
	private AppCompatButton timeSetButton, fromSetButton, toSetButton;
	private boolean isUTC;

	/**
	 * Both zones are used only to format button text; the stored millisecond values stay the same
	 * when the user switches zones.
	 */
	private TimeZone utcTimeZone = TimeZone.getTimeZone("GMT");
	private TimeZone ltTimeZone = TimeZone.getDefault();

	private void dismissDlg() {
		try {
			dismiss();
		} catch (Exception e) {
		}
	}

	private void displayAllTimeButtons() {
		displayTimeButton(timeSetButton, time);
		displayTimeButton(fromSetButton, from);
		displayTimeButton(toSetButton, to);
	}

	private void displayTimeButton(AppCompatButton b, long time) {
		// An unset (non-positive) value shows as an empty button rather than a formatted date.
		if (time <= 0) {
			b.setText("");
			return;
		}

		String datetimeStr = AppUtils.formatDateTimeHourMinute(time, isUTC ? utcTimeZone : ltTimeZone);
		b.setText(datetimeStr);
	}

	private void okPressed() {

		// The UTC choice is saved before validation, so it persists even when the checks below
		// reject the input and the dialog stays open.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("NotamAupTimeDlg.isUTC", isUTC);
		e.apply();

		// Mode 1 needs time > 0. Mode 2 needs from > 0, to > 0 and from <= to: from=1000, to=1000
		// passes, while to=0 or to=900 shows the toast. Mode 0 has no checks.
		switch (type) {
			case 1:
				if (time > 0)
					break;

				InfoEngine.toast(getContext(), R.string.NotamAupTimeDlg_Time, Toast.LENGTH_SHORT); // time was not set
				return;
			case 2:
				if (from <= 0) {
					InfoEngine.toast(getContext(), R.string.NotamAupTimeDlg_FromTo, Toast.LENGTH_SHORT); // from was not set
					return;
				} else if (to > 0 && from <= to)
					break;

				InfoEngine.toast(getContext(), R.string.NotamAupTimeDlg_FromTo, Toast.LENGTH_SHORT); // to was not set or to<from
				return;
		}

		// All four values are written whatever the mode, so times entered for an unused mode are
		// kept in displayTime as well.
		displayTime.setTime(time);
		displayTime.setFrom(from);
		displayTime.setTo(to);
		displayTime.setType(type);

		listener.onTimeChanged();
		dismissDlg();
	}

	private void onFromSetButtonClicked() {

		// Prevents stacking a second date picker while one is already showing.
		if (SetDateTimeDlg.isAlreadyOpened())
			return;

		SetDateTimeDlg dlg = new SetDateTimeDlg(getContext(), R.string.NotamList_From, from,
				isUTC, true, hideUi, new SetDateTimeDlg.OnTimeChangedListener() {
					@Override
					public void timeChanged(long time_millies, int requestCode, int datasetIndex, int lineIndex) {
						from = time_millies;
						// Choosing a from or to time also switches the mode to interval, so the
						// user need not click the radio as well.
						type = 2;
						setRadios();
						displayTimeButton(fromSetButton, from);
					}
				});
		dlg.show();

	}

	private void onTimeSetButtonClicked() {

		if (SetDateTimeDlg.isAlreadyOpened())
			return;

		SetDateTimeDlg dlg = new SetDateTimeDlg(getContext(), R.string.dialogs_Time, time,
				isUTC, true, hideUi, new SetDateTimeDlg.OnTimeChangedListener() {
					@Override
					public void timeChanged(long time_millies, int requestCode, int datasetIndex, int lineIndex) {
						time = time_millies;
						// Choosing a time also switches the mode to single time.
						type = 1;
						setRadios();
						displayTimeButton(timeSetButton, time);
					}
				});
		dlg.show();

	}

	private void onToSetButtonClicked() {

		if (SetDateTimeDlg.isAlreadyOpened())
			return;

		SetDateTimeDlg dlg = new SetDateTimeDlg(getContext(), R.string.NotamList_To, to,
				isUTC, true, hideUi, new SetDateTimeDlg.OnTimeChangedListener() {
					@Override
					public void timeChanged(long time_millies, int requestCode, int datasetIndex, int lineIndex) {
						to = time_millies;
						type = 2;
						setRadios();
						displayTimeButton(toSetButton, to);
					}
				});
		dlg.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancelButton:
				dismissDlg();
				break;
			case R.id.okButton:
				okPressed();
				break;
			case R.id.utcButton:
				setUTC(true);
				break;
			case R.id.ltButton:
				setUTC(false);
				break;
			case R.id.nowRadio:
				type = 0;
				setRadios();
				break;
			case R.id.timeRadio:
				type = 1;
				setRadios();
				break;
			case R.id.intervalRadio:
				type = 2;
				setRadios();
				break;
			case R.id.timeSetButton:
				onTimeSetButtonClicked();
				break;
			case R.id.fromSetButton:
				onFromSetButtonClicked();
				break;
			case R.id.toSetButton:
				onToSetButtonClicked();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_notam_aup_time);
		setViews();
	}

	/**
	 * Must run after setContentView, because it looks up views in the layout. It reflects the
	 * isUTC and type values loaded in the constructor.
	 */
	public void setViews() {

		TitleBarView titleBar = findViewById(R.id.titleBar);
		titleBar.setListener(new TitleBarActions() {
			@Override
			public void onBackClick() {
				dismissDlg();
			}

			@Override
			public void onRightClick() {
				okPressed();
			}
		});

		View b = findViewById(R.id.okButton);
		b.setOnClickListener(this);
		b = findViewById(R.id.cancelButton);
		b.setOnClickListener(this);

		AppCompatRadioButton r = findViewById(R.id.utcButton);
		r.setOnClickListener(this);
		r.setChecked(isUTC);
		r = findViewById(R.id.ltButton);
		r.setOnClickListener(this);
		r.setChecked(!isUTC);
		setTimeUnitLabel();

		nowRadio = findViewById(R.id.nowRadio);
		nowRadio.setOnClickListener(this);
		timeRadio = findViewById(R.id.timeRadio);
		timeRadio.setOnClickListener(this);
		intervalRadio = findViewById(R.id.intervalRadio);
		intervalRadio.setOnClickListener(this);
		setRadios();

		timeSetButton = findViewById(R.id.timeSetButton);
		timeSetButton.setOnClickListener(this);
		fromSetButton = findViewById(R.id.fromSetButton);
		fromSetButton.setOnClickListener(this);
		toSetButton = findViewById(R.id.toSetButton);
		toSetButton.setOnClickListener(this);
		displayAllTimeButtons();
	}

	private void setRadios() {
		nowRadio.setChecked(type == 0);
		timeRadio.setChecked(type == 1);
		intervalRadio.setChecked(type == 2);
	}

	private void setTimeUnitLabel() {

		String unit = getContext().getString(isUTC ? R.string.unit_UTC : R.string.unit_LT);

		AppCompatTextView tv = findViewById(R.id.timeUnit);
		tv.setText(unit);

		tv = findViewById(R.id.fromUnit);
		tv.setText(unit);

		tv = findViewById(R.id.toUnit);
		tv.setText(unit);

	}

	private void setUTC(boolean isUTC) {

		// Only the display changes here; the preference is written in okPressed.
		this.isUTC = isUTC;

		displayAllTimeButtons();
		setTimeUnitLabel();
	}

	@Override
	public void show() {
		// The window is shown non-focusable while the system UI is hidden on its decor view, and
		// is then made focusable again.
		if (hideUi) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else
			super.show();
	}

	public interface OnTimeChangeListener {
		void onTimeChanged();
	}

	public NotamAupTimeDlg(Context context, boolean hideUI, MapObjectsDisplayTime displayTime, OnTimeChangeListener listener) {
		super(context);

		this.hideUi = hideUI;
		this.displayTime = displayTime;
		this.listener = listener;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to UTC when no value has been stored yet.
		isUTC = sp.getBoolean("NotamAupTimeDlg.isUTC", true);

		type = displayTime.getType();
		time = displayTime.getTime();
		from = displayTime.getFrom();
		to = displayTime.getTo();
	}
}
