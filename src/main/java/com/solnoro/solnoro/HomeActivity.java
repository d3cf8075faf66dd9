/*
 * Runs the parking screen. Button clicks either become web service GETs through ask, whose JSON
 * array answers fill the list or the stored settings, or become ESC/POS bytes written to one
 * Bluetooth socket. Choosing a printer has to come first. It stores the address that
 * connectPrinter and getDeviceSetting read, and getDeviceSetting then stores the operator id that
 * searchParking sends. The socket and the Volley queue live as long as the activity. PrintSlip and
 * Openbarrier are public, so code outside the activity can print and open the barrier through it.
 */
package com.solnoro.solnoro;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputEditText;
import com.solnoro.solnoro.appprefrence.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: searches parked vehicles and passes, shows the reports and prints on the chosen
 * Bluetooth printer.
 */
public class HomeActivity extends AppCompatActivity {
    // the Serial Port Profile, which the receipt printer speaks
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Read and written throughout: the printer address, the operator id sent by searchParking, and
     * the values getDeviceSetting saves.
     */
    AppPreferences appPreferences;
    TextInputEditText txtVehicleNo, txtBarcode;
    RecyclerView recyclerView;
    Button btnPrinter, btnSearch, btnPasses, btnBriefReport, btnPendingReport;
    // kept open once connected: every print goes through it
    BluetoothSocket printerSocket;
    // the one request queue of this screen, its adapters and reports; stopped at destroy
    RequestQueue queue;

    /**
     * The queue is created first because every button handler reaches ask, which adds to it. Each
     * report button swaps a fresh fragment into the container on every click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        queue = Volley.newRequestQueue(this);
        appPreferences = new AppPreferences(this);
        txtVehicleNo = findViewById(R.id.txtVehicleNo);
        txtBarcode = findViewById(R.id.txtBarcode);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        btnPrinter = findViewById(R.id.btnPrinter);
        btnSearch = findViewById(R.id.btnSearch);
        btnPasses = findViewById(R.id.btnPasses);
        btnBriefReport = findViewById(R.id.btnBriefReport);
        btnPendingReport = findViewById(R.id.btnPendingReport);
        btnPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePrinter();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchParking();
            }
        });
        btnPasses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchPasses();
            }
        });
        btnBriefReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReport(BreifReportFragment.newInstance("", ""));
            }
        });
        btnPendingReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReport(PendingReportFragment.newInstance("", ""));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue ends the cache and network dispatcher threads that
        // Volley.newRequestQueue started in onCreate.
        queue.stop();
        super.onDestroy();
    }

    /**
     * replace removes whichever report is already in the container, so only one shows at a time.
     * commit schedules the change on the main thread rather than running it at once.
     */
    void showReport(android.app.Fragment report) {
        getFragmentManager().beginTransaction().replace(R.id.container, report).commit();
    }

    /**
     * Lists the paired Bluetooth devices; the one chosen becomes the printer, and this device's
     * settings are fetched for its address.
     */
    public void choosePrinter() {
        // getDefaultAdapter returns null on a device without Bluetooth; the list then stays empty
        // and the method ends in the toast below.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final List<BluetoothDevice> devices = new ArrayList<>();
        if (adapter != null) {
            devices.addAll(adapter.getBondedDevices());
        }
        if (devices.isEmpty()) {
            Toast.makeText(this, "No paired printer", Toast.LENGTH_SHORT).show();
            return;
        }
        // names and devices share indexes, so the dialog's which picks the matching device.
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle("Printer").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // connectPrinter reuses any open socket, so the old one is closed and cleared
                // first. Without this, the new address would be stored but prints would still go
                // to the previous printer.
                if (printerSocket != null) {
                    try {
                        printerSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    printerSocket = null;
                }
                // Stored before both calls, because connectPrinter and getDeviceSetting read the
                // address back from preferences instead of taking it as an argument.
                appPreferences.setdeviceAddress(devices.get(which).getAddress());
                connectPrinter();
                getDeviceSetting();
            }
        }).show();
    }

    /** Connects to the stored printer unless a socket is open already; false, with a toast, when it can't. */
    boolean connectPrinter() {
        // An open socket counts as connected without any check, so a printer that went away shows
        // up only as a write error in PrintSlip.
        if (printerSocket != null) {
            return true;
        }
        try {
            // An address that was never stored or isn't valid makes getRemoteDevice throw
            // IllegalArgumentException, which is caught together with the connection failures.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(appPreferences.getdeviceAddress());
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // connect blocks until the printer accepts or the attempt fails. The field is set only
            // after success, so a failed attempt leaves printerSocket null and the next call tries
            // again.
            socket.connect();
            printerSocket = socket;
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Toast.makeText(this, "Printer not connected", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /** Stores this device's operator id, parking mode and boom barrier URL. */
    public void getDeviceSetting() {
        ask("getDeviceSetting?mac_address=" + appPreferences.getdeviceAddress(), new Answer() {
            @Override
            public void onAnswer(JSONArray rows) throws JSONException {
                // Only the first row is read. An empty array makes getJSONObject throw
                // JSONException, which ask turns into the Try Again toast.
                JSONObject obj = rows.getJSONObject(0);
                // get followed by toString accepts a number or a string, so operator_id 7 and "7"
                // both store "7".
                appPreferences.setoperatorId(obj.get("operator_id").toString());
                appPreferences.setparkingMode(obj.get("parking_mode").toString());
                appPreferences.setboom_barrier_url(obj.get("boom_barrier_url").toString());
            }
        });
    }

    /** Lists the parked vehicles that match the vehicle no and barcode; a row checks one out. */
    public void searchParking() {
        // The field texts are appended to the query unchanged. The operator id is "" until a
        // printer has been chosen and getDeviceSetting has answered.
        ask("getParkingDetail?vehicleNo=" + txtVehicleNo.getText() + "&barcode=" + txtBarcode.getText() + "&operator_id=" + appPreferences.getoperatorId(), new Answer() {
            @Override
            public void onAnswer(JSONArray rows) throws JSONException {
                // getString throws JSONException when a key is missing, so one incomplete row
                // drops the whole answer and shows Try Again instead of a partial list.
                List<ClassListItems> list = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject obj = rows.getJSONObject(i);
                    list.add(new ClassListItems(obj.getString("vehicleNo"), obj.getString("parkingId"), obj.getString("barcode"),
                            obj.getString("inTime"), obj.getString("outTime"), obj.getString("vehicleType"), obj.getString("amount"),
                            obj.getString("parkingTime"), obj.getString("isOptionalOut")));
                }
                // A new adapter is set for every answer, even one with zero rows, so the previous
                // results are always replaced.
                recyclerView.setAdapter(new ParkingAdapter(HomeActivity.this, list, recyclerView, txtVehicleNo, txtBarcode));
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /** Lists the monthly pass renewals of the vehicle no; Generate on a row prints its duplicate card. */
    public void searchPasses() {
        ask("getPassRenewDetail?vehicleNo=" + txtVehicleNo.getText(), new Answer() {
            @Override
            public void onAnswer(JSONArray rows) throws JSONException {
                List<ClassListItems> list = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject obj = rows.getJSONObject(i);
                    list.add(new ClassListItems(obj.getString("passno"), obj.getString("fromDate"), obj.getString("id"),
                            obj.getString("mobile"), obj.getString("name"), obj.getString("renewDate"), obj.getString("toDate"),
                            obj.getString("vehicleNo"), obj.getString("vehicleType"), obj.getString("img")));
                }
                recyclerView.setAdapter(new PassRenewDetail(HomeActivity.this, list));
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Receives the parsed rows on the main thread, where Volley delivers responses, so it may
     * touch views. Any JSONException it throws is handled by ask.
     */
    interface Answer {
        void onAnswer(JSONArray rows) throws JSONException;
    }

    /** Calls a web service method; an answer that can't be read, or none, shows "Try Again". */
    void ask(String method, final Answer answer) {
        // Each call gets its own util, so overlapping calls each dismiss only their own dialog.
        final util utility = new util();
        utility.showProgressDialog("Please Wait....", this);
        // For example, searchPasses with MH12 requests app_url +
        // "WebService.asmx/getPassRenewDetail?vehicleNo=MH12". app_url must end with a slash for
        // this to form a path.
        String url = getString(R.string.app_url) + "WebService.asmx/" + method;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The whole body must be a JSON array; an object or plain text fails
                            // here. The dialog is hidden only after onAnswer, so it stays up while
                            // the rows are applied.
                            answer.onAnswer(new JSONArray(response));
                            utility.hideProgressDialog();
                        } catch (JSONException e) {
                            utility.hideProgressDialog();
                            Toast.makeText(HomeActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                utility.hideProgressDialog();
                Toast.makeText(HomeActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Prints a single copy through the six-argument form.
     */
    public void PrintSlip(String txt1, String txt2, String txt3, Bitmap image, Bitmap logo) {
        PrintSlip(txt1, txt2, txt3, image, logo, 1);
    }

    /**
     * Prints printCount copies as ESC/POS: the logo, txt1, the image, txt2, txt3 when it isn't
     * empty, then a paper feed. A missing bitmap is left out.
     */
    public void PrintSlip(String txt1, String txt2, String txt3, Bitmap image, Bitmap logo, int printCount) {
        // Connects on demand, so printing works after an earlier failed connect once the printer
        // is reachable. With no connection, nothing is built or sent.
        if (!connectPrinter()) {
            return;
        }
        ByteArrayOutputStream slip = new ByteArrayOutputStream();
        // ESC @ resets the printer to its defaults, so settings left by an earlier job don't carry
        // into this slip.
        slip.write(0x1B);
        slip.write('@');
        if (logo != null) {
            writeRaster(slip, logo);
        }
        writeText(slip, txt1);
        if (image != null) {
            writeRaster(slip, image);
        }
        writeText(slip, txt2);
        if (txt3 != null && txt3.length() > 0) {
            writeText(slip, txt3);
        }
        // ESC d 4 feeds four lines after the last text.
        slip.write(0x1B);
        slip.write('d');
        slip.write(4);
        try {
            OutputStream out = printerSocket.getOutputStream();
            // The slip is built once and its bytes are written printCount times, so every copy is
            // identical. A count of zero or less sends nothing, though flush still runs.
            for (int i = 0; i < printCount; i++) {
                out.write(slip.toByteArray());
            }
            out.flush();
        } catch (IOException e) {
            // The failure is shown in a toast and the socket stays in printerSocket; only choosing
            // a printer again replaces it.
            Toast.makeText(this, "Printer Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    static void writeText(ByteArrayOutputStream slip, String text) {
        // Every text gets a trailing newline, so it prints as its own line. An empty txt2 still
        // prints one blank line, and a null text prints as "null".
        byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
        slip.write(bytes, 0, bytes.length);
    }

    /** GS v 0: the bitmap as a raster image, a bit a dot, set where the pixel is dark. */
    static void writeRaster(ByteArrayOutputStream slip, Bitmap bitmap) {
        // Each row is padded to whole bytes. A 100-pixel-wide bitmap gives (100 + 7) / 8 = 13
        // bytes, which is 104 dots, with the last 4 filled in as white.
        int width = bitmap.getWidth(), height = bitmap.getHeight(), rowBytes = (width + 7) / 8;
        slip.write(0x1D);
        slip.write('v');
        slip.write('0');
        // Mode 0 is normal size. The width in bytes and the height in dots follow, each as low
        // byte then high byte; a height of 300 is written as 44, 1.
        slip.write(0);
        slip.write(rowBytes % 256);
        slip.write(rowBytes / 256);
        slip.write(height % 256);
        slip.write(height / 256);
        for (int y = 0; y < height; y++) {
            for (int b = 0; b < rowBytes; b++) {
                int dots = 0;
                // After the eight shifts, the leftmost pixel of each group sits in the highest
                // bit. A dark pixel followed by seven light ones gives 0x80.
                for (int x = b * 8; x < b * 8 + 8; x++) {
                    int pixel = x < width ? bitmap.getPixel(x, y) : Color.WHITE;
                    // A pixel prints only if it is mostly opaque and its channel sum is under 384.
                    // Grey 127,127,127 (sum 381) prints, grey 128,128,128 (sum 384) does not, and
                    // a transparent pixel of any colour does not.
                    boolean dark = Color.alpha(pixel) > 127 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 384;
                    dots = dots << 1 | (dark ? 1 : 0);
                }
                slip.write(dots);
            }
        }
    }

    /** Opens the boom barrier: a GET to its URL. */
    public void Openbarrier(String url) {
        // The reply body is ignored and only a failure is shown. No progress dialog appears, since
        // this call doesn't go through ask.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                Toast.makeText(HomeActivity.this, "Barrier not opened", Toast.LENGTH_SHORT).show();
            }
        });
        // Shares the activity's queue, so it stops with the activity like the other calls.
        queue.add(stringRequest);
    }
}
