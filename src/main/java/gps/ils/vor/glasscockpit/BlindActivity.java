/*
 * Shows the intro layout and then finishes at once, so the activity closes as soon as it is
 * created.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.os.Bundle;

public class BlindActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fifintro);
        finish();

    }
}
