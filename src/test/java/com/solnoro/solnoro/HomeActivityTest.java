/*
 * Starts the home screen under Robolectric and checks that its layout is in place: the search
 * button is visible, and the vehicle number field and the report container exist.
 */
package com.solnoro.solnoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void startsWithItsScreen() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // Running the main looper's queued work lets anything posted during start-up finish before
        // the views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSearch).getVisibility());
        assertNotNull(activity.findViewById(R.id.txtVehicleNo));
        assertNotNull(activity.findViewById(R.id.container));
    }
}
