/*
 * Full-screen editor for a check list held as one string. The text is loaded into an EditText at
 * construction, and OK passes the trimmed text through NavItem.removeAllBadChars before handing it
 * to OnCheckListChanged. Cancel and OK both close through dismissDialog, which hides the soft
 * keyboard first.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;

public class CheckListEditDlg extends Dialog implements View.OnClickListener
{
	private OnCheckListChanged listener; 
	private boolean hideUi;
	
	public CheckListEditDlg(Context context, String list, OnCheckListChanged listener, boolean hideUi)
	{
		super(context);

		// The layout is set here rather than in onCreate so the EditText exists to receive the
		// initial text; the title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_check_list_edit);
		Window window=getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		this.listener=listener;
		this.hideUi=hideUi;
		EditText editText=(EditText)findViewById(R.id.checkListEdit);
		editText.setText(list);
	}
	
	private void dismissDialog()
	{
		hideKeyboard();
		dismiss();
	}
	
	private void onOkPressed()
	{
		EditText editText=(EditText)findViewById(R.id.checkListEdit);
		String list=editText.getText().toString().trim();
		// The listener is called only on OK; cancel closes without notifying it.
		listener.onCheckListChanged(NavItem.removeAllBadChars(list));
		dismissDialog();
	}

	/**
	 * getCurrentFocus returns null when no view has focus; the resulting exception is caught and
	 * the keyboard is left as it is.
	 */
	public void hideKeyboard()
	{
		try
		{
			InputMethodManager imm=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e)
		{}
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.cancelButton:
			dismissDialog();
			break;
		case R.id.okButton:
			onOkPressed();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{  
		super.onCreate(savedInstanceState);
		ImageButton button=(ImageButton)findViewById(R.id.cancelButton);
		button.setOnClickListener(this);
		button=(ImageButton)findViewById(R.id.okButton);
		button.setOnClickListener(this);
	}		
	
	@Override
	public void show()
	{
		// FLAG_NOT_FOCUSABLE is set before showing and cleared after hideSystemUi runs on the
		// decor view, so the window appears without taking focus while the system UI is hidden and
		// only then accepts input.
		if (this.hideUi)
		{
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
	
	public interface OnCheckListChanged
	{
		void onCheckListChanged(String newList);
	}
}
