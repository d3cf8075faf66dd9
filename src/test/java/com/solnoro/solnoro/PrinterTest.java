/*
 * Checks printer handling in HomeActivity. Choosing the paired printer stores its address plus the
 * operator id, parking mode and barrier URL the server returns for it. PrintSlip sends each
 * requested copy in full. With nothing paired, the Printer button only shows a toast.
 */
package com.solnoro.solnoro;

import static org.junit.Assert.assertEquals;

import com.solnoro.solnoro.appprefrence.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    final Harness harness = new Harness();

    @Before
    public void setUp() throws Exception {
        harness.startServer();
    }

    @After
    public void tearDown() throws Exception {
        harness.stopServer();
    }

    @Test
    public void choosingThePrinterStoresItsAddressAndTheDeviceSettings() throws Exception {
        harness.pairPrinter();
        HomeActivity activity = Harness.startHome();
        harness.choosePrinter(activity);
        AppPreferences preferences = new AppPreferences(activity);
        assertEquals(Harness.PRINTER, preferences.getdeviceAddress());
        assertEquals("7", preferences.getoperatorId());
        assertEquals("ENTRY EXIT", preferences.getparkingMode());
        assertEquals("http://localhost:8089/barrier?gate=1", preferences.getboom_barrier_url());
    }

    @Test
    public void printSlipPrintsEachCopy() throws Exception {
        harness.pairPrinter();
        HomeActivity activity = Harness.startHome();
        harness.choosePrinter(activity);
        // The logo is fetched from the local server and the image is null, so the slip holds the
        // logo raster and the three texts.
        activity.PrintSlip("HEADER", "BODY", "FOOTER", null, ParkingAdapter.getBitmapFromURL("http://localhost:8089/logo.png"), 2);
        // Printed bytes are collected by a background thread, so the test waits for the second
        // footer before counting.
        Harness.await(() -> Harness.count(harness.printed(), "FOOTER") == 2);
        // writeText ends each text with a newline, so every copy contains HEADER and BODY as
        // consecutive lines.
        assertEquals(2, Harness.count(harness.printed(), "HEADER\nBODY\n"));
    }

    @Test
    public void noPairedPrinterIsSaid() {
        // No printer was paired here, so the bonded set is empty and no dialog opens.
        Harness.startHome().findViewById(R.id.btnPrinter).performClick();
        assertEquals("No paired printer", ShadowToast.getTextOfLatestToast());
    }
}
