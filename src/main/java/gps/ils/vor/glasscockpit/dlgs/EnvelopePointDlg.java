/*
 * Takes one envelope point as an arm and a weight entered in the caller's display units. OK parses
 * both fields and validates the raw point. It then converts weight and arm into the target units
 * passed to NavigationEngine as 0 and 1, and hands a new EnvelopePoint to the listener before
 * closing. Cancel closes without calling the listener. The unit labels beside the fields come from
 * the same unit codes used for conversion.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.logbook.EnvelopePoint;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public class EnvelopePointDlg extends Dialog implements View.OnClickListener
{
	private boolean hideUI;
	private int armUnit;
	private int weightUnit;
	private EnvelopePoint origPoint;
	private OnOkListener listener;
	
  /********************************interface***************************************************/ 
	
  public interface OnOkListener
  {
    public void newPoint( EnvelopePoint p );
  }
  
  /****************************constructor*****************************************************/
  
  public EnvelopePointDlg( Context context, boolean hideUI, int armUnit, int weightUnit, EnvelopePoint origPoint, OnOkListener listener )
  {
	super(context);   
	this.hideUI = hideUI;
	this.armUnit = armUnit;
	this.weightUnit = weightUnit;
	this.origPoint = origPoint;	
	this.listener = listener;	
  }
  
  public void hideKeyboard()
  {
    try
     {
	 InputMethodManager imm= (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	 // getCurrentFocus returns null when nothing has focus; that exception, like any other, is
	 // swallowed, so hiding the keyboard never stops OK.
	 imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
     }catch (Exception e ){};
  } 

	/*******************************start of actions*******************************************/

   private float getNumberValue(int id)
   {
 	  try
 	  {
       EditText et = (EditText)findViewById(id);
       // The text is trimmed before parsing; if anything throws, -1E06F is returned in place of a
       // number.
       return AppUtils.parseFloatSafe(et.getText().toString().trim());
 	  } catch (Exception e)
 	  {
         e.printStackTrace();
         return -1E06F;
 	  }
   }
   
  private void OkPressed() 
  {
	  EnvelopePoint np = new EnvelopePoint();
	  np.arm_m = getNumberValue(R.id.arm);
	  np.weight_kg = getNumberValue(R.id.weight);
	  // Validation runs on the values as entered, before unit conversion; on failure a toast is
	  // shown and the dialog stays open.
	  if (!np.validate())
	  {
		  InfoEngine.toast(getContext(), R.string.error_MissingOrBadValue, Toast.LENGTH_LONG);
		  return;
	  }
	  
      // Converts from the dialog's display units: weight to unit 0 and arm to unit 1, as
      // NavigationEngine defines them.
      np.weight_kg = NavigationEngine.convertWeight(np.weight_kg, weightUnit, 0);
      np.arm_m = NavigationEngine.convertArm(np.arm_m, armUnit, 1);
	  
	  // The keyboard is hidden while the dialog still holds focus, before the listener and dismiss
	  // run.
	  hideKeyboard();
	  listener.newPoint(np);

	  try { dismiss(); } catch (Exception e ){};
  }

  private void fill()
  {
	  
  }
	
  /***********************end of actions********************************************************/
	
	@Override
	public void onClick(View v) 
	{
       // Views are compared by identity with the layout's buttons rather than by id.
       if (v == findViewById(R.id.okButton))
        {	     
    	OkPressed();	
	    } else    	
	    if (v == findViewById(R.id.cancelButton))  
	    try { dismiss();}catch (Exception e){}; 
	}

	/**
	 * On create...
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE); //none
		  setContentView(R.layout.dlg_envelope_point);
		  
		  ((TextView)findViewById(R.id.armUnit)).setText( NavigationEngine.getArmUnitStr(armUnit));
		  ((TextView)findViewById(R.id.weightUnit)).setText( NavigationEngine.getWeightUnitStr(weightUnit));	
		  
		  
		  findViewById(R.id.cancelButton).setOnClickListener(this);
		  findViewById(R.id.okButton).setOnClickListener(this);
		  
		  if (origPoint != null)
			  fill();
		  
	}

	/**
	 * {@inheritDoc}
	 * @see android.app.Dialog#show()
	 */
	public void show() 
	{
		if(hideUI)
		{
			// Shown non-focusable, system UI hidden on the decor view, then focus restored so the
			// fields can be edited.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			super.show();
			FIFActivity.hideSystemUi(getWindow().getDecorView());
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		else
			super.show();
	}
	
}
