/*
 * Full-screen dialog for editing a checklist as plain text. The text is loaded in the constructor.
 * OK trims it, passes it through NavItem.RemoveAllBadChars and hands it to the listener, then
 * hides the keyboard and closes; cancel only hides the keyboard and closes.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

public class CheckListEditDlg extends Dialog implements View.OnClickListener {

    public interface OnCheckListChanged {
        public void onCheckListChanged(String checkList);
    }

    private boolean                 mHideUI = false;
    private OnCheckListChanged      mListener;

    public CheckListEditDlg(Context context, String checkList, OnCheckListChanged listener, boolean hideUI)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.check_list_edit_dlg);
        // Calling setLayout after setContentView makes the window fill the screen in both
        // directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mListener = listener;
        mHideUI = hideUI;
        ((EditText)findViewById(R.id.checkListEdit)).setText(checkList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageButton button = (ImageButton) findViewById(R.id.cancelButton);
        button.setOnClickListener(this);
        button = (ImageButton) findViewById(R.id.okButton);
        button.setOnClickListener(this);
    }

    @Override
    public void show() {
        // The dialog is shown non-focusable, the system bars are hidden, and only then is focus
        // allowed, so that gaining focus does not restore the bars.
        if (mHideUI) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideAndroidUI(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
            super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okButton:
                onOKPressed();
                break;

            case R.id.cancelButton:
                dimissDialog();
                break;

            default:
                break;
        }
    }

    public void hideKeyboard()
    {
        // getCurrentFocus may return null when no view has focus; the resulting exception is
        // swallowed and the keyboard is left as it is.
        try {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (Exception e) {
        }
    }

    private void dimissDialog()
    {
        // The keyboard is hidden before dismiss, while the dialog's window and focused view still
        // exist.
        hideKeyboard();
        dismiss();
    }

    private void onOKPressed()
    {
        EditText et = (EditText) findViewById(R.id.checkListEdit);
        String checkList = et.getText().toString().trim();
        // The listener must be non-null, since it is called without a check.
        mListener.onCheckListChanged(NavItem.RemoveAllBadChars(checkList));
        dimissDialog();
    }

}
