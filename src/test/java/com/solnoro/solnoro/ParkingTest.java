/*
 * Drives the parking and pass flows end to end against the local server process and paired printer
 * that Harness sets up. It checks what the list shows, what reaches the printer and which toasts
 * appear. Every test starts from setUp's chosen printer, so the operator id is stored and the
 * socket is available before any search.
 */
package com.solnoro.solnoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParkingTest {
    final Harness harness = new Harness();
    HomeActivity activity;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the activity starts, because choosing the printer right
        // after asks it for the device settings.
        harness.startServer();
        harness.pairPrinter();
        activity = Harness.startHome();
        // Called after startHome, so the activity's own Volley threads are part of the count that
        // checkMainThread compares against.
        harness.watchMainThread();
        harness.choosePrinter(activity);
        list = activity.findViewById(R.id.recyclerView);
    }

    @After
    public void tearDown() throws Exception {
        harness.stopServer();
        harness.checkMainThread();
    }

    int search(String vehicleNo) {
        ((EditText) activity.findViewById(R.id.txtVehicleNo)).setText(vehicleNo);
        // Each answer sets a new adapter, even for zero rows, so waiting for a different adapter
        // object means waiting for the answer.
        final RecyclerView.Adapter before = list.getAdapter();
        activity.findViewById(R.id.btnSearch).performClick();
        Harness.await(() -> list.getAdapter() != before);
        return list.getAdapter().getItemCount();
    }

    void layOutRows() {
        // Without a measure and layout pass the RecyclerView has no child views, and getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Taps the row, waits for its amount and presses the popup's button. */
    void checkOut(int row, int button) {
        layOutRows();
        list.getChildAt(row).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final TextView amount = popup.getContentView().findViewById(R.id.txtAmount);
        // Waiting for this prefix lets the popup's amount arrive before any button is pressed.
        Harness.await(() -> amount.getText().toString().startsWith("Amount:- "));
        popup.getContentView().findViewById(button).performClick();
        // The list going GONE marks the checkout as finished.
        Harness.await(() -> list.getVisibility() == View.GONE);
    }

    @Test
    public void printAndSaveCheckVehiclesOut() {
        // Two rows match MH12 at first. Printing checks out the first row, prints two copies
        // carrying its number, opens the barrier (which the server logs) and clears both fields.
        assertEquals(2, search("MH12"));
        checkOut(0, R.id.btnPrint);
        Harness.await(() -> harness.serverOutput.toString().contains("barrier opened: /barrier?gate=1"));
        assertEquals(2, Harness.count(harness.printed(), "Vehicle No: MH12AB1234"));
        assertEquals("", ((EditText) activity.findViewById(R.id.txtVehicleNo)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.txtBarcode)).getText().toString());

        // Saving checks out the one row left without sending any bytes to the printer; after that,
        // nothing matches.
        assertEquals(1, search("MH12"));
        String printedBefore = harness.printed();
        checkOut(0, R.id.btnSave);
        assertEquals(printedBefore, harness.printed());
        assertEquals(0, search("MH12"));
    }

    @Test
    public void rowsWithoutAUsableIdAreRefused() {
        list.setAdapter(new ParkingAdapter(activity, Arrays.asList(
                new ClassListItems("MH00", "", "", "", "", "Car", "0", "0:00", "False"),
                new ClassListItems("MH99", "999", "", "", "", "Car", "0", "0:00", "False")),
                list, activity.findViewById(R.id.txtVehicleNo), activity.findViewById(R.id.txtBarcode)));
        list.setVisibility(View.VISIBLE);
        layOutRows();
        // A row with an empty id is refused at once with a toast, asserted without waiting. An id
        // the server doesn't know does reach it and comes back as ask's Try Again.
        list.getChildAt(0).performClick();
        assertEquals("select vehicle", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).performClick();
        Harness.await(() -> "Try Again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void generateOnAPassPrintsItsCard() {
        ((EditText) activity.findViewById(R.id.txtVehicleNo)).setText("MH12XY");
        activity.findViewById(R.id.btnPasses).performClick();
        Harness.await(() -> list.getAdapter() instanceof PassRenewDetail);
        layOutRows();
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.btnGenerate).performClick();
        Harness.await(() -> harness.printed().contains("Name: Ravi Kumar"));
        // The card's heading is followed directly by the pass number line.
        assertTrue(harness.printed().contains("MONTHLY PASS (DUPLICATE)\nP-0002"));
    }
}
