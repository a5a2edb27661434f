/*
 * Lets the user pick one of the phone's paired Bluetooth devices by name and saves that name in
 * the default shared preferences under a key taken from the XML attribute "preferenceKey". When
 * the dialog view is bound, it wires the layout's own cancel, OK and name buttons, shows the
 * stored name and creates the handler. Tapping the name button shows a progress dialog and starts
 * a worker thread that lists bonded devices and posts the result to that handler. The handler then
 * opens a selection menu, and the chosen name only replaces the button text. Nothing is written
 * until OK is pressed.
 */
package gps.ils.vor.glasscockpit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.tools.MyPrefs;

import java.util.Set;

public class BluetoothReceiverSelectDlg extends DialogPreference {
	
	
	private Handler mHandler=null;
	private ProgressDialog mProgressDialog=null;
	private Context mOwnerContext=null;
	private boolean mHideUI=false;
	/**
	 * Preference key to read and write; it stays empty when the attribute is absent, and then the
	 * dialog closes itself at bind.
	 */
	private String mNameKey;
	private Button mReceiverName=null;

	public BluetoothReceiverSelectDlg(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		mHideUI=false;
		mOwnerContext=context;
		mNameKey="";
		mReceiverName = null;
		// The framework does not persist a value, because OKClick writes the preference directly.
		setPersistent(false);
		setDialogLayoutResource (R.layout.bluetooth_receiver_select);
		// Attribute names are matched ignoring case; if the attribute appears twice, the last
		// value wins.
		for (int i=0; i<attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeName(i).equalsIgnoreCase("preferenceKey")) {
				mNameKey=attrs.getAttributeValue(i);
			}
		}
	}
	
	@Override
	protected void onPrepareDialogBuilder (AlertDialog.Builder builder) {
		// Clearing the title and the standard buttons leaves the layout's ImageButtons as the only
		// way to confirm or cancel.
		builder.setTitle (null);
		builder.setPositiveButton (null, null); 
		builder.setNegativeButton (null, null);
		super.onPrepareDialogBuilder(builder);
	}
	
	//--------------------------------------
	//	onBindDialogView
	//--------------------------------------

	@Override
	public void onBindDialogView (View view) {
		super.onBindDialogView (view);
		
		// Without a key there is nowhere to store the choice, so the dialog closes before any
		// listener is set.
		if (mNameKey.isEmpty()) {
			try { getDialog().dismiss(); } catch (Exception e) { };
			return;
		}
		
		ImageButton buttonCancel=(ImageButton)view.findViewById(R.id.buttonCancel);
		buttonCancel.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
            	try { getDialog().dismiss(); } catch (Exception e) { }
            }
		});
		ImageButton buttonOK=(ImageButton)view.findViewById(R.id.buttonOK);
		buttonOK.setOnClickListener (new View.OnClickListener() {
            public void onClick(View v) {
            	OKClick();
            }
		});
		
		mReceiverName=(Button)view.findViewById (R.id.receiverName);
		
		mReceiverName.setOnClickListener(
			new View.OnClickListener() {
				public void onClick (View view) {
					ChangeReceiverNameThread();
				}
			}
		);
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(mOwnerContext);
		String name=sp.getString (mNameKey, "");
		// An empty stored name keeps the button's layout text.
		if (name.length()!=0) mReceiverName.setText (name);
		// The handler is created here on the thread binding the view; the worker started from the
		// name button posts its results to mHandler.
		CreateNewHandlerProgress();
	}
	
	//--------------------------------------
	//	ChangeReceiverNameThread
	//--------------------------------------

	private void ChangeReceiverNameThread() {
		// Indeterminate progress dialog; it stays up until the handler receives message 2.
		mProgressDialog=ProgressDialog.show(
			mOwnerContext, 
			getContext().getString(R.string.bluetoothReceiverSelect_Searching), 
			getContext().getString(R.string.dialogs_PleaseWait), true
		);
	    Thread thread = new Thread() 
	    {
	        public void run()
	        {
	        	BluetoothAdapter devAdapter;
	        	devAdapter=null;
	        	// A device without Bluetooth yields a null adapter, and any exception here is
	        	// treated the same way.
	        	try { devAdapter = BluetoothAdapter.getDefaultAdapter(); } catch (Exception e) { }
	        	if (devAdapter!=null) {
	        		if (devAdapter.isEnabled()) {
	                	Set<BluetoothDevice> pairedDevices = devAdapter.getBondedDevices();
	                    if (pairedDevices.size() > 0) {
	                    	String message="";
	                        for (BluetoothDevice device : pairedDevices) {
	                            // Builds a list with a trailing separator, e.g. devices A and B
	                            // give "A;B;".
	                            message+=device.getName()+";";
	                        }
	                        MyPrefs.SendMessage(46, 0, mHandler, message);
	                    } else MyPrefs.SendMessage(47, R.string.bluetoothReceiverSelect_NotFound, mHandler, "");
	        		} else MyPrefs.SendMessage(47, R.string.bluetoothReceiverSelect_Off, mHandler, "");
	        	} else MyPrefs.SendMessage(47, R.string.bluetoothReceiverSelect_NoBluetooth, mHandler, "");
	            // Sent after every outcome, so the progress dialog closes on success and on each
	            // error path.
	            MyPrefs.SendMessage(2, 0, mHandler, "");
	        }
	    };
	 
	    thread.start();
	}
	//======================================
	//	CreateNewHandlerProgress
	//======================================

	private void CreateNewHandlerProgress () {
    	mHandler = new Handler() { 
    		@Override
    	    public void handleMessage(Message msg) { 
   				// The text payload is read under "message", and the error resource id under
   				// "total".
   				String message=msg.getData().getString("message");
   				if (message==null) message="";
    			switch (msg.what) {
		    		case 46:	// semicolon separated list of paired device names
		    			CreateReceiverSelectMenu (message);
		    			break;
		    		case 2:		// searching finished, close progress dialog
		    			if (mProgressDialog!=null && mProgressDialog.isShowing()) {
		    				try {
			    				mProgressDialog.dismiss();
			    				mProgressDialog=null;
		    				} catch (Exception e) { };
		    			}
		    			break;
		    		case 3:		// text message
		    			InfoEngine.Toast (mOwnerContext, message, Toast.LENGTH_LONG);
		    			break;
		    		case 47:	// string resource id of an error message
		    			InfoEngine.Toast (mOwnerContext, getContext().getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
		    			break;
    			}
    		}
    	};
	}
	
	//-------------------------------------------
	// CreateReceiverSelectMenu
	//-------------------------------------------

	private void CreateReceiverSelectMenu (String names) {
		// split drops trailing empty strings, so "A;B;" becomes {"A","B"}, and groupIndex below
		// indexes into this array.
		final String[] receivers=names.split("[;]");
		CustomMenu receiverSelectMenu=new CustomMenu(mOwnerContext);
		receiverSelectMenu.setColumnNum(1,2);
		receiverSelectMenu.setType (3);
		receiverSelectMenu.setRootTitle(R.string.OtherMenuHeaders_SelectBluetoothReceiver);
		receiverSelectMenu.setItems (receivers);
		try {
			// Preselects the item titled like the current button text; any failure just leaves
			// nothing selected.
			receiverSelectMenu.findItemByTitle (mReceiverName.getText().toString()).setSelected(true);
		} catch (Exception e) { }
		CustomMenuDlg receiverSelectDlg=new CustomMenuDlg(
			mOwnerContext, receiverSelectMenu, -1,
            new CustomMenuDlg.OnMenuItemClickListener () {  
                public void menuItemPressed(final int groupIndex, final int index) {
    				// Only the visible text changes; the preference is written later by OKClick.
    				mReceiverName.setText (receivers[groupIndex]);
                    
                }
            },
            new CustomMenuDlg.OnDetachedFromWindow() {
                public void detachedFromWindow() {
                }
            },
            mHideUI 
		);
		receiverSelectDlg.setTitleBarVisibility (1);
		receiverSelectDlg.show();
	}
	
	
	//--------------------------------------
	//	OKClick
	//--------------------------------------

	private void OKClick() {
		// Saves whatever the button shows, which is the layout's default text if no name was
		// stored and none was picked.
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor spe=sp.edit();
		spe.putString (mNameKey, mReceiverName.getText().toString());
		// commit writes synchronously, so the value is stored before the dialog closes.
		spe.commit();
		try { getDialog().dismiss(); } catch (Exception e) { };
	}
}
