/*
 * Dialog for setting or clearing the DME distance alert of NAV1 or NAV2 on a shared
 * NavigationEngine. The constructor builds the UI, fills in the current alert through
 * NavigationEngine.convertDist with its unit label, and sets a static flag that isAlreadyOpened
 * reports until the window detaches or ResetOpened runs. Set parses and converts the typed value
 * and stores it; Remove stores -1E06F; both then close the dialog and call FIFRenderer.render().
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

public class DMEAlertDlg extends Dialog implements View.OnClickListener
{
    /**
     * Static, so one flag covers every instance and callers can ask isAlreadyOpened whether a
     * dialog is already up.
     */
    private static boolean mIsOpened = false;

    private Context mOwnerContext;
    private NavigationEngine mNavEngine;
    private boolean mIsNAV1;
    private boolean mHideUI = false;

    public DMEAlertDlg(Context context, boolean isNav1, NavigationEngine navEngine, boolean hideUI)
    {
        super(context);

        float value;

        mOwnerContext = context;
        mNavEngine = navEngine;
        mIsNAV1 = isNav1;
        mHideUI = hideUI;
        mIsOpened = true;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_dme_alert);

        Button tButton = findViewById(R.id.removeButton);
        tButton.setOnClickListener(this);
        tButton = findViewById(R.id.setButton);
        tButton.setOnClickListener(this);

        if (mIsNAV1)
        {
            ((TextView)findViewById(R.id.headingInfo)).setText(R.string.dmeAlert_Header1);
            value = mNavEngine.getNav1DmeAlertValue();
        }
        else
        {
            ((TextView)findViewById(R.id.headingInfo)).setText(R.string.dmeAlert_Header2);
            value = mNavEngine.getNav2DmeAlertValue();
        }

        ((TextView)findViewById(R.id.dmeUnit)).setText(NavigationEngine.getDistUnitStr());
        // -1E06F marks an unset alert
        if (value != -1E06F)
            SetValue(NavigationEngine.convertDist(value, 1));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Neither outside touches nor back cancel it, so the dialog closes only through the two
        // buttons, and each closing path stores a value first.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Stores the result for the chosen NAV, then dismisses; a dismiss failure is ignored so the
     * render still runs.
     */
    private void DismissDlg(float result)
    {
        if (mIsNAV1)
            mNavEngine.setNav1DmeAlert(result);
        else
            mNavEngine.setNav2DmeAlert(result);
        try
        {
            dismiss();
        }
        catch (Exception exc)
        {
            // Ignored
        }
        FIFRenderer.render();
    }

    public static void ResetOpened()
    {
        mIsOpened = false;
    }

    public static float RoundValue(float value)
    {
        // Rounds half up to two decimals: 3.14159 gives (int)(314.159 + 0.5) = 314, then 3.14.
        return (int)(value * 100 + 0.5f)/100.0f;
    }

    private void SetDME()
    {
        float value;
        try
        {
            // Commas become dots so "12,5" parses as 12.5; an empty or non-numeric entry throws,
            // shows a toast and keeps the dialog open.
            String valStr = ((TextView)findViewById(R.id.editDME)).getText().toString().replaceAll(",", ".");
            value = Float.valueOf(valStr);
            // Converts from the current distance unit reported by getDistUnit before storing.
            DismissDlg(NavigationEngine.convertDist(value, NavigationEngine.getDistUnit(), 1));
        }
        catch (Exception exc)
        {
            InfoEngine.toast(mOwnerContext, getContext().getString(R.string.dmeAlert_BadValue),
                    Toast.LENGTH_LONG);
        }
    }

    private void SetValue(float value)
    {
        ((TextView)findViewById(R.id.editDME)).setText("" + RoundValue(value));
    }

    public static boolean isAlreadyOpened()
    {
        return mIsOpened;
    }

    @Override
    public void onClick(View v)
    {
        if (v == findViewById(R.id.removeButton))
        {
            // Stores the same -1E06F marker the constructor treats as unset, clearing the alert.
            DismissDlg(-1E06F);
        }
        else if (v == findViewById(R.id.setButton))
        {
            SetDME();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Clears the flag when the window goes away, so a new dialog can be opened.
        mIsOpened = false;
    }

    @Override
    public void show()
    {
        if (mHideUI)
        {
            // The window is non-focusable while it appears, the system bars are hidden on its
            // decor view, and then focus is allowed again so the edit field can take input.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }
}
