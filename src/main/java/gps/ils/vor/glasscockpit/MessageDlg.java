/*
 * A title-less dialog that shows only the parts a caller fills in: the constructor hides the
 * heading, message and edit row, and each setter makes its part visible again. OK and Cancel are
 * shown only when a listener is given for them. A tap on either button goes through onClick to
 * onOKPressed or onCancelPressed, which call the listener first and then dismiss the dialog. OK
 * passes the edit field's current text to its listener. When hideUI is set, show hides the system
 * UI while the window is briefly not focusable.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDlg extends Dialog implements View.OnClickListener
{
	public interface OKListener
	{
		void okPressed(String text);
	}

	public interface CancelListener
	{
		void cancelPressed();
	}

	private CancelListener mCancelListener = null;
	private OKListener mOKListener = null;
	private boolean mHideUI = false;

	public MessageDlg(Context context, CancelListener cancelListener, OKListener okListener, boolean hideUI)
	{
		super(context);
		// The feature request has to come before setContentView, because Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_dlg);
		mHideUI = hideUI;
		((TextView) findViewById(R.id.headingInfo)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.message)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.linearLayoutEdit)).setVisibility(View.GONE);
		// A null listener hides its button and leaves the field null, so displayButtonspace counts
		// only the buttons that are shown.
		if (cancelListener == null)
			((ImageButton) findViewById(R.id.buttonCancel)).setVisibility(View.GONE);
		else
			mCancelListener = cancelListener;

		if (okListener == null)
			((ImageButton) findViewById(R.id.buttonOK)).setVisibility(View.GONE);
		else
			mOKListener = okListener;

		((ImageButton) findViewById(R.id.buttonCancel)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.buttonOK)).setOnClickListener(this);
		displayButtonspace();
	}

	@Override
	public void show()
	{
		// The not-focusable flag is set only while the dialog is shown and the system UI is
		// hidden, then cleared so the buttons and edit field can take input again.
		if (mHideUI) {
			// Set the dialog to not focusable
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			// show dialog
			super.show();
			// hide system UI, then clear FLAG
			FIFActivity.hideAndroidUI(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}

	/**
	 * Counts the shown buttons from the stored listeners. With only OK given, the count is 1 and
	 * both spacers go INVISIBLE, which keeps their layout space but draws nothing.
	 */
	private void displayButtonspace()
	{
		int displayedButtonNum = 0;
		if (mCancelListener != null)
			displayedButtonNum++;
		if (mOKListener != null)
			displayedButtonNum++;
		if (displayedButtonNum < 2) {
			((Button) findViewById(R.id.leftBottomSpace)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.rightBottomSpace)).setVisibility(View.INVISIBLE);
		}
	}

	public void setTitle(String title)
	{
		// The heading starts out GONE from the constructor, so setting text must also reveal it.
		TextView tw = (TextView) findViewById(R.id.headingInfo);
		tw.setText(title);
		tw.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int stringResourceId)
	{
		setTitle(getContext().getString(stringResourceId));
	}

	public void setMessage(String message)
	{
		TextView tw = (TextView) findViewById(R.id.message);
		tw.setText(message);
		tw.setVisibility(View.VISIBLE);
	}

	public void setMessage(int stringResourceId)
	{
		setMessage(getContext().getString(stringResourceId));
	}


	public void setTitleIcon(int drawableResourceId)
	{
		ImageView iv = (ImageView) findViewById(R.id.icon);
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(drawableResourceId);
	}

	public void setOKIcon(int drawableResourceId)
	{
		ImageButton button = (ImageButton) findViewById(R.id.buttonOK);
		button.setImageResource(drawableResourceId);
	}

	/**
	 * Reveals the edit row; onOKPressed later reads this field, so whatever the user types
	 * replaces this text in okPressed.
	 */
	public void setEdit(String edit)
	{
		((EditText) findViewById(R.id.editText)).setText(edit);
		((LinearLayout) findViewById(R.id.linearLayoutEdit)).setVisibility(View.VISIBLE);
	}

	public void setEditHint(String hint)
	{
		((EditText) findViewById(R.id.editText)).setHint(hint);
		((LinearLayout) findViewById(R.id.linearLayoutEdit)).setVisibility(View.VISIBLE);
	}

	public void setEditHint(int stringResourceId)
	{
		setEditHint(getContext().getString(stringResourceId));
	}

	@Override
	public void setCancelable(boolean cancelable)
	{
		super.setCancelable(cancelable);
	}

	@Override
	public void onClick(View v)
	{
		// Only the two button ids are handled; clicks from any other view fall through and do
		// nothing.
		int id = v.getId();
		switch (id) {
			case R.id.buttonOK:
				onOKPressed();
				break;
			case R.id.buttonCancel:
				onCancelPressed();
				break;
		}
	}

	private void onCancelPressed()
	{
		if (mCancelListener != null)
			mCancelListener.cancelPressed();
		// The listener has already run by this point; any exception thrown by dismiss is
		// swallowed.
		try {
			dismiss();
		} catch (Exception e) {
			;
		}
	}

	private void onOKPressed()
	{
		// The edit text is read even when the edit row was never shown, so the listener then gets
		// the field's untouched content.
		if (mOKListener != null)
			mOKListener.okPressed(((EditText) findViewById(R.id.editText)).getText().toString());
		try {
			dismiss();
		} catch (Exception e) {
			;
		}
	}

}
