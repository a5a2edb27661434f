package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;

// ==========================================
// Message dialog - wrapper class for dlg_message box.
//
// Cancel button is hidden if no cancel listener is given.
// Ok button is hidden if no ok listener is given.
//
// If not both Cancel and Ok buttons are visible, the bottom
// left and right place holders are made invisible.
// ==========================================
public class MessageDlg extends Dialog implements android.view.View.OnClickListener
	{
	public interface CancelListener
		{
		public void cancelPressed();
		}

	public interface OkListener
		{
		public void okPressed(String text);
		}

	private CancelListener cancelListener = null;

	private OkListener okListener = null;
	
	private boolean hideUi=false;
	// --------------------------------------------
	// Object constructor
	//
	// @param context Owner of this dialog
	// @param cancelListener Implementation of Cancel button call back
	// @param okListener Implementation of Ok button call back
	// --------------------------------------------
	public MessageDlg(Context context, CancelListener cancelListener, OkListener okListener, boolean hideUi)
		{
		super(context);

		// No title, content view
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_message);

		this.hideUi=hideUi;
		
		// All optional parts start GONE. Each setter (setTitle, setMessage, setEdit, setEditHint)
		// makes its own part visible again, so only the parts that were configured are shown.
		findViewById(R.id.headingInfo).setVisibility(View.GONE);
		findViewById(R.id.message).setVisibility(View.GONE);
		findViewById(R.id.editText).setVisibility(View.GONE);

		// Cancel listener
		if (cancelListener == null)
			{
			// No listener - hide the button
			findViewById(R.id.buttonCancel).setVisibility(View.GONE);
			}
		else
			this.cancelListener = cancelListener;

		// Ok, okListener=null button not visible
		if (okListener == null)
			findViewById(R.id.buttonOK).setVisibility(View.GONE);
		else
			this.okListener = okListener;

		// Buttons listeners
		findViewById(R.id.buttonCancel).setOnClickListener(this);
		// Click listeners are attached even to hidden buttons. This is harmless because a GONE
		// view receives no clicks.
		findViewById(R.id.buttonOK).setOnClickListener(this);

		// Hide bottom place holders if not needed
		displayButtonSpace();
		}

	// --------------------------------------------
	// Display buttons space
	//
	// Bottom place holders are kept only when both
	// Cancel and Ok buttons are visible.
	// --------------------------------------------
	private void displayButtonSpace()
		{
		// Are there 2 bottom buttons?
		int count = 0;

		// The count is based on the stored listeners, which are set only when non-null. This
		// matches the buttons left visible by the constructor.
		if (cancelListener != null) count++;
		if (okListener != null) count++;
		
		// The place holders are INVISIBLE, not GONE, so they still take space. The remaining
		// single button therefore keeps its layout position.
		if (count < 2)
			{
			// NO - Space not needed
			((Button)findViewById(R.id.leftBottomSpace)).setVisibility(View.INVISIBLE);
			((Button)findViewById(R.id.rightBottomSpace)).setVisibility(View.INVISIBLE);
			}
		}
	
	// --------------------------------------------
	// Shrink scroll view to its content height if content is smaller
	// --------------------------------------------
	private void fitScrollViewToContent()
		{
		final ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);		
		// post() defers the check until after the next layout pass. Read synchronously here, child
		// and scroll view heights would still be zero.
		scrollView.post(() -> {
			
		    View child = scrollView.getChildAt(0);
		    // The scroll view is shrunk only, never grown. For example, a 300 px message in a 500
		    // px view sets the height to 300. A 700 px message leaves 500, so it scrolls.
		    if(child != null)
			    if(child.getHeight() < scrollView.getHeight())
			    	{
			        ViewGroup.LayoutParams lps = scrollView.getLayoutParams();
			        lps.height = child.getHeight();
			        scrollView.requestLayout();
			    	}
			});
	}
	// --------------------------------------------
	// On Cancel pressed
	// --------------------------------------------
	private void onCancelPressed()
		{
		// The keyboard is hidden before the callback and dismiss, while the dialog still has a
		// focused view whose window token can be used.
		hideKeyboard();
		
		// Is callback registered?
		if (cancelListener != null)
			// YES - Call it
			cancelListener.cancelPressed();
			
		// Remove dialog
		try
			{
			// dismiss() may throw if the owning window is already gone. That case is ignored
			// because the dialog is being closed anyway.
			dismiss();
			}
		catch (Exception e)
			{
			}
		}

	// --------------------------------------------
	// On OK pressed
	// --------------------------------------------
	private void onOkPressed()
		{
		// The edit text content is passed even when the field is hidden. In that case it is the
		// empty string or whatever setEdit put there.
		hideKeyboard();
		
		// Is callback registered?
		if (okListener != null)
			// YES - Call it
			okListener.okPressed(((EditText) findViewById(R.id.editText)).getText().toString());

			
		// Remove dialog
		try
			{
			dismiss();
			}
		catch (Exception e)
			{
			}
		}
	
	
	public static void showOkDlg(Context context, int header, int message, int icon, boolean hideUi)
		{
		   // A no-op OK listener keeps the OK button visible. Passing null would hide it, and with
		   // no cancel listener the dialog would have no button at all.
		   MessageDlg dlg=new MessageDlg(context, null, 
					new OkListener(){
						@Override
						public void okPressed(String value) {
						}						
					}, hideUi);
			
			dlg.setTitle(header);
			dlg.setMessage(message);
			dlg.setTitleIcon(icon);
			dlg.show();
		}
	
	
	/**
	 * Passing a null listener here leaves the dialog with no buttons. It can then only be closed
	 * by back or an outside touch.
	 */
	public static void showOkDlg(Context context, int header, int message, int icon, boolean hideUi, OkListener listener)
		{
		   MessageDlg dlg=new MessageDlg(context, null, 
				listener, hideUi);
			
			dlg.setTitle(header);
			dlg.setMessage(message);
			dlg.setTitleIcon(icon);
			dlg.show();
		}

	
	// --------------------------------------------
	// Hide keyboard
	// --------------------------------------------
	public void hideKeyboard()
		{
		try
			{
			InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			// getCurrentFocus() returns null when nothing is focused, which causes an exception.
			// That exception is swallowed deliberately, so hiding the keyboard is best-effort.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		catch (Exception E)
			{
			}
		}

	
	
	// --------------------------------------------
	// Hide message text view
	// --------------------------------------------
	public void hideMessage()
		{
		findViewById(R.id.message).setVisibility(View.GONE);
		}
	
	// --------------------------------------------
	// On click handler
	// --------------------------------------------
	@Override
	public void onClick(View v)
		{
		// Depending what has been clicked on
		int id = v.getId();
		if (id == R.id.buttonCancel)
			onCancelPressed();
		else if (id == R.id.buttonOK)
			onOkPressed();
		}

	// --------------------------------------------
	// Sets up dialog cancelable status
	// 
	// @param cancelable Is it cancelable?
	// --------------------------------------------
	@Override
	public void setCancelable(boolean cancelable)
		{
		super.setCancelable(cancelable);
		}

	// --------------------------------------------
	// Define edit text configuration
	//
	// If this function is called, then edit text box
	// will become visible. Otherwise it will be hidden.
	// --------------------------------------------
	public void setEdit(String hint)
		{
		EditText view = (EditText) findViewById(R.id.editText);
		// setEdit puts the value in as real text, not as a hint. It is returned unchanged from
		// okPressed unless the user edits it.
		view.setText(hint);
		view.setVisibility(View.VISIBLE);
		}

	// --------------------------------------------
	// Sets input type to caps and limits number of chars
	// Only for edit
	// --------------------------------------------
	public void setEditAllCapsAndLenght(int max)
		{
		((EditText) findViewById(R.id.editText)).setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(max) } );
		}

	// --------------------------------------------
	// Defines Edit text hint
	//
	// If this function is called, then edit text box
	// will become visible. Otherwise it will be hidden.
	// --------------------------------------------
	public void setEditHint(int resourceId)
		{
		setEditHint(getContext().getString(resourceId));
		}

	// --------------------------------------------
	// Defines Edit text hint
	//
	// If this function is called, then edit text box
	// will become visible. Otherwise it will be hidden.
	// --------------------------------------------
	public void setEditHint(String hint)
		{
		EditText view = (EditText) findViewById(R.id.editText);
		view.setHint(hint);
		view.setVisibility(View.VISIBLE);
		}
	
	// -----------------------------------------------
	// Limits maximum characters in EditText
	//
	// @param max Max characters to accept
	// -----------------------------------------------
	public void setEditMaxLenght(int max)
		{
		((EditText) findViewById(R.id.editText)).setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) } );
		}
	
	// --------------------------------------------
	// Sets edit text size
	//
	// @param resourceId Resource Id of dimension with size of edit text
	// --------------------------------------------
	public void setEditTextSize(int resourceId)
		{
		// getDimension already returns pixels for the device, so the size is applied with
		// COMPLEX_UNIT_PX to avoid scaling it a second time.
		int size = (int)getContext().getResources().getDimension(resourceId);
		
		((EditText)findViewById(R.id.editText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

	// --------------------------------------------
	// Sets html message
	// --------------------------------------------
	public void setHtmlMessage(int resourceId)
		{
		// The resource string is parsed as HTML, so markup in it is rendered rather than shown
		// literally.
		setSpannedMessage(Html.fromHtml(getContext().getString(resourceId)));
		}

	// --------------------------------------------
	// Sets string message
	//
	// If this function is called, then message text view
	// will become visible. Otherwise it will be hidden.
	// --------------------------------------------
	public void setMessage(int resourceId)
		{
		setMessage(getContext().getString(resourceId));
		}

	// --------------------------------------------
	// Sets string message
	//
	// If this function is called, then message text view
	// will become visible. Otherwise it will be hidden.
	// --------------------------------------------
	public void setMessage(String message)
		{
		TextView view = (TextView)findViewById(R.id.message);
		view.setText(message);
		view.setVisibility(View.VISIBLE);
		}
	

	public void setOKIcon(int iconid)
		{
		((ImageButton)findViewById(R.id.buttonOK)).setImageResource(iconid);
		}
	
	
	
	
	public void setPrivacyVisible()
		{
		findViewById(R.id.privacy).setVisibility(View.VISIBLE);
		}
	
	
	
	public void setRightIcon(int iconid)
		{
		((ImageView)findViewById(R.id.rightIcon)).setImageResource(iconid);
		}
	
	
	
	// --------------------------------------------
	// Sets spanned message
	// --------------------------------------------
	public void setSpannedMessage(Spanned message)
		{
		TextView view = (TextView)findViewById(R.id.message);
		view.setText(message);
		view.setVisibility(View.VISIBLE);
		}

	// --------------------------------------------
	// Sets title string
	// --------------------------------------------
	@Override
	public void setTitle(int resourceId)
		{
		// This overrides Dialog.setTitle, which would have no visible effect because the window
		// has no title feature. The text goes to the custom heading view instead.
		setTitle(getContext().getString(resourceId));
		}

	// --------------------------------------------
	// Sets caption title
	// --------------------------------------------
	public void setTitle(String title)
		{
		TextView view = (TextView)findViewById(R.id.headingInfo);
		view.setText(title);
		view.setVisibility(View.VISIBLE);
		}
		
	
	public void setTitleGravityToCenter()
		{
		TextView text=(TextView)findViewById(R.id.headingInfo);
		// Centering the title also shows the rightIcon view.
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		findViewById(R.id.rightIcon).setVisibility(View.VISIBLE);
		}
	

	// --------------------------------------------
	// Sets caption title icon
	// 
	// @param resourceId Resource Id of drawable with icon trailing title
	// --------------------------------------------
	public void setTitleIcon(int resourceId)
		{
		ImageView view = (ImageView)findViewById(R.id.icon);
		// Any image resource id is accepted as-is. The icon view stays hidden unless this is
		// called.
		view.setVisibility(View.VISIBLE);
		view.setImageResource(resourceId);
		}

	
	// --------------------------------------------
	// Show
	// --------------------------------------------
	@Override
	public void show()
		{
		try
			{
			  // With hideUi the window is made non-focusable before super.show() so the edit text
			  // cannot take focus and raise the soft keyboard while system bars are hidden. The
			  // flag is cleared only after hideAndroidUi, so the order of these steps must be
			  // kept.
			  if (hideUi)
			    {
				// Make the window not focusable while showing, so the edit text
					// doesn't get the focus and therefore the soft keys.
					
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					
					super.show();
					
					FIFActivity.hideSystemUi(getWindow().getDecorView());
					
					// Turn it back off now that we don't have to worry about the focus/softkeys
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
						
				}
			  else
				  super.show();
			 
			// This must run after show(), because sizes are only known once the dialog is laid
			// out. Any exception from showing, for example when the owner is already gone, is
			// printed and swallowed, and the dialog simply does not appear.
			fitScrollViewToContent();
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
}
