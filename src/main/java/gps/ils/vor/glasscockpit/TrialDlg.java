/*
 * Shows the licence state in a dialog that cannot be cancelled and offers to continue, close,
 * purchase, activate a trial or enter a promo code. ShowInfo reads FIFLicence and picks the info
 * text, the trial button label and whether the activation row is visible, or dismisses the dialog
 * at once when unlimited use is allowed. Trial activation and promo checks run on worker threads
 * that report back only through mHandler: what 3 shows a toast, and what 2 closes the progress
 * dialog and reruns ShowInfo. Closing depends on trial status: status 1 only dismisses, while
 * statuses 0 and 2 also send message 14 to the main activity handler.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

// This is a dialog for display of trial period information
// along with option to purchase or add promo code
public class TrialDlg extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Progress dialog shown while a worker thread runs; each activation or promo check replaces
	 * it, and the what-2 handler message dismisses it and clears the reference.
	 */
	private ProgressDialog mProgressDialog;
	private Context mOwnerContext = null;
	private Activity mMainActivity = null;
	/**
	 * Receives message 14 when closing the dialog takes the CloseApplication path.
	 */
	private Handler mMainActivityHandler = null;
	/**
	 * Built in onCreate on the thread that runs onCreate, so worker threads post their results
	 * here and toasts and view changes happen on that thread; it is null until onCreate has run.
	 */
	private Handler mHandler = null;
	/**
	 * When true, show() applies FIFActivity.hideAndroidUI to the dialog window, and the promo
	 * entry dialog gets the same setting.
	 */
	private boolean mHideUI = false;
	private OnPurchaseListener mListener = null;
	
	public TrialDlg(Context context, Activity mainactivity,
			        Handler mainActivityHandler, boolean hideUI, OnPurchaseListener listener) {
    	super(context);
    	mOwnerContext = context;
    	mMainActivity = mainactivity;
    	mMainActivityHandler = mainActivityHandler;
    	mHideUI = hideUI;
    	mListener = listener;
    	
        // Neither an outside touch nor the back key cancels the dialog; the back key goes to
        // onBackPressed, which routes it through DismissDlg instead.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
	}
			
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState); 
    	Log.d("AAA", "Trial dlg Create");
        // The window feature must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trialdlg);
        ShowInfo();
        
        Button button = (Button) findViewById(R.id.trialButton);
        button.setOnClickListener(this);
        button = (Button) findViewById(R.id.purchaseButton);
        button.setOnClickListener(this);
		button = (Button) findViewById(R.id.activateButton);
        button.setOnClickListener(this);
        button = (Button) findViewById(R.id.promoButton);
        button.setOnClickListener(this);

        // The handler is created only after the buttons are wired, so a callback that posts to
        // mHandler needs onCreate to have finished.
        CreateNewHanlderProgress();
    }    

	@Override
    public void show()
    {
    	if (mHideUI)
    	{
    		// The window is shown non-focusable while hideAndroidUI is applied to the decor view,
    		// and the flag is cleared afterwards so the dialog can take input again.
    		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    		super.show();
    		FIFActivity.hideAndroidUI(getWindow().getDecorView());
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    	}
    	else
    		super.show();
    }    
	
	@Override
    public void onBackPressed() 
	{
		DismissDlg();
    }
	
	/**
	 * Fills the labels and buttons from FIFLicence; it runs from onCreate and again after every
	 * worker thread reports back, so a licence change made by activation or a promo code is picked
	 * up here.
	 */
	private void ShowInfo()
	{
		TextView textview;
		if (FIFLicence.IsUnlimitedOK())
		{
			Log.d("AAA", "Trial dlg ShowInfo() Unlimited = OK");
	
			// No limitations, dismiss trial dlg
	        textview = (TextView) findViewById(R.id.infoLabel);
	        textview.setVisibility(View.GONE);
	        textview = (TextView) findViewById(R.id.serialsLabel);
	        textview.setVisibility(View.GONE);        
	        
			try 
			{
				// This can run while onCreate is still in progress; any exception from dismiss is
				// swallowed, and the return skips filling the serial label.
				dismiss();
			} 
			catch (Exception e) 
			{        	
			}
			return;
		}
		
        textview = (TextView) findViewById(R.id.serialsLabel);
        textview.setText(getContext().getString(R.string.trialDlg_TrialID) + " " + 
        		         FIFLicence.GetMD5String());
		
		// For a status other than 0, 1 or 2, the info label, trial button and activation row keep
		// their layout defaults.
		switch (FIFLicence.GetTrialStatus())
		{
		case 0:
			textview = (TextView) findViewById(R.id.infoLabel);
			textview.setText(R.string.trialDlg_TrialInfo1);			
			Button button = (Button) findViewById(R.id.trialButton);
			button.setText(R.string.dialogs_Close);
			LinearLayout layout = (LinearLayout) findViewById(R.id.activateLayout);
			layout.setVisibility(View.VISIBLE);
			break;
		case 1:
			textview = (TextView) findViewById(R.id.infoLabel);
			textview.setText(getContext().getString(R.string.trialDlg_TrialInfo2) + "\n" + 
			                 getContext().getString(R.string.trialDlg_Expiration) + " " + 
			                 FIFLicence.GetExpiredDateString());			
			button = (Button) findViewById(R.id.trialButton);
			button.setText("Continue trial");
			layout = (LinearLayout) findViewById(R.id.activateLayout);
			layout.setVisibility(View.GONE);
			break;
		case 2:
			textview = (TextView) findViewById(R.id.infoLabel);
			textview.setText(getContext().getString(R.string.trialDlg_TrialInfo3) + "\n" + 
			                 getContext().getString(R.string.trialDlg_Expiration) + " " + 
			                 FIFLicence.GetExpiredDateString());			
			button = (Button) findViewById(R.id.trialButton);
			button.setText(R.string.dialogs_Close);
			layout = (LinearLayout) findViewById(R.id.activateLayout);
			layout.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		int id = 0;
		// Matches the clicked view by reference against each button; if none matches, id stays 0
		// and the switch does nothing.
		if (v == findViewById(R.id.trialButton))
			id = R.id.trialButton;
		if (v == findViewById(R.id.purchaseButton))
			id = R.id.purchaseButton;
		if (v == findViewById(R.id.activateButton))
			id = R.id.activateButton;
		if (v == findViewById(R.id.promoButton))
			id = R.id.promoButton;
		
		switch (id)
		{
		case R.id.trialButton:
			DismissDlg();
			break;
		case R.id.purchaseButton:
			purchaseApplication();
			break;
		case R.id.activateButton:
			ActivateApplicationThread();
			break;
		case R.id.promoButton:
			AddPromoCode();
			break;
		}
	}

	private void AddPromoCode()
	{
		MessageDlg msgdlg = new MessageDlg(mOwnerContext, 
				new MessageDlg.CancelListener()
				{
					@Override
					public void cancelPressed() 
					{
					}
				}, new MessageDlg.OKListener()
				{
					@Override
					public void okPressed(String text) 
					{
						// Codes shorter than 24 characters are rejected locally with a toast; for
						// example, a 23-character code never starts the worker thread, while a
						// code of 24 or more characters goes to PromoCodeTestThread.
						if (text.length() < 24)
						{
							MyPrefs.SendMessage(3, 0, mHandler,
			        			    getContext().getString(R.string.trialDlg_BadPromoCode));
						}
						else
							PromoCodeTestThread(text);
					}
				}, mHideUI);
		msgdlg.setTitle(R.string.trialDlg_PromoCode);		
		msgdlg.setEdit("");
		msgdlg.setTitleIcon(R.drawable.licence);
		msgdlg.show();
	}
	
    private void purchaseApplication()
    {
    	mListener.purchasePressed();
    }

    private void CloseApplication()
    {
		try 
		{
			dismiss();
		} 
		catch (Exception e) 
		{        	
		}
		// The dialog is dismissed first, then message 14 goes to the main activity handler.
		MyPrefs.SendMessage(14, 0, mMainActivityHandler, "");
    }
    
	private void DismissDlg()
	{
		// Statuses 0 and 2 take the closing path, status 1 only hides the dialog, and any other
		// status leaves the dialog open.
		switch (FIFLicence.GetTrialStatus())
		{
		case 0:
		case 2:
			CloseApplication();
			break;
		case 1:
			// mark that trial dismissed
			FIFActivity.mEnableShowTrialDlg = false;
			try 
			{
				dismiss();
			} 
			catch (Exception e) 
			{        	
			}
			break;
		}
	}
	
    private void ActivateApplicationThread()
    {
    	mProgressDialog = ProgressDialog.show(mOwnerContext, 
    		    getContext().getString(R.string.trialDlg_ActivatingTrial), 
    		    getContext().getString(R.string.dialogs_PleaseWait), true);
    	Thread thread = new Thread() 
	    {
		     @Override
		     public void run() 
		     {
				boolean ok = false;
				// The licence activation call runs on this worker thread, so its outcome reaches
				// the UI only through messages to mHandler.
				ok = FIFLicence.ActivateTrial(mOwnerContext);					    			
				if (!ok)
				{
					MyPrefs.SendMessage(3, 0, mHandler,
		        			    getContext().getString(R.string.trialDlg_ActivationFailed));
				}
	        	// Message 2 is sent whether or not activation succeeded; it is queued after any
	        	// failure toast, so the toast shows before the progress dialog closes and the info
	        	// refreshes.
	        	MyPrefs.SendMessage(2, 0, mHandler, "");		        	
		     }
	    };
	    thread.start();		
    }

	private void CreateNewHanlderProgress()
	{
    	mHandler = new Handler() 
        {
	        @Override
	        public void handleMessage(Message msg) 
	        {
	        	// A message without a "message" string is treated as an empty string.
	        	String s = msg.getData().getString("message");
	        	if (s == null)
	        		s = "";
	    		switch (msg.what)
	    		{
	    		case 3:
					InfoEngine.Toast(mOwnerContext, s, Toast.LENGTH_LONG);	
					break;
	    		// For what 47, the "total" int is read as a string resource id and shown as a
	    		// toast.
	    		case 47:
	    			InfoEngine.Toast(mOwnerContext, 
	    					mOwnerContext.getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);	
	    			break;
				case 2:
	                // Close the progress and refresh the info
					if ((mProgressDialog != null) && (mProgressDialog.isShowing()))
					{
						try 
						{
							mProgressDialog.dismiss();
							mProgressDialog = null;
						} 
						catch (Exception e) 
						{        	
						}
					}
					// If the licence now allows unlimited use, ShowInfo dismisses this dialog on
					// its own.
					ShowInfo();
					break;
	    		}
	        }
        };        
	}

	private void PromoCodeTestThread(final String promocode)
	{
    	mProgressDialog = ProgressDialog.show(mOwnerContext, 
    		    getContext().getString(R.string.trialDlg_CheckingPromoCode), 
    		    getContext().getString(R.string.dialogs_PleaseWait), true);
    	Thread thread = new Thread() 
	    {
		     @Override
		     public void run() 
		     {
			    // Result mapping: -3, -4 and -5 each show their own error toast; 1 or 2 shows the
			    // OK toast only if GetPromoOK is true and the expired toast otherwise; any other
			    // value shows activation failed.
			    int res = FIFLicence.ActivatePromoCode(mOwnerContext, promocode); 
			    switch (res)
			    {
			    case -3:
					MyPrefs.SendMessage(3, 0, mHandler,
		        			    getContext().getString(R.string.trialDlg_PromoCodeNotFound));					    	
			    	break;
			    case -4:
					MyPrefs.SendMessage(3, 0, mHandler,
		        			    getContext().getString(R.string.trialDlg_PromoCodeIsUsed));					    	
			    	break;
			    case -5:
					MyPrefs.SendMessage(3, 0, mHandler,
		        			    getContext().getString(R.string.trialDlg_PromoCodeExpired));					    	
			    	break;
			    case 1:
		    	case 2:
		    		if (FIFLicence.GetPromoOK())
		    			MyPrefs.SendMessage(3, 0, mHandler,
			        			    getContext().getString(R.string.trialDlg_PromoCodeOK));
		    		else
		    			MyPrefs.SendMessage(3, 0, mHandler,
			        			    getContext().getString(R.string.trialDlg_PromoCodeExpired));			    	
			    	break;
			     default:
			    	MyPrefs.SendMessage(3, 0, mHandler,
		        			    getContext().getString(R.string.trialDlg_ActivationFailed));			    	
			     	break;
			    }
	        	// Message 2 always follows the result toast, so the progress dialog closes and
	        	// ShowInfo reruns after every check.
	        	MyPrefs.SendMessage(2, 0, mHandler, "");		        	
		     }
	    };	
	    thread.start();		
	}

	/**
	 * The dialog only forwards the purchase button press to this listener; mListener is used
	 * without a null check when that button is pressed.
	 */
	public interface OnPurchaseListener 
	{
        void  purchasePressed();
    }       	
}
