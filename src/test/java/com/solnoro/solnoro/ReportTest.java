/*
 * Exercises the brief and pending report fragments opened by HomeActivity's report buttons. It
 * covers their field checks, the need for a chosen printer, which report kinds show in each
 * parking mode, and the text each report prints. Reports are generated both while staying on them
 * and after switching to the other report before the answer comes; in the second case the text
 * must still print.
 */
package com.solnoro.solnoro;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.solnoro.solnoro.appprefrence.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    final Harness harness = new Harness();
    HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        harness.startServer();
        harness.pairPrinter();
        activity = Harness.startHome();
        // Counted after startHome, so this activity's Volley threads are in the baseline.
        harness.watchMainThread();
    }

    @After
    public void tearDown() throws Exception {
        harness.stopServer();
        harness.checkMainThread();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // idle runs the click's posted work, such as the fragment transaction committed by
        // showReport.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the field's picker, sets it (a date as year, month, day; a time as hour, minute) and presses OK. */
    void pick(int field, int... value) {
        click(field);
        // Three values mean a date and two mean a time. DatePickerDialog.updateDate takes a
        // zero-based month, so 2026, 2, 5 is 5 March, shown as "5 mar 2026".
        if (value.length == 3) {
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(value[0], value[1], value[2]);
        } else {
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(value[0], value[1]);
        }
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the button, then leaves the report for the other one before its answer comes. */
    void pressAndLeave(int button, int report) {
        activity.findViewById(button).performClick();
        activity.findViewById(report).performClick();
        // Runs the replace right away, so the first fragment is gone before its answer is
        // delivered.
        activity.getFragmentManager().executePendingTransactions();
    }

    void openBriefReport() {
        click(R.id.btnBriefReport);
        pick(R.id.txtDate, 2026, 2, 5);
        pick(R.id.txtStartTime, 8, 0);
        pick(R.id.txtEndTime, 10, 30);
    }

    void generate(int radio, boolean leave, String expected) {
        click(radio);
        // With leave set, the test switches to the pending report straight after pressing
        // Generate.
        if (leave) pressAndLeave(R.id.btnGenerate, R.id.btnPendingReport);
        else click(R.id.btnGenerate);
        Harness.await(() -> harness.printed().contains(expected));
    }

    @Test
    public void briefReportsPrintWhatTheServerCounted() {
        harness.choosePrinter(activity);
        openBriefReport();
        assertEquals("5 mar 2026", BreifReportFragment.txtDate.getText().toString());
        // Times picked as 8, 0 and 10, 30 print unpadded as "8:0-10:30". The counts per vehicle
        // type and the total follow the rows after a blank line.
        generate(R.id.radioIn, false, "IN REPORT\n5 mar 2026 8:0-10:30\nMH12AB1234 Car 08:10\nMH12CD5678 Bike 09:30\n\nBike: 1\nCar: 1\nTotal: 2");
        generate(R.id.radioOut, true, "MH14EF9012 Car 10:20 80\n\nCar: 1\nTotal Amount: 80");
        // The out report left the brief report, so it is opened and filled again before the third
        // kind.
        openBriefReport();
        generate(R.id.radioOther, true, "OTHER CHARGES\n5 mar 2026 8:0-10:30\n09:00 Lost ticket 100\n\nTotal Amount: 100");
    }

    @Test
    public void briefReportChecksItsFields() {
        harness.choosePrinter(activity);
        click(R.id.btnBriefReport);
        // With no field filled, the date is checked first. With only the date and start time
        // filled, the end time is reported as missing.
        click(R.id.btnGenerate);
        assertEquals("Select Date", ShadowToast.getTextOfLatestToast());
        pick(R.id.txtDate, 2026, 2, 5);
        pick(R.id.txtStartTime, 8, 0);
        click(R.id.btnGenerate);
        assertEquals("Select End Time", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radioOut).getVisibility());

        // The mode is read when the report is shown, so the fragment is replaced again after
        // changing it. In ENTRY ONLY mode the out choice is hidden.
        new AppPreferences(activity).setparkingMode("ENTRY ONLY");
        click(R.id.btnBriefReport);
        assertEquals(View.GONE, activity.findViewById(R.id.radioOut).getVisibility());
    }

    @Test
    public void reportsNeedAPrinter() {
        // No printer was chosen here, so both reports refuse to generate with the same toast.
        click(R.id.btnBriefReport);
        click(R.id.btnGenerate);
        assertEquals("No Device Connected", ShadowToast.getTextOfLatestToast());
        click(R.id.btnPendingReport);
        click(R.id.btnDetail);
        assertEquals("No Device Connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pendingReportsPrint() {
        harness.choosePrinter(activity);
        click(R.id.btnPendingReport);
        // Both pending kinds are pressed and then left for the brief report, yet each still prints
        // its heading and rows.
        pressAndLeave(R.id.btnDetail, R.id.btnBriefReport);
        Harness.await(() -> harness.printed().contains("PENDING REPORT\nMH12AB1234 Car 2026-03-05 08:10\n"));
        click(R.id.btnPendingReport);
        pressAndLeave(R.id.btnBreif, R.id.btnBriefReport);
        Harness.await(() -> harness.printed().contains("PENDING REPORT (BRIEF)\nBike: 1\nCar: 2\n\nTotal: 3"));
    }
}
