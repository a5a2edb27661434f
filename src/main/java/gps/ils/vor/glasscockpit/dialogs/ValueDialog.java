/*
 * A reusable input dialog with up to two numeric text rows, an optional three-button radio group,
 * an optional check box and an optional message. All of them stay hidden until the caller turns
 * them on with the show methods. On OK it checks each text against its optional range and collects
 * the texts, the checked radio index and the check box state into a RadioRowState. It hands that
 * to the result callback and dismisses. Cancel only hides the keyboard and dismisses. A bound of
 * -1000000 means "no limit", and the enableValue range methods replace that value.
 */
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

public final class ValueDialog extends Dialog implements View.OnClickListener {
    private static final int MESSAGE_DISPLAY_NUM = 3;
    private ValueCancelListener cancelListener;
    private boolean hideUI;
    /**
     * Set by showCheckBox and showRadioGroup so that onClick reads those widgets only when they
     * were made visible.
     */
    private boolean isCheckBoxVisible;
    private boolean isRadioVisible;
    /**
     * Range bounds for the two value rows. A bound of -1000000 leaves that side unchecked, and
     * when both bounds of a row are -1000000 validation is skipped entirely.
     */
    private float maxValue1;
    private float maxValue2;
    private float minValue1;
    private float minValue2;
    private ValueResultCallback okListener;

    public ValueDialog(AppCompatActivity hostActivity, ValueCancelListener dialogCallback, ValueResultCallback resultCallback, boolean hideUI) {
        super(hostActivity);
        this.cancelListener = null;
        this.okListener = null;
        this.hideUI = false;
        this.isRadioVisible = false;
        this.isCheckBoxVisible = false;
        this.minValue1 = -1000000.0f;
        this.maxValue1 = -1000000.0f;
        this.minValue2 = -1000000.0f;
        this.maxValue2 = -1000000.0f;
        // The feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_set_values);
        this.hideUI = hideUI;
        this.cancelListener = dialogCallback;
        this.okListener = resultCallback;
        // Every optional section starts GONE, and each show method reveals only its own section.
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
     * Returns true without parsing when both bounds are -1000000, so even empty or non-numeric
     * text passes. Otherwise empty or unparsable text fails, and a parsed value must lie within
     * each set bound, inclusive. For example, with min 0 and max 100, "100" passes and "-1" fails.
     */
    public static boolean isValueValid(String text, float min, float max) {
        if (min == -1000000.0f && max == -1000000.0f) {
            return true;
        }
        if (!text.isEmpty()) {
            try {
                float value = Float.valueOf(text).floatValue();
                return (min == -1000000.0f || !(value < min)) && (max == -1000000.0f || !(value > max));
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    @Override // android.app.Dialog
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    /**
     * Puts the text into the layout's heading view and reveals it, because the constructor removed
     * the window title.
     */
    @Override // android.app.Dialog
    public void setTitle(int titleId) {
        String title = getContext().getString(titleId);
        TextView textView = (TextView) findViewById(R.id.headingInfo);
        textView.setText(title);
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
            // The early return keeps the hidden-UI path from calling super.show() a second time.
            return;
        }
        super.show();
    }

    public void showCheckBox(String text, boolean checked) {
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setText(text);
        checkBox.setChecked(checked);
        this.isCheckBoxVisible = true;
    }

    public void showMessageOnce(int messageId, String prefsKey) {
        String message = getContext().getString(messageId);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        int shownCount = prefs.getInt(prefsKey, 0);
        // The message appears only while the stored count is at most 3, so at most four times per
        // prefsKey (counts 0, 1, 2 and 3). The count is saved with commit, which writes
        // synchronously, before the text is shown.
        if (shownCount > 3) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prefsKey, shownCount + 1);
        editor.commit();
        TextView textView = (TextView) findViewById(R.id.message);
        textView.setText(message);
        textView.setVisibility(View.VISIBLE);
    }

    public void showRadioGroup(String title, String[] labels, int checkedIndex) {
        findViewById(R.id.radioGroup).setVisibility(View.VISIBLE);
        this.isRadioVisible = true;
        TextView textView = (TextView) findViewById(R.id.radioGroupTitle);
        if (title.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(title);
        }
        // Arrays of 1 to 3 labels set that many buttons and hide the rest. Any other length leaves
        // all three buttons untouched.
        int length = labels.length;
        if (length == 1) {
            ((RadioButton) findViewById(R.id.radio1)).setText(labels[0]);
            ((RadioButton) findViewById(R.id.radio2)).setVisibility(View.GONE);
            ((RadioButton) findViewById(R.id.radio3)).setVisibility(View.GONE);
        } else if (length == 2) {
            ((RadioButton) findViewById(R.id.radio1)).setText(labels[0]);
            ((RadioButton) findViewById(R.id.radio2)).setText(labels[1]);
            ((RadioButton) findViewById(R.id.radio3)).setVisibility(View.GONE);
        } else if (length == 3) {
            ((RadioButton) findViewById(R.id.radio1)).setText(labels[0]);
            ((RadioButton) findViewById(R.id.radio2)).setText(labels[1]);
            ((RadioButton) findViewById(R.id.radio3)).setText(labels[2]);
        }
        // Index 0 to 2 checks that button. Any other index returns without checking one.
        if (checkedIndex == 0) {
            ((RadioButton) findViewById(R.id.radio1)).setChecked(true);
        } else if (checkedIndex == 1) {
            ((RadioButton) findViewById(R.id.radio2)).setChecked(true);
        } else {
            if (checkedIndex != 2) {
                return;
            }
            ((RadioButton) findViewById(R.id.radio3)).setChecked(true);
        }
    }

    /**
     * Builds the toast from the row's current label text plus a generic missing-or-bad-value
     * string, so callers pass the label id, not the edit id.
     */
    public void showValueError(int labelId) {
        String message = ((TextView) findViewById(labelId)).getText().toString() + " " + getContext().getString(R.string.error_MissingOrBadValue);
        InfoDialogManager.showToast(InfoDialogManager.LENGTH_LONG, getContext(), message);
    }

    /**
     * The id parameters let one method set up either row. The edit text is cleared, but the row's
     * range is left unchanged.
     */
    public void showValueRow(String label, int rowId, String unit, int labelId, int editId, int unitId) {
        findViewById(rowId).setVisibility(View.VISIBLE);
        ((TextView) findViewById(labelId)).setText(label);
        ((TextView) findViewById(unitId)).setText(unit);
        ((EditTextWithDelete) findViewById(editId)).setText("");
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.buttonCancel) {
            if (id != R.id.buttonOK) {
                return;
            }
            // Hiding the keyboard can throw, for example when getCurrentFocus returns null because
            // nothing has focus. The exception is ignored so OK handling continues.
            try {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
            RadioRowState result = new RadioRowState(this);
            // Both texts are read even when a row is hidden. A hidden row whose range was never
            // set passes validation.
            result.value1 = ((EditTextWithDelete) findViewById(R.id.value1)).getText().toString();
            result.value2 = ((EditTextWithDelete) findViewById(R.id.value2)).getText().toString();
            // Row 1 is checked before row 2. On a failure the toast names that row and the dialog
            // stays open for correction.
            if (!isValueValid(result.value1, this.minValue1, this.maxValue1)) {
                showValueError(R.id.valueLabel1);
            } else if (isValueValid(result.value2, this.minValue2, this.maxValue2)) {
                if (this.isRadioVisible) {
                    // Becomes -1 if none of the three buttons is checked.
                    result.radioOrder = ((RadioButton) findViewById(R.id.radio1)).isChecked() ? 0 : ((RadioButton) findViewById(R.id.radio2)).isChecked() ? 1 : ((RadioButton) findViewById(R.id.radio3)).isChecked() ? 2 : -1;
                }
                if (this.isCheckBoxVisible) {
                    result.checkBoxChecked = ((CheckBox) findViewById(R.id.checkBox)).isChecked();
                }
                // The callback runs before dismiss, and a null callback skips straight to
                // dismissing.
                ValueResultCallback resultCallback = this.okListener;
                if (resultCallback != null) {
                    resultCallback.onResult(result);
                }
                try {
                    dismiss();
                    return;
                } catch (Exception e) {
                    return;
                }
            } else {
                showValueError(R.id.valueLabel2);
            }
        } else {
            try {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
            try {
                dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Row 1 accepts 0 up to max, inclusive. With max 360, "0" and "360" pass, while "361" and
     * empty text fail.
     */
    public void enableValue1Range(float max) {
        this.minValue1 = 0.0f;
        this.maxValue1 = max;
    }

    /**
     * Row 2 gets a floor of 0 and no ceiling, so any non-negative number passes but empty text now
     * fails.
     */
    public void enableValue2Range() {
        this.minValue2 = 0.0f;
        this.maxValue2 = -1000000.0f;
    }
}
