/*
 * Offers two buttons that print the pending report for the current operator and device, one in
 * detail and one in brief. Each button first checks that a device address is saved in
 * AppPreferences, then requests the report text from the web service. The report logo is
 * downloaded on a worker thread, and the three text parts are printed through
 * HomeActivity.PrintSlip on the main thread. onAttach supplies mContext and onCreateView creates
 * appPreferences, so both report methods need the fragment to be attached and its view to exist.
 * mContext is cast to HomeActivity for the queue, main-thread posting and printing.
 */
package com.solnoro.solnoro;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnoro.solnoro.appprefrence.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PendingReportFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PendingReportFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * newInstance stores its two strings in the arguments Bundle under these keys, and onCreate
     * reads them back under the same keys.
     */
    private static final String ARG_PARAM2 = "param2";
    AppPreferences appPreferences;
    private String mParam1;
    private String mParam2;
    /**
     * btnBreif starts the brief report and btnDetail the detailed one; both run the same
     * device-address check first.
     */
    Button btnDetail,btnBreif;

    /**
     * Set in onAttach. It is the context for dialogs and toasts, and it is cast to HomeActivity
     * for the request queue and printing.
     */
    Context mContext;

    /**
     * The framework calls this no-argument constructor when it recreates the fragment, which is
     * why newInstance passes values through setArguments rather than through constructor
     * parameters.
     */
    public PendingReportFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PendingReportFragment.
     */
    public static PendingReportFragment newInstance(String param1, String param2) {
        PendingReportFragment fragment = new PendingReportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was created directly rather than through
        // newInstance, and the two fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       View view= inflater.inflate(R.layout.fragment_pending_report, container, false);
        btnDetail=view.findViewById(R.id.btnDetail);
        btnBreif=view.findViewById(R.id.btnBreif);
        // Created here, after onAttach has set mContext. The report methods use it, so they can
        // run only once this view exists.
        appPreferences = new AppPreferences(mContext);
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check reads only the stored string, not a live connection, so any saved
                // non-empty address lets the request go out.
                String value = appPreferences.getdeviceAddress();
                if(value!=null&&value.length()>0) {
                    generateReport();
                }
                else
                {
                    Toast.makeText(mContext, "No Device Connected", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnBreif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = appPreferences.getdeviceAddress();
                if(value!=null&&value.length()>0) {
                    generateBriefReport();
                }
                else
                {
                    Toast.makeText(mContext, "No Device Connected", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return  view;
    }
    /**
     * In the framework Fragment, onAttach(Context) also calls onAttach(Activity) when an activity
     * hosts the fragment, and older API levels call only the Activity overload. Either path is
     * enough to set mContext.
     */
    @Override
    public void onAttach(@NonNull  Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    public void generateReport()
    {
        // The dialog opened here is closed by whichever of the JSON error branch, the network
        // error branch or the main-thread print step ends the request.
        final util utility = new util();
        utility.showProgressDialog("Loading...", mContext);
        RequestQueue queue = ((HomeActivity) mContext).queue;
        // The report is scoped by the saved device address and operator id; for operator 3 the
        // query ends in &operator_id=3.
        String url = getString(R.string.app_url) + "WebService.asmx/PendingReport?mac_address=" + appPreferences.getdeviceAddress() + "&operator_id=" + appPreferences.getoperatorId();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects a JSON array whose first object has txt1, txt2, txt3 and
                            // logo. A non-array reply, an empty array or a missing key ends in the
                            // "Try Again" toast.
                            JSONArray a = new JSONArray(response);
                            JSONObject obj = new JSONObject(a.get(0).toString());
                            final String txt1 = obj.get("txt1").toString();
                            final String txt2 = obj.get("txt2").toString();
                            final String txt3 = obj.get("txt3").toString();
                            final String logo = obj.get("logo").toString();
                            // The logo is downloaded on a worker thread, then the report is printed
                            // on the main thread. A failed download passes null as the logo. The
                            // report prints through mContext, the HomeActivity, which stays set
                            // when this fragment is left before the response arrives.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // All three texts go to PrintSlip, with null as the fourth
                                    // argument and no print count.
                                    final Bitmap myLogo = getBitmapFromURL(logo);
                                    ((HomeActivity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((HomeActivity) mContext).PrintSlip(txt1, txt2, txt3,null, myLogo);
                                            utility.hideProgressDialog();
                                        }
                                    });
                                }
                            }).start();
                        } catch (JSONException e) {
                            utility.hideProgressDialog();
                            Toast.makeText(mContext, "Try Again", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                utility.hideProgressDialog();
                Toast.makeText(mContext, "Try Again", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(stringRequest);
    }
    /**
     * Identical to generateReport except for the endpoint name; the reply is parsed and printed
     * the same way.
     */
    public void generateBriefReport()
    {
        final util utility = new util();
        utility.showProgressDialog("Loading...", mContext);
        RequestQueue queue = ((HomeActivity) mContext).queue;
        // Sends the same mac_address and operator_id query as the detailed report.
        String url = getString(R.string.app_url) + "WebService.asmx/PendingReportBreif?mac_address=" + appPreferences.getdeviceAddress() + "&operator_id=" + appPreferences.getoperatorId();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Same reply shape as the detailed report: the first array element
                            // must hold txt1, txt2, txt3 and logo, otherwise the JSONException
                            // branch shows "Try Again".
                            JSONArray a = new JSONArray(response);
                            JSONObject obj = new JSONObject(a.get(0).toString());
                            final String txt1 = obj.get("txt1").toString();
                            final String txt2 = obj.get("txt2").toString();
                            final String txt3 = obj.get("txt3").toString();
                            final String logo = obj.get("logo").toString();
                            // Volley delivers this reply on the main thread, so the blocking logo
                            // download is moved to a new thread, and printing is posted back to
                            // the main thread with runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap myLogo = getBitmapFromURL(logo);
                                    ((HomeActivity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((HomeActivity) mContext).PrintSlip(txt1, txt2, txt3,null, myLogo);
                                            utility.hideProgressDialog();
                                        }
                                    });
                                }
                            }).start();
                        } catch (JSONException e) {
                            utility.hideProgressDialog();
                            Toast.makeText(mContext, "Try Again", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
                utility.hideProgressDialog();
                Toast.makeText(mContext, "Try Again", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Returns the decoded logo, or null on any IOException (an invalid URL included) or when the
     * body is not a decodable image. In this class it is called only from the worker threads of
     * the two report methods.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            // lets the download run on the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // The relaxed policy remains on the calling thread, the reports' worker thread, after
            // this method returns.
            StrictMode.setThreadPolicy(policy);
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
