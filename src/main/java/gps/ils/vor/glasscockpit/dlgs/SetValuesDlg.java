/*
 * A dialog with no title bar that can show a heading, an icon, a message, up to two labelled text
 * entries with units, and a group of up to three radio buttons. Every optional section starts
 * hidden, and each one appears only when its setter is called. On OK, both entry texts are read
 * and checked against their optional ranges. Only if both pass are they handed, with the checked
 * radio index, to the OK listener before the dialog is dismissed. A failed check shows a toast
 * naming the row and leaves the dialog open. Cancel notifies its listener and dismisses.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

public class SetValuesDlg extends Dialog implements View.OnClickListener
{
    /**
     * Either listener may be null, and each is called only when it is set.
     */
    private CancelListener cancelListener = null;
    private OkListener okListener = null;
    private boolean hideUI = false;
    private boolean isRadioVisible = false;
    /**
     * -1000000 marks a bound as unset. With both bounds of a row left at this value, that row is
     * never validated. A real bound of exactly -1000000 therefore reads as unset.
     */
    private float minValue1 = -1000000, maxValue1 = -1000000;
    private float minValue2 = -1000000, maxValue2 = -1000000;

    /**
     * setMessage(text, preferenceName) shows its message while the stored count is 0 through 3, so
     * the message appears four times in all.
     */
    private final static int MESSAGE_DISPLAY_NUM = 3;

    public interface CancelListener
    {
        void cancelPressed();
    }

    public interface OkListener
    {
        void okPressed(Values values);
    }

    /**
     * radioOrder stays -1 when no radio group was set up or no button is checked.
     */
    public class Values
    {
        public String value1, value2;
        public int radioOrder;

        public Values()
        {
            value1 = "";
            value2 = "";
            radioOrder = -1;
        }
    }

    /**
     * hideAndroidUI is only stored here, and show() reads it later.
     */
    public SetValuesDlg(Context context, CancelListener cListener, OkListener oListener, boolean hideAndroidUI)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_set_values);

        hideUI = hideAndroidUI;

        cancelListener = cListener;
        okListener = oListener;

        findViewById(R.id.headingInfo).setVisibility(View.GONE);
        findViewById(R.id.message).setVisibility(View.GONE);
        findViewById(R.id.valueRow1).setVisibility(View.GONE);
        findViewById(R.id.valueRow2).setVisibility(View.GONE);
        findViewById(R.id.radioGroup).setVisibility(View.GONE);

        findViewById(R.id.buttonCancel).setOnClickListener(this);
        findViewById(R.id.buttonOK).setOnClickListener(this);
    }

    /**
     * The toast repeats the label currently shown in the failing row, followed by the generic
     * error text.
     */
    private void displayValueErrorMessage(int infoId)
    {
        TextView ivi = findViewById(infoId);
        String message = ivi.getText().toString() + " " + getContext().getString(R.string.error_MissingOrBadValue);
        InfoEngine.toast(getContext(), message, Toast.LENGTH_LONG);
    }

    /**
     * Returns 0, 1 or 2 for the first checked button among radio1 to radio3, or -1 when none is
     * checked.
     */
    private int getRadioOrder()
    {
        RadioButton radio = findViewById(R.id.radio1);
        if (radio.isChecked())
            return 0;
        radio = findViewById(R.id.radio2);
        if (radio.isChecked())
            return 1;
        radio = findViewById(R.id.radio3);
        if (radio.isChecked())
            return 2;
        return -1;
    }

    /**
     * hideKeyboard needs the current focus, so it runs before dismiss(). Any exception thrown by
     * dismiss is swallowed.
     */
    private void onCancelPressed()
    {
        hideKeyboard();
        if (cancelListener != null)
            cancelListener.cancelPressed();
        try {
            dismiss();
        } catch (Exception e) {}
    }

    /**
     * Both fields are read even when a row is hidden. A hidden row without bounds passes because
     * testValue returns before looking at its text.
     */
    private void onOkPressed()
    {
        hideKeyboard();
        Values values = new Values();

        EditTextWithDelete et = findViewById(R.id.value1);
        values.value1 = et.getText().toString();

        et = findViewById(R.id.value2);
        values.value2 = et.getText().toString();

        // On failure the method returns early, so the listener is not called and the dialog stays
        // open for correction.
        if (!testValues(values.value1, values.value2))
            return;

        // The index is filled only after setRadioButtons has been called; otherwise it stays -1.
        if (isRadioVisible)
            values.radioOrder = getRadioOrder();

        if (okListener != null)
            okListener.okPressed(values);

        try {
            dismiss();
        } catch (Exception e) {}
    }

    /**
     * Makes the row visible and fills its label, unit and initial text, using the view ids passed
     * in for that row.
     */
    private void setValueRow(String label, String value, String unit, int viewValueRow, int viewValueLabel, int viewValue, int viewUnit)
    {
        findViewById(viewValueRow).setVisibility(View.VISIBLE);

        TextView et = findViewById(viewValueLabel);
        et.setText(label);

        et = findViewById(viewUnit);
        et.setText(unit);

        EditTextWithDelete edt = findViewById(viewValue);
        edt.setText(value);
    }

    /**
     * Example with min 0 and max 360: "400" fails, "abc" fails to parse, and "" fails. Setting
     * only max to 100, with min left at -1000000, checks just the upper bound.
     */
    private boolean testValue(String value, float min, float max)
    {
        if ((min == -1000000) && (max == -1000000))
            return true;

        if (value.isEmpty())
            return false;

        float nValue = 0f;
        try {
            nValue = Float.valueOf(value);
        } catch (NumberFormatException ex) {
            return false;
        }
        if (min != -1000000)
            if (nValue < min)
                return false;

        if (max != -1000000)
            if (nValue > max)
                return false;
        return true;
    }

    /**
     * Row 1 is checked first, so only the first failing row is reported.
     */
    private boolean testValues(String value1, String value2)
    {
        if (!testValue(value1, minValue1, maxValue1)) {
            displayValueErrorMessage(R.id.valueLabel1);
            return false;
        }

        if (!testValue(value2, minValue2, maxValue2)) {
            displayValueErrorMessage(R.id.valueLabel2);
            return false;
        }

        return true;
    }

    /**
     * Any exception, such as when no view has focus, is ignored.
     */
    public void hideKeyboard()
    {
        try {
            InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {}
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.buttonCancel)
            onCancelPressed();
        else if (id == R.id.buttonOK)
            onOkPressed();
    }

    @Override
    public void setCancelable(boolean cancelable)
    {
        super.setCancelable(cancelable);
    }

    public void setMessage(int resourceId)
    {
        String text = getContext().getString(resourceId);
        setMessage(text);
    }

    public void setMessage(int resourceId, String preferenceName)
    {
        String text = getContext().getString(resourceId);
        setMessage(text, preferenceName);
    }

    public void setMessage(String text)
    {
        TextView t = findViewById(R.id.message);
        t.setText(text);
        t.setVisibility(View.VISIBLE);
    }

    /**
     * The counter lives in the default shared preferences under preferenceName and is saved
     * synchronously before the text is shown. Example: a stored 3 becomes 4 and the message shows;
     * on the next call 4 > 3, so nothing changes and the message view keeps its current state.
     */
    public void setMessage(String text, String preferenceName)
    {
        int iCount;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        iCount = prefs.getInt(preferenceName, 0);
        if (iCount > MESSAGE_DISPLAY_NUM)
            return;

        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(preferenceName, iCount + 1);
        ed.commit();

        TextView t = findViewById(R.id.message);
        t.setText(text);
        t.setVisibility(View.VISIBLE);
    }

    /**
     * Passing -1000000 for min or max leaves that side open.
     */
    public void setMinMaxForValue1(float min, float max)
    {
        minValue1 = min;
        maxValue1 = max;
    }

    public void setMinMaxForValue2(float min, float max)
    {
        minValue2 = min;
        maxValue2 = max;
    }

    public void setOKIcon(int resourceId)
    {
        ImageButton b = findViewById(R.id.buttonOK);
        b.setImageResource(resourceId);
    }

    /**
     * An empty title hides the title view. A length outside 1 to 3 changes no button texts, and an
     * activeButtonOrder outside 0 to 2 checks no button. Unused buttons are hidden and never shown
     * again by this method.
     */
    public void setRadioButtons(String title, String[] buttonTexts, int activeButtonOrder)
    {
        findViewById(R.id.radioGroup).setVisibility(View.VISIBLE);
        isRadioVisible = true;

        TextView tv = findViewById(R.id.radioGroupTitle);
        if (title.isEmpty())
            tv.setVisibility(View.GONE);
        else
            tv.setText(title);

        switch (buttonTexts.length) {
            case 1:
                ((RadioButton) findViewById(R.id.radio1)).setText(buttonTexts[0]);
                ((RadioButton) findViewById(R.id.radio2)).setVisibility(View.GONE);
                ((RadioButton) findViewById(R.id.radio3)).setVisibility(View.GONE);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.radio1)).setText(buttonTexts[0]);
                ((RadioButton) findViewById(R.id.radio2)).setText(buttonTexts[1]);
                ((RadioButton) findViewById(R.id.radio3)).setVisibility(View.GONE);
                break;
            case 3:
                ((RadioButton) findViewById(R.id.radio1)).setText(buttonTexts[0]);
                ((RadioButton) findViewById(R.id.radio2)).setText(buttonTexts[1]);
                ((RadioButton) findViewById(R.id.radio3)).setText(buttonTexts[2]);
                break;
        }

        switch(activeButtonOrder) {
            case 0:
                ((RadioButton) findViewById(R.id.radio1)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.radio2)).setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.radio3)).setChecked(true);
                break;
        }
    }

    @Override
    public void setTitle(int resourceId)
    {
        String text = getContext().getString(resourceId);
        setTitle(text);
    }

    public void setTitle(String text)
    {
        TextView t = findViewById(R.id.headingInfo);
        t.setText(text);
        t.setVisibility(View.VISIBLE);
    }

    public void setTitleIcon(int resourceId)
    {
        ImageView i = findViewById(R.id.icon);
        i.setVisibility(View.VISIBLE);
        i.setImageResource(resourceId);
    }

    /**
     * Changes only the text and does not make row 1 visible.
     */
    public void setValue1(String value)
    {
        TextView t = findViewById(R.id.value1);
        t.setText(value);
    }

    public void setValueRow1(String label, String value, String unit)
    {
        setValueRow(label, value, unit, R.id.valueRow1, R.id.valueLabel1, R.id.value1, R.id.valueUnit1);
    }

    public void setValueRow2(String label, String value, String unit)
    {
        setValueRow(label, value, unit, R.id.valueRow2, R.id.valueLabel2, R.id.value2, R.id.valueUnit2);
    }

    /**
     * The window is non-focusable while it is shown and the system UI is hidden. It is then made
     * focusable again so the entries can take input.
     */
    @Override
    public void show()
    {
        if (hideUI) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideAndroidUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }
}
