package gps.ils.vor.glasscockpit.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rating the app: the review screen is launched only when Play handed out review info. */
@RunWith(RobolectricTestRunner.class)
public class RateAppCompleteListenerTest {

    /** Play's fake review manager, counting the launched review flows. */
    static final class CountingReviewManager implements ReviewManager {
        final FakeReviewManager fake;
        int launched;

        CountingReviewManager(Activity activity) {
            fake = new FakeReviewManager(activity);
        }

        @Override public Task<ReviewInfo> requestReviewFlow() { return fake.requestReviewFlow(); }

        @Override public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
            launched++;
            return fake.launchReviewFlow(activity, info);
        }
    }

    @Test
    public void reviewFlowLaunchedOnlyWithReviewInfo() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CountingReviewManager manager = new CountingReviewManager(activity);

        manager.requestReviewFlow().addOnCompleteListener(new RateAppCompleteListener(manager, activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.launched);

        Task<ReviewInfo> failed = Tasks.forException(new IllegalStateException("no Play Store"));
        failed.addOnCompleteListener(new RateAppCompleteListener(manager, activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.launched);
    }
}
