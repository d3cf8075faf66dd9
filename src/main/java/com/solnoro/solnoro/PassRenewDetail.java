/*
 * Lists monthly pass renewal records in a RecyclerView and lets a user print a duplicate card for
 * any of them. Each row's Generate button sends that record's id to the web service, which returns
 * the card's texts and a logo address. The logo is downloaded on a worker thread and the card is
 * printed through HomeActivity, which must be the Context behind this adapter. appPreferences is
 * set during binding and is used only by the button's listener.
 */
package com.solnoro.solnoro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassRenewDetail extends RecyclerView.Adapter {
    Context mContext;
    List<ClassListItems> mProducts;
    /**
     * Replaced on each bind. The click handler writes the record's id into the same stored parking
     * id that ParkingAdapter's checkout reads, so pressing Generate overwrites it.
     */
    AppPreferences appPreferences;

    /**
     * Unlike ParkingAdapter, no screen views are passed in, because printing a card changes
     * nothing on screen apart from the progress dialog.
     */
    public PassRenewDetail(Context mContext, List<ClassListItems> mProducts) {
        this.mContext = mContext;
        this.mProducts = mProducts;
    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        // Each row inflates renew_pass_detail with attachToRoot false, leaving RecyclerView to
        // attach it to the parent.
        view = mInflater.inflate(R.layout.renew_pass_detail, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        final ClassListItems currentProduct = mProducts.get(position);
        MyViewHolder myHolder = (MyViewHolder) holder;
        // Values are set raw, without the label prefixes that ParkingAdapter adds.
        myHolder.txtname.setText( currentProduct.getName());
        myHolder.txtcardno.setText(currentProduct.getPassno());
        myHolder.txtMobile.setText(currentProduct.getMobile());
        myHolder.txtVehicleNo.setText(currentProduct.getvehicleNo());
        myHolder.txtVehicleType.setText(currentProduct.getVehicleType());
        myHolder.txtRenewDate.setText(currentProduct.getRenewDate());
        myHolder.txtformDate.setText(currentProduct.getFromDate());
        myHolder.txtToDate.setText(currentProduct.getToDate());
        appPreferences = new AppPreferences(mContext);
        // Only the Generate button reacts to taps; no click listener is set on the row itself.
        myHolder.btnGenerate.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View view) {
                    // The id is stored in preferences and also passed directly to
                    // printDuplicatePassCard. An empty id does nothing and shows no message.
                    appPreferences.setparkingId(currentProduct.getparkingId());
                    if (!appPreferences.getparkingId().equals("")) {
                        printDuplicatePassCard(currentProduct.getparkingId());
                    }
                }
            });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtcardno, txtVehicleNo, txtVehicleType, txtname, txtMobile, txtRenewDate, txtformDate, txtToDate;
        ImageButton btnDelete;
        LinearLayout rootView;
        Button btnGenerate;
        public MyViewHolder(View view) {
            super(view);
            txtcardno = view.findViewById(R.id.txtcardno);
            txtVehicleNo = view.findViewById(R.id.txtVehicleNo);
            txtVehicleType = view.findViewById(R.id.txtVehicleType);
            rootView = view.findViewById(R.id.rootView);
            txtname = view.findViewById(R.id.txtname);
            txtMobile = view.findViewById(R.id.txtMobile);
            txtRenewDate = view.findViewById(R.id.txtRenewDate);
            txtformDate = view.findViewById(R.id.txtformDate);
            txtToDate = view.findViewById(R.id.txtToDate);
            btnGenerate=view.findViewById(R.id.btnGenerate);
        }
    }

    // prints a duplicate monthly pass card for the given id
    public void printDuplicatePassCard(String parkingId) {
        // The progress dialog opened here is closed by the JSON error branch, the network error
        // branch, or the main-thread print step, whichever ends the request.
        final util utility = new util();
        utility.showProgressDialog("Please Wait....", mContext);
        RequestQueue queue = ((HomeActivity) mContext).queue;
        // Only the record id is sent; unlike the checkout and report requests, no operator id or
        // device address goes with it. For id 12 the query ends in
        // DuplicateMonthlyPassCardRenew?id=12.
        String url = mContext.getString(R.string.app_url) + "WebService.asmx/DuplicateMonthlyPassCardRenew?id="+parkingId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a JSON array whose first element is an object
                            // holding txt1, txt2 and logo. A non-array reply, an empty array or a
                            // missing key lands in the JSONException branch and shows "Try Again".
                            JSONArray a = new JSONArray(response);
                            JSONObject obj = new JSONObject(a.get(0).toString());
                            final String txt1 = obj.get("txt1").toString();
                            final String txt2 = obj.get("txt2").toString();
                            final String logo = obj.get("logo").toString();
                            // The logo is downloaded on a worker thread, then the card is printed on
                            // the main thread. A failed download passes a null logo to PrintSlip.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The download blocks only this worker thread. The PrintSlip
                                    // call that follows takes five arguments: an empty third text,
                                    // null as the fourth, and no print count, unlike the
                                    // six-argument call in ParkingAdapter.
                                    final Bitmap myLogo = getBitmapFromURL(logo);
                                    ((HomeActivity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((HomeActivity) mContext).PrintSlip(txt1,txt2,"",null, myLogo);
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
     * Works like ParkingAdapter's download. It returns the decoded logo, or null on any
     * IOException (an invalid URL included) or when BitmapFactory cannot decode the body.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            // lets the download run on the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // The relaxed policy remains on the calling thread, the print's worker thread, after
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
