package com.solnoro.solnoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.os.StrictMode;

import com.solnoro.solnoro.appprefrence.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: the stand-in server from stubs/ on the app's address, a paired
 * printer on Robolectric's Bluetooth shadow whose output is collected, and waiting for Volley.
 */
class Harness {
    static final String PRINTER = "00:11:22:33:44:55";
    Process server;
    final StringBuffer serverOutput = new StringBuffer();
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    void startServer() throws Exception {
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ParkingServer.java", "stubs/data.txt")
                .redirectErrorStream(true).start();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        String first = reader.readLine();
        assertTrue("server started: " + first, first != null && first.startsWith("listening"));
        daemon(() -> {
            for (String line; (line = reader.readLine()) != null; ) serverOutput.append(line).append('\n');
            return null;
        });
    }

    void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    static final StrictMode.ThreadPolicy MAIN_POLICY = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
    long volleyThreads;

    /** Sets a main-thread policy, which a download there would relax, and counts Volley's threads. */
    void watchMainThread() {
        StrictMode.setThreadPolicy(MAIN_POLICY);
        volleyThreads = volleyThreads();
    }

    /** No job downloads on the main thread, and none starts more Volley threads. */
    void checkMainThread() {
        assertEquals(MAIN_POLICY.toString(), StrictMode.getThreadPolicy().toString());
        assertEquals(volleyThreads, volleyThreads());
    }

    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    static HomeActivity startHome() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Pairs the printer and drains what is written to it (the shadow's pipe holds only 1024 bytes). */
    void pairPrinter() throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(device).setName("Receipt Printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(HomeActivity.SPP_UUID);
        final InputStream sink = shadowOf(socket).getOutputStreamSink();
        daemon(() -> {
            for (int b; (b = sink.read()) != -1; ) synchronized (printed) { printed.write(b); }
            return null;
        });
    }

    /** Chooses the paired printer through the Printer button and waits for the device's settings. */
    void choosePrinter(final HomeActivity activity) {
        activity.findViewById(R.id.btnPrinter).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> !new AppPreferences(activity).getoperatorId().isEmpty());
    }

    String printed() {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) n++;
        return n;
    }

    /** Runs the main looper until the condition holds (Volley answers on it). */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    static void daemon(java.util.concurrent.Callable<Void> work) {
        Thread thread = new Thread(() -> {
            try {
                work.call();
            } catch (Exception ignored) {
                // the stream closed at the test's end
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
