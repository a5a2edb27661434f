package gps.ils.vor.glasscockpit.dialogs;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

/**
 * Generic dialog for up to two numeric values plus an optional radio group and checkbox; rows
 * start hidden and are shown by the show methods.
 */
public final class ValueDialog extends Dialog implements View.OnClickListener {
    /**
     * The limit actually checked in showMessageOnce is the literal 3, not this constant.
     */
    private static final int MESSAGE_DISPLAY_NUM = 3;
    private DialogCallback4 cancelListener;
    private boolean hideUI;
    private boolean isCheckBoxVisible;
    private boolean isRadioVisible;
    private float maxValue1;
    private float maxValue2;
    private float minValue1;
    private float minValue2;
    private ResultCallback2 okListener;

    public ValueDialog(AppCompatActivity hostActivity, DialogCallback4 dialogCallback, ResultCallback2 resultCallback, boolean z) {
        super(hostActivity);
        this.cancelListener = null;
        this.okListener = null;
        this.hideUI = false;
        this.isRadioVisible = false;
        this.isCheckBoxVisible = false;
        // -1000000 is the "no bound" sentinel for each limit; with both limits at it, any text,
        // even empty, is accepted.
        this.minValue1 = -1000000.0f;
        this.maxValue1 = -1000000.0f;
        this.minValue2 = -1000000.0f;
        this.maxValue2 = -1000000.0f;
        // The feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_set_values);
        this.hideUI = z;
        this.cancelListener = dialogCallback;
        this.okListener = resultCallback;
        findViewById(R.id.headingInfo).setVisibility(View.GONE);
        findViewById(R.id.message).setVisibility(View.GONE);
        findViewById(R.id.valueRow1).setVisibility(View.GONE);
        findViewById(R.id.valueRow2).setVisibility(View.GONE);
        findViewById(R.id.radioGroup).setVisibility(View.GONE);
        findViewById(R.id.checkBox).setVisibility(View.GONE);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
        findViewById(R.id.buttonOK).setOnClickListener(this);
    }

    /**
     * A bound equal to -1000000 is skipped, so that value itself can never be a real limit. Empty
     * or non-numeric text fails once any bound is set. Limits are inclusive: with 0 and 10, "10"
     * passes and "10.5" fails.
     */
    public static boolean isValueValid(String str, float f, float f2) {
        if (f == -1000000.0f && f2 == -1000000.0f) {
            return true;
        }
        if (!str.isEmpty()) {
            try {
                float fFloatValue = Float.valueOf(str).floatValue();
                return (f == -1000000.0f || !(fFloatValue < f)) && (f2 == -1000000.0f || !(fFloatValue > f2));
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    @Override // android.app.Dialog
    public void setCancelable(boolean z) {
        super.setCancelable(z);
    }

    @Override // android.app.Dialog
    public void setTitle(int i) {
        String string = getContext().getString(i);
        TextView textView = (TextView) findViewById(R.id.headingInfo);
        textView.setText(string);
        textView.setVisibility(View.VISIBLE);
    }

    @Override // android.app.Dialog
    public void show() {
        if (this.hideUI) {
            // FLAG_NOT_FOCUSABLE is set while showing so the window does not take focus and
            // bring the system bars back; it is cleared once they are hidden again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            return;
        }
        super.show();
    }

    public void showCheckBox(String str, boolean z) {
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText(str);
        checkBox.setChecked(z);
        this.isCheckBoxVisible = true;
    }

    /**
     * Counts showings per preference key; because the check is greater than 3, the message appears
     * on counts 0 to 3, i.e. four times.
     */
    public void showMessageOnce(int i, String str) {
        String string = getContext().getString(i);
        SharedPreferences sharedPreferencesB = PreferenceManager.getDefaultSharedPreferences(getContext());
        int i2 = sharedPreferencesB.getInt(str, 0);
        if (i2 > 3) {
            return;
        }
        SharedPreferences.Editor editorEdit = sharedPreferencesB.edit();
        editorEdit.putInt(str, i2 + 1);
        editorEdit.commit();
        TextView textView = (TextView) findViewById(R.id.message);
        textView.setText(string);
        textView.setVisibility(View.VISIBLE);
    }

    public void showRadioGroup(String str, String[] strArr, int i) {
        findViewById(R.id.radioGroup).setVisibility(View.VISIBLE);
        this.isRadioVisible = true;
        TextView textView = (TextView) findViewById(R.id.radioGroupTitle);
        // An empty title hides the title view instead of leaving a blank line.
        if (str.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(str);
        }
        // Only lengths 1 to 3 are handled; other lengths leave the buttons' layout text.
        int length = strArr.length;
        if (length == 1) {
            ((RadioButton) findViewById(R.id.radio1)).setText(strArr[0]);
            ((RadioButton) findViewById(R.id.radio2)).setVisibility(View.GONE);
            ((RadioButton) findViewById(R.id.radio3)).setVisibility(View.GONE);
        } else if (length == 2) {
            ((RadioButton) findViewById(R.id.radio1)).setText(strArr[0]);
            ((RadioButton) findViewById(R.id.radio2)).setText(strArr[1]);
            ((RadioButton) findViewById(R.id.radio3)).setVisibility(View.GONE);
        } else if (length == 3) {
            ((RadioButton) findViewById(R.id.radio1)).setText(strArr[0]);
            ((RadioButton) findViewById(R.id.radio2)).setText(strArr[1]);
            ((RadioButton) findViewById(R.id.radio3)).setText(strArr[2]);
        }
        // An index outside 0 to 2 leaves every button unchecked.
        if (i == 0) {
            ((RadioButton) findViewById(R.id.radio1)).setChecked(true);
        } else if (i == 1) {
            ((RadioButton) findViewById(R.id.radio2)).setChecked(true);
        } else {
            if (i != 2) {
                return;
            }
            ((RadioButton) findViewById(R.id.radio3)).setChecked(true);
        }
    }

    public void showValueError(int i) {
        String message = ((TextView) findViewById(i)).getText().toString() + " " + getContext().getString(R.string.error_MissingOrBadValue);
        InfoDialogManager.showToast(InfoDialogManager.LENGTH_LONG, getContext(), message);
    }

    /**
     * The row starts with an empty edit field each time it is shown.
     */
    public void showValueRow(String str, int i, String str2, int i2, int i3, int i4) {
        findViewById(i).setVisibility(View.VISIBLE);
        ((TextView) findViewById(i2)).setText(str);
        ((TextView) findViewById(i4)).setText(str2);
        ((EditTextWithDelete) findViewById(i3)).setText("");
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.buttonCancel) {
            if (id != R.id.buttonOK) {
                return;
            }
            // getCurrentFocus may be null, so hiding the keyboard is wrapped and failures ignored.
            try {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
            RadioRowState radioRowState2 = new RadioRowState(this);
            radioRowState2.value1 = ((EditTextWithDelete) findViewById(R.id.value1)).getText().toString();
            radioRowState2.value2 = ((EditTextWithDelete) findViewById(R.id.value2)).getText().toString();
            // Value 1 is checked before value 2, so only the first bad field is reported.
            if (!isValueValid(radioRowState2.value1, this.minValue1, this.maxValue1)) {
                showValueError(R.id.valueLabel1);
            } else if (isValueValid(radioRowState2.value2, this.minValue2, this.maxValue2)) {
                if (this.isRadioVisible) {
                    // -1 means no radio button is checked.
                    radioRowState2.radioOrder = ((RadioButton) findViewById(R.id.radio1)).isChecked() ? 0 : ((RadioButton) findViewById(R.id.radio2)).isChecked() ? 1 : ((RadioButton) findViewById(R.id.radio3)).isChecked() ? 2 : -1;
                }
                if (this.isCheckBoxVisible) {
                    radioRowState2.checkBoxChecked = ((CheckBox) findViewById(R.id.checkBox)).isChecked();
                }
                // The result is delivered before dismissing, so the callback still sees the dialog
                // open.
                ResultCallback2 resultCallback = this.okListener;
                if (resultCallback != null) {
                    resultCallback.onResult(radioRowState2);
                }
                try {
                    dismiss();
                    return;
                } catch (Exception e2) {
                    return;
                }
            } else {
                showValueError(R.id.valueLabel2);
            }
        } else {
            try {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e3) {
            }
            try {
                dismiss();
            } catch (Exception e4) {
            }
        }
    }

    /**
     * The range is 0 to the given maximum, both inclusive.
     */
    public void enableValue1Range(float f) {
        this.minValue1 = 0.0f;
        this.maxValue1 = f;
    }

    /**
     * Only a lower bound of 0 is set; the maximum stays the no-bound sentinel.
     */
    public void enableValue2Range() {
        this.minValue2 = 0.0f;
        this.maxValue2 = -1000000.0f;
    }
}
