/*
 * Lets the user pick a date, optional start and end times and a report type, then fetches a brief
 * report from the web service and passes it to the host activity for printing. Tapping a read-only
 * field opens a static nested picker dialog, which writes its result straight into the static text
 * fields. Generate checks the inputs and the device, then calls generateReport, or
 * generateReportOtherCharges for "OTHER CHARGES". Each sends a Volley GET, reads txt1 to txt3 and
 * a logo address, loads the logo on a worker thread and calls HomeActivity.PrintSlip on the UI
 * thread; onAttach must set mContext first.
 */
package com.solnoro.solnoro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solnoro.solnoro.appprefrence.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BreifReportFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BreifReportFragment extends Fragment {

    /**
     * Built in onCreateView from mContext and read for the parking mode, the connected device
     * address and the operator id sent with each request.
     */
    AppPreferences appPreferences;
    private static final String TAG = HomeActivity.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RadioGroup radioGroup;
    private RadioButton radioButton,radioOut;
    Button btnGenerate;
    Context mContext;

    /**
     * Copied from the arguments bundle in onCreate when the fragment came from newInstance;
     * otherwise they stay null.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Static so the static picker dialogs, which hold no reference to this fragment, can write
     * into them; each onCreateView repoints them at the views of the newest layout.
     */
    static TextInputEditText txtDate, txtStartTime, txtEndTime;
    TextInputLayout layoutDate;
    /**
     * Indexed by the zero-based Calendar month, so it needs exactly twelve entries; it is filled
     * in onCreateView, which must run before any date is picked.
     */
    static String[] monthArray = null;
   /**
    * Set to "IN REPORT" in onCreateView, then replaced by the label of the checked radio button;
    * that label is sent as report_type, and "OTHER CHARGES" switches to the other endpoint.
    */
   String report_type =null;
    public BreifReportFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BreifReportFragment.
     */
    public static BreifReportFragment newInstance(String param1, String param2) {
        BreifReportFragment fragment = new BreifReportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The values go into the arguments bundle rather than fields so the platform can restore
        // them when it recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the empty constructor has no arguments bundle, so both params stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_breif_report, container, false);
        monthArray = new String[]{"jan", "feb", "mar", "april", "may", "june", "july", "aug", "sep", "oct", "nov", "dec"};
        // onAttach runs before onCreateView, so mContext already holds the host here.
        appPreferences = new AppPreferences(mContext);
        btnGenerate=view.findViewById(R.id.btnGenerate);
        radioOut=view.findViewById(R.id.radioOut);
        txtDate = view.findViewById(R.id.txtDate);
        txtStartTime=view.findViewById(R.id.txtStartTime);
        txtEndTime=view.findViewById(R.id.txtEndTime);
        radioGroup = view.findViewById(R.id.radioGroup);
        layoutDate = view.findViewById(R.id.layoutDate);
        // In "ENTRY ONLY" mode the out-report option is hidden so it cannot be chosen.
        if(appPreferences.getparkingMode().equals("ENTRY ONLY"))
        {
            radioOut.setVisibility(View.GONE);
        }
        // Default so Generate works before the user touches the radio group.
        report_type="IN REPORT";
        // Each picker field stays enabled but not focusable, so a tap fires its click listener and
        // opens a picker instead of the soft keyboard; only the pickers set the text.
        txtDate.setEnabled(true);
        txtDate.setTextIsSelectable(true);
        txtDate.setFocusable(false);
        txtDate.setFocusableInTouchMode(false);
        txtStartTime.setEnabled(true);
        txtStartTime.setTextIsSelectable(true);
        txtStartTime.setFocusable(false);
        txtStartTime.setFocusableInTouchMode(false);
        txtEndTime.setEnabled(true);
        txtEndTime.setTextIsSelectable(true);
        txtEndTime.setFocusable(false);
        txtEndTime.setFocusableInTouchMode(false);
        txtStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTruitonTimePickerDialog(v);
            }
        });
        txtEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTruitonTimeEndPickerDialog(v);
            }
        });
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTruitonDatePickerDialog(v);
            }
        });
        // The surrounding layout also opens the date picker, so a tap on its edge acts like a tap
        // on the field.
        layoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTruitonDatePickerDialog(v);
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int selectedId = group.getCheckedRadioButtonId();
                // The checked button is looked up in the inflated view and its visible text
                // becomes the report type, so the server receives the label exactly as shown.
                radioButton = view.findViewById(selectedId);
                report_type=radioButton.getText().toString();


            }
        });
        btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: a date is required, then start and end time must be both
                // filled or both empty, and only then is a request sent. For example, start "9:5"
                // with an empty end shows "Select End Time" and sends nothing.
                if(report_type!=null) {

                    String deviceAddress = appPreferences.getdeviceAddress();
                    // A missing or empty stored device address stops the report before any request
                    // is built.
                    if (deviceAddress != null && deviceAddress.length() > 0) {
                        String date = txtDate.getText().toString();
                        String startTime = txtStartTime.getText().toString();
                        String endTime = txtEndTime.getText().toString();
                        if (date.length() == 0) {
                            Toast.makeText(mContext, "Select Date", Toast.LENGTH_SHORT).show();
                        } else if (startTime.length() > 0 && endTime.length() == 0) {
                            Toast.makeText(mContext, "Select End Time", Toast.LENGTH_SHORT).show();
                        } else if (endTime.length() > 0 && startTime.length() == 0) {
                            Toast.makeText(mContext, "Select Start Time", Toast.LENGTH_SHORT).show();
                        }else if(report_type.equals("OTHER CHARGES")) {
                            // The other-charges request gets an empty to_date, so its toDate
                            // parameter goes out empty.
                            generateReportOtherCharges(date, startTime, endTime,"");
                        } else {
                            generateReport(date, startTime, endTime, report_type);
                        }
                    } else {
                        Toast.makeText(mContext, "No Device Connected", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(mContext, "Select report", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for Toasts, preferences and the HomeActivity casts in the request callbacks, which
        // can run after this fragment's views are gone.
        mContext=context;

    }

    // Platforms before API 23 call only this overload.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext=activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * The pickers are androidx DialogFragments while this is a platform Fragment, so they are
     * shown through the host's support fragment manager; the host must be a HomeActivity or the
     * cast throws. The view argument is not used.
     */
    public void showTruitonDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(((HomeActivity) getActivity()).getSupportFragmentManager(), "");
    }
    public void showTruitonTimePickerDialog(View v) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(((HomeActivity) getActivity()).getSupportFragmentManager(), "");
    }
    public void showTruitonTimeEndPickerDialog(View v) {
        DialogFragment newFragment = new TimePickerEndFragment();
        newFragment.show(((HomeActivity) getActivity()).getSupportFragmentManager(), "");
    }
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on today's date.
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        public void onDateSet(DatePicker datePicker, int yy, int mm, int dd) {
            // mm is zero-based, so day 5 with mm 2 writes "5 mar" followed by the year.
            String month= monthArray[mm];
            txtDate.setText( dd + " " + month +" "+ yy);
        }
    }
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            // Opens on the current time, in 12- or 24-hour style as the device is set.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Hour and minute are written without zero padding, so 9 and 5 give "9:5", and this
            // text is sent as start_time unchanged.
            txtStartTime.setText(hourOfDay + ":" + minute);
        }
    }


    public static class TimePickerEndFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Same format as the start time; this text becomes end_time.
            txtEndTime.setText(hourOfDay + ":" + minute);
        }

    }
    // *****************************************GET PARKING REPORT*********************************************************



    public void generateReport(String date, String start_time, String end_time, String report_type) {
        // The dialog is hidden after printing, on a JSON error and on a network error.
        final  util progressUtil = new util();
        progressUtil.showProgressDialog("Loading...", mContext);

        // Requests go through the host activity's shared queue, so mContext must be a
        // HomeActivity.
        RequestQueue queue = ((HomeActivity) mContext).queue;
        // Spaces in the date, times and report type are replaced with %20 before sending, as in
        // "5 mar ..." and "IN REPORT".
        String url = (getString(R.string.app_url) + "WebService.asmx/BreifReport?date=" + date + "&start_time=" + start_time + "&end_time=" + end_time+ "&mac_address=" + appPreferences.getdeviceAddress() + "&operator_id=" + appPreferences.getoperatorId()+ "&report_type=" + report_type).replaceAll(" ","%20");
        // Volley delivers both listeners on the main thread, which is why Toasts are shown
        // directly from them.
        final StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Only the first array element is read; an empty array or a missing
                            // key throws JSONException and lands in the catch.
                            JSONArray jsonarray = new JSONArray(response);
                            JSONObject jsonobject = new JSONObject(jsonarray.get(0).toString());
                            String txt1 = jsonobject.get("txt1").toString();
                            String txt2 = jsonobject.get("txt2").toString();
                            String txt3 = jsonobject.get("txt3").toString();
                            String imageURL=jsonobject.get("logo").toString();
                            // The logo is downloaded on a worker thread. It can be null if the
                            // download fails, and the null bitmap is still passed to PrintSlip on
                            // the main thread, through mContext, the HomeActivity, which stays set
                            // when this fragment is left before the response arrives.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap bitmap = getBitmapFromURL(imageURL);
                                    ((HomeActivity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((HomeActivity) mContext).PrintSlip(txt1,txt2,txt3,null,bitmap);
                                            progressUtil.hideProgressDialog();
                                        }
                                    });
                                }
                            }).start();

                        } catch (JSONException e) {
                            progressUtil.hideProgressDialog();
                            Toast.makeText(mContext, "Try Again", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error only goes to standard output; the user sees a generic retry
                        // Toast.
                        System.out.println(error.toString());
                        progressUtil.hideProgressDialog();
                        Toast.makeText(mContext, "Try Again", Toast.LENGTH_SHORT).show();

                    }
                });
        // add returns at once and the result arrives later through the listeners, so this method
        // ends while the progress dialog is still showing.
        queue.add(getRequest);
    }

    /**
     * Fetches and decodes an image over HTTP and blocks until it finishes, so the reports call it
     * on a worker thread. It returns null on any IOException, and BitmapFactory also returns null
     * for data it cannot decode.
     */
    public static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            // Replaces the calling thread's StrictMode policy with one that permits everything, so
            // the blocking network read is not flagged on whatever thread runs it; the relaxed
            // policy stays on that thread afterwards.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();
            // decodeStream reads the whole body before the stream and connection are closed.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
// *****************************************GET OTHER CHARGES*********************************************************

    public void generateReportOtherCharges(String date, String start_time, String end_time,String to_date) {
        // Mirrors generateReport, but calls ReportOtherCharges, sends toDate in place of
        // report_type and prints with the six-argument PrintSlip.
        final  util progressUtil = new util();
        progressUtil.showProgressDialog("Loading...", mContext);

        RequestQueue queue = ((HomeActivity) mContext).queue;
        // Empty times and an empty to_date are still sent, as "start_time=", "end_time=" and
        // "toDate=" with nothing after the equals sign.
        String url = (getString(R.string.app_url) + "WebService.asmx/ReportOtherCharges?date=" + date + "&start_time=" + start_time + "&end_time=" + end_time+ "&mac_address=" + appPreferences.getdeviceAddress() + "&operator_id=" + appPreferences.getoperatorId()+ "&toDate=" + to_date).replaceAll(" ","%20");
        final StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONArray jsonarray = new JSONArray(response);
                            JSONObject jsonobject = new JSONObject(jsonarray.get(0).toString());
                            String txt1 = jsonobject.get("txt1").toString();
                            String txt2 = jsonobject.get("txt2").toString();
                            String txt3 = jsonobject.get("txt3").toString();
                            String imageURL=jsonobject.get("logo").toString();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap bitmap = getBitmapFromURL(imageURL);
                                    ((HomeActivity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((HomeActivity) mContext).PrintSlip(txt1,txt2,txt3,null,bitmap,1);
                                            progressUtil.hideProgressDialog();
                                        }
                                    });
                                }
                            }).start();

                        } catch (JSONException e) {
                            progressUtil.hideProgressDialog();
                            Toast.makeText(mContext, "Try Again", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error.toString());
                        progressUtil.hideProgressDialog();
                        Toast.makeText(mContext, "Try Again", Toast.LENGTH_SHORT).show();

                    }
                });
        queue.add(getRequest);
    }

}
