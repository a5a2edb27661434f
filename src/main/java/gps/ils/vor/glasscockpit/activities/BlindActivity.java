/*
 * Applies the screen settings, sets the intro layout and then closes the activity at once from
 * onCreate.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Activity;
import android.os.Bundle;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.LocaleHelper;

/***********************************************************************************************
 * Sets up the intro layout and finishes right away.
 ***********************************************************************************************/
public class BlindActivity extends Activity {

    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Called before setContentView with the same layout and root view id.
        LocaleHelper.setScreen(
        		this.getClass().getName(), 
        		this, 
        		R.layout.dlg_intro, 
        		R.id.mainLayout);
        		
        setContentView(R.layout.dlg_intro);

        // Calling finish here ends the activity right after its first creation, with no user
        // input.
        finish();
    }

}
