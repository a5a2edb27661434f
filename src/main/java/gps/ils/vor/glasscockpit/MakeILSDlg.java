/*
 * Lets the user enter an ILS glide-slope angle and a threshold crossing height, and hands the
 * accepted pair to the owner's handler. The caller may preset the two public fields before show().
 * onCreate replaces any out-of-range field with its default, fills the edit fields and routes
 * every button to onClick. Plus/minus buttons step and clamp the values in place. On OK, MakeILS
 * reads both fields and converts the height from the current altitude unit to unit 0. It then
 * validates both: a bad value shows a toast and keeps the dialog open, otherwise message 15 is
 * sent and the dialog dismissed.
 */
package gps.ils.vor.glasscockpit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class MakeILSDlg extends Dialog implements View.OnClickListener

{
		public static final float DEFAULT_GS=3;
		public float mDescentAngle=DEFAULT_GS;
		public static final float DEFAULT_HEIGHT=50;
		public float mThresholdCrossAltitude=DEFAULT_HEIGHT;
		
		public static final float MIN_GS=1;
		public static final float MAX_GS=15;
		
		/**
		 * Height limits for altitude unit 1, applied only when stepping the field in ChangeHeight.
		 */
		public static final float MIN_HEIGHT_M=0;
		public static final float MAX_HEIGHT_M=60;
		
		/**
		 * Height limits for every other altitude unit; CheckThrCrossHeight also applies them to
		 * the stored unit-0 height.
		 */
		public static final float MIN_HEIGHT_I=0;
		public static final float MAX_HEIGHT_I=200;
		
        private Context mOwnerContext;
        private Handler mHandler;

        
        public MakeILSDlg(Context context,Handler handler) 
        {
                super(context);  
                mOwnerContext=context;
                mHandler=handler;
        }
        
         
        
        @Override
        public void onCreate(Bundle savedInstanceState) 
        //This is called in response to show()
        {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.makeils);
                                
                if(!CheckDescentAngle())
        		{
        			mDescentAngle=DEFAULT_GS;
        		}

                if(!CheckThrCrossHeight())
        		{
        			mThresholdCrossAltitude=DEFAULT_HEIGHT;
        		}
                
                EditText et=(EditText) findViewById(R.id.editdescent);
                et.setText(""+mDescentAngle);
                
                et=(EditText) findViewById(R.id.editheightoverthreshold);
         		// The stored height is converted from unit 0 to the display unit and rounded to a
         		// whole number by adding 0.5 before truncating, e.g. 49.6 becomes 50.
         		et.setText(""+(int)(NavigationEngine.convertAltitude(mThresholdCrossAltitude,0)+0.5f));
         		
         		TextView tv=(TextView) findViewById(R.id.textheightoverthreshold);
         		tv.setText(NavigationEngine.getAltUnitStr());

         		ImageButton b=(ImageButton) findViewById(R.id.okButton);
         		b.setOnClickListener(this);
         		
         		b=(ImageButton) findViewById(R.id.cancelButton);
         		b.setOnClickListener(this);

         		
         		Button button=(Button) findViewById(R.id.plusbuttonHeight);
     		     button.setOnClickListener(this);
         		
         		button=(Button) findViewById(R.id.minusbuttonHeight);
     		     button.setOnClickListener(this);
     		     
     		    button=(Button) findViewById(R.id.plusbuttonGS);
     		     button.setOnClickListener(this);
     		     
     		    button=(Button) findViewById(R.id.minusbuttonGS);
 		     button.setOnClickListener(this);

               
                        
        }
        
        
        private float GetFloatValue(int ID)
		{
			float res;
			EditText et=(EditText) findViewById(ID);
			try
			{
			// Accepting a comma as decimal separator lets "3,5" parse as 3.5. Empty or non-numeric
			// text throws and yields the -1000000 sentinel, which the step methods test for and
			// which fails both range checks in MakeILS.
			res=Float.valueOf(et.getText().toString().replace(',','.'));
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
				res=-1000000;
			}
			return res;

			
		}
        
            @Override
            public void onClick(View v) 
       	 {
       	 	 // The clicked view is matched by identity against each looked-up button; a view
       	 	 // matching none is ignored.
       	 	 if(v==findViewById(R.id.cancelButton))
       		 {
       		 	// Any exception from dismiss is caught and ignored.
       		 	try
				{
       		 		dismiss();
				}
				catch (Exception e)
				{
				}

       		 }
       	 	 else
       		 if(v==findViewById(R.id.okButton))
       		 {
       			MakeILS();
       		 }
       	 	else
       		 if(v==findViewById(R.id.plusbuttonHeight))
       		 {
       			 ChangeHeight(+1);
       		 }	 
       	 	else
       		 if(v==findViewById(R.id.minusbuttonHeight))
       		 {
       			ChangeHeight(-1);
       		 }
       	 	else
       		 if(v==findViewById(R.id.plusbuttonGS))
       		 {
       			 ChangeGS(+1);
       		 }	 
       	 	else
       		 if(v==findViewById(R.id.minusbuttonGS))
       		 {
       			ChangeGS(-1);
       		 }

     	}
        
        
        
        private void ChangeGS(float c) 
        {
        	float gs=GetFloatValue(R.id.editdescent);

			// Unparsable text resets the field to the default instead of stepping. Otherwise the
			// result is clamped, e.g. 14.5 plus 1 gives 15.5 and is written back as 15.
			if(gs==-1000000)
			{
				gs=DEFAULT_GS;
			}
			else
			{	
				gs+=c;
				if(gs>MAX_GS)
					gs=MAX_GS;
				if(gs<MIN_GS)
					gs=MIN_GS;
			}
			EditText et=(EditText) findViewById(R.id.editdescent);
			et.setText(""+gs);
       
			
		}



		private void ChangeHeight(int c) 
        {
        	// In altitude unit 0 each click moves the height by 5; in any other unit, by 1.
        	switch(NavigationEngine.getAltUnit())
        	{
        	case 0:
        	{
        		c*=5;
        		break;
        	}
        	default:
        	{
        		break;
        	}
        	}

        	float th=GetFloatValue(R.id.editheightoverthreshold);

			if(th==-1000000)
			{
				th=DEFAULT_HEIGHT;
			}
			else
			{	
				// Example in unit 0: 198 plus 5 is 203, clamped to 200. The value is then written
				// back truncated to an integer.
				th+=c;
				
				switch(NavigationEngine.getAltUnit())
	        	{
	        	case 1:
	        	{
	        		if(th>MAX_HEIGHT_M)
	    				th=MAX_HEIGHT_M;
	    			if(th<MIN_HEIGHT_M)
	    				th=MIN_HEIGHT_M;
	        		break;
	        	}
	        	default:
	        	{
	        		
	        		if(th>MAX_HEIGHT_I)
	    				th=MAX_HEIGHT_I;
	    			if(th<MIN_HEIGHT_I)
	    				th=MIN_HEIGHT_I;
	    			
	        		break;
	        	}
	        	}
				
			}
			EditText et=(EditText) findViewById(R.id.editheightoverthreshold);
			et.setText(""+(int)th);
       }



		private void MakeILS() 
		{
			// The height is converted from the current display unit to unit 0 before checking, so
			// CheckThrCrossHeight sees unit-0 values.
			mDescentAngle=GetFloatValue(R.id.editdescent);
			mThresholdCrossAltitude=NavigationEngine.convertAltitude(GetFloatValue(R.id.editheightoverthreshold), NavigationEngine.getAltUnit(),0);
			if(!CheckDescentAngle())
			{
				InfoEngine.Toast(mOwnerContext, getContext().getString(R.string.ILSSettings_BadGlideSlopeAngle), Toast.LENGTH_LONG);
				return;
			}
			if(!CheckThrCrossHeight())
			{
				InfoEngine.Toast(mOwnerContext, getContext().getString(R.string.ILSSettings_BadTHRCrossingHeight), Toast.LENGTH_LONG);
				return;
			}

			// The height travels as an int argument, truncated toward zero, and the angle as its
			// decimal string.
			MyPrefs.SendMessage(15,(int)mThresholdCrossAltitude,mHandler,""+mDescentAngle);
			
			try
			{
				dismiss();
			}
			catch (Exception e)
			{
			}
			
		}



		private boolean CheckThrCrossHeight() 
		{
			// Both limits are inclusive: 0 and 200 pass, 200.1 fails.
			if((mThresholdCrossAltitude>MAX_HEIGHT_I)||(mThresholdCrossAltitude<MIN_HEIGHT_I))
				return false;
			return true;
		}



		private boolean CheckDescentAngle()
		{
			if((mDescentAngle>MAX_GS)||(mDescentAngle<MIN_GS))
				return false;
			return true;
		}
	
}
