package com.solnoro.solnoro;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.solnoro.solnoro.appprefrence.AppPreferences;

/**
 * The launcher: searches parked vehicles and passes, shows the reports and prints on the chosen
 * Bluetooth printer.
 */
public class HomeActivity extends AppCompatActivity {
    AppPreferences appPreferences;
    TextInputEditText txtVehicleNo, txtBarcode;
    RecyclerView recyclerView;
    Button btnPrinter, btnSearch, btnPasses, btnBriefReport, btnPendingReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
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
    }

    public void PrintSlip(String txt1, String txt2, String txt3, Bitmap image, Bitmap logo) {
        PrintSlip(txt1, txt2, txt3, image, logo, 1);
    }

    public void PrintSlip(String txt1, String txt2, String txt3, Bitmap image, Bitmap logo, int printCount) {
    }

    public void Openbarrier(String url) {
    }
}
