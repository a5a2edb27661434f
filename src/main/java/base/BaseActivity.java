package base;

import androidx.appcompat.app.AppCompatActivity;

import app.ActivityProvider;

/** Base of the app's screens: an AppCompatActivity that makes itself the foreground activity of ActivityProvider. */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, so an activity is registered only once it has resumed.
        ActivityProvider.set(this);
    }
}
