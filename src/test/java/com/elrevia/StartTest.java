/*
 * Starts the backend with no login saved, launches from the splash, and checks that the job
 * posting screen opens and that item 1 of its category spinner, once the server's list arrives, is
 * "Carpentry".
 */
package com.elrevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import com.elrevia.common.Act_Splash;
import com.elrevia.home_owner.Act_Post_Your_Job_Step1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherWithoutLoginOpensJobPostingWithTheServersCategories() {
        TestSupport.startBackend();
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // This fails unless the splash started exactly this screen.
        final Act_Post_Your_Job_Step1 home = TestSupport.next(splash, Act_Post_Your_Job_Step1.class);
        final Spinner categories = (Spinner) home.findViewById(R.id.sp_category);
        // Item 1 is read, so at least two rows must be there; waitFor idles the looper until the
        // server's list has filled the adapter.
        TestSupport.waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1);
        assertEquals("Carpentry", categories.getAdapter().getItem(1).toString());
    }
}
