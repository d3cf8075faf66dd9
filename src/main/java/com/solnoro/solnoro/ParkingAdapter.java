/*
 * Lists parked vehicles in a RecyclerView and runs the checkout of the row a user taps. Tapping a
 * row saves its parking id in AppPreferences, opens a popup and fills it with the amount and
 * parking time fetched from the web service. The popup's Save and Print buttons call outParking,
 * which reads that same saved id back. outParking posts the checkout, prints the returned slip
 * with a downloaded logo when asked to, opens the boom barrier if one is configured, and then
 * hides the list and clears the caller's search fields. The Context must be a HomeActivity,
 * because it is cast to one for the request queue, main-thread posting, printing and barrier
 * calls.
 */
package com.solnoro.solnoro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.solnoro.solnoro.appprefrence.AppPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkingAdapter  extends RecyclerView.Adapter{
    Context mContext;
    List<ClassListItems> mProducts;
    /**
     * The list view and the two input fields belong to the calling screen. After a successful
     * checkout, outParking hides the list and empties both fields, so the next search starts
     * blank.
     */
    RecyclerView recyclerView ;
    TextInputEditText txtVehicleNo;
    /**
     * Created anew in each onBindViewHolder rather than in the constructor, so outParking depends
     * on at least one row having been bound before it runs.
     */
    AppPreferences appPreferences;
    TextInputEditText txtBarcode;
    /**
     * Keeps the given list object itself, so getItemCount and onBindViewHolder read whatever that
     * list holds at the time they are called.
     */
    public ParkingAdapter(Context mContext, List<ClassListItems> mProducts,RecyclerView recyclerView,TextInputEditText txtVehicleNo,TextInputEditText txtBarcode) {
        this.mContext = mContext;
        this.mProducts = mProducts;
        this.recyclerView=recyclerView;
        this.txtVehicleNo=txtVehicleNo;
        this.txtBarcode=txtBarcode;
    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view ;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row view to the parent itself; the
        // parent is still passed so the row's layout params are resolved against it.
        view   = mInflater.inflate(R.layout.parking, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        // currentProduct is final so the click listener set below keeps the item for this
        // position; the listener is replaced each time the holder is rebound to another item.
        final ClassListItems currentProduct = mProducts.get(position);
        MyViewHolder myHolder = (MyViewHolder)holder;
            myHolder.txtInTime.setText("In:- "+currentProduct.getinTime());
            myHolder.txtBarcode.setText("Barcode:- "+currentProduct.getbarcode());
            myHolder.txtVehicleNo.setText("Vehicle No:- "+currentProduct.getvehicleNo());
            myHolder.txtOutTime.setText("Out:- "+currentProduct.getoutTime());
            myHolder.txtAmount.setText("Amount:- "+currentProduct.getAmount());
            myHolder.txtParkingTime.setText("Parking Time:- "+currentProduct.getParkingTime());
            // The vehicle type is shown bare, while the other fields get a label prefix such as
            // "Amount:- ".
            myHolder.txtVehicleType.setText(currentProduct.getVehicleType());

            appPreferences = new AppPreferences(mContext);
            myHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is written to preferences and read straight back, and outParking
                    // later reads it from there rather than from currentProduct. If the item's id
                    // is empty, no popup opens and the else branch shows a hint instead.
                    appPreferences.setparkingId(currentProduct.getparkingId());
                    if (!appPreferences.getparkingId().equals("")) {
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = inflater.inflate(R.layout.outpopup, null);
                        Button btnSave = popupView.findViewById(R.id.btnSave);
                        Button btnPrint = popupView.findViewById(R.id.btnPrint);
                        Button btnClose = popupView.findViewById(R.id.btnClose);
                        // The last argument makes the popup focusable, so it takes input focus
                        // from the activity while it is shown.
                        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        // setElevation exists only from API 21, so older devices show the popup
                        // without a shadow.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            popupWindow.setElevation(20);
                        }
                        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

                        final TextView amountView = popupView.findViewById(R.id.txtAmount);
                        final TextView parkingTimeView = popupView.findViewById(R.id.txtParkingTime);
                        final util utility = new util();
                        utility.showProgressDialog("Please Wait....", mContext);
                        // The activity's shared Volley queue runs the request off the main thread
                        // and calls both listeners back on the main thread, where they can touch
                        // the views.
                        RequestQueue queue = ((HomeActivity) mContext).queue;
                        // For parking id 57 and operator 3 the query ends in
                        // getParkingOutDetail?parkingId=57&operator_id=3, after the app_url string
                        // resource.
                        String url = mContext.getString(R.string.app_url) + "WebService.asmx/getParkingOutDetail?parkingId=" + appPreferences.getparkingId() + "&operator_id=" + appPreferences.getoperatorId();
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            // The reply must be a JSON array whose first element
                                            // is an object with amount and parkingTime; a
                                            // non-array reply, an empty array or a missing key
                                            // throws JSONException, handled below. For example,
                                            // [{"amount":"40","parkingTime":"1:30"}] shows
                                            // "Amount:- 40" and "Parking Time:- 1:30".
                                            JSONArray a = new JSONArray(response);
                                            JSONObject obj = new JSONObject(a.get(0).toString());
                                            String amount = obj.get("amount").toString();
                                            String parkingTime = obj.get("parkingTime").toString();
                                            amountView.setText("Amount:- " + amount);
                                            parkingTimeView.setText("Parking Time:- " + parkingTime);
                                            utility.hideProgressDialog();
                                        } catch (JSONException e) {
                                            // On a bad reply the popup stays open with its
                                            // layout's own texts; only the progress dialog is
                                            // closed.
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

                        // The buttons are wired at once, before the detail reply returns, so Save
                        // or Print can be pressed while the amount is still loading.
                        btnSave.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                               // "False" checks out without printing. The popup is dismissed
                               // first, so it is gone before outParking shows its progress dialog.
                               outParking("False");
                            }
                        });
                        btnPrint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                                outParking("True");
                            }
                        });
                        btnClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Close sends no request, and the chosen parking id stays stored
                                // in preferences.
                                popupWindow.dismiss();
                            }
                        });
                    } else {
                        Toast.makeText(mContext, "select vehicle", Toast.LENGTH_SHORT).show();
                    }
                }

            });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtBarcode,txtVehicleNo,txtInTime,txtOutTime,txtParkingTime,txtAmount,txtVehicleType;
        public ImageView productImage;
        ImageButton btnDelete;
        LinearLayout rootView;
        public MyViewHolder(View view) {
            super(view);
            txtBarcode =  view.findViewById(R.id.txtBarcode);
            txtVehicleNo =  view.findViewById(R.id.txtVehicleNo);
            txtInTime =  view.findViewById(R.id.txtInTime);
            rootView =view.findViewById(R.id.rootView);
            txtOutTime =view.findViewById(R.id.txtOutTime);
            txtParkingTime =view.findViewById(R.id.txtParkingTime);
            txtAmount =view.findViewById(R.id.txtAmount);
            txtVehicleType =view.findViewById(R.id.txtVehicleType);
        }
    }

    // isOptionalOut "True" also prints the out slip
    public void outParking(String isOptionalOut) {
        // Runs the checkout for the id stored in preferences, not for an item passed in, so it
        // assumes a row click has stored one. The progress dialog shown here is closed in the JSON
        // error branch, in the network error branch, or in the main-thread step after the logo
        // download.
        final util utility = new util();
        utility.showProgressDialog("Please Wait....", mContext);
        RequestQueue queue = ((HomeActivity) mContext).queue;
        // Besides the parking and operator ids, the device address saved in preferences is sent as
        // mac_address.
        String url = mContext.getString(R.string.app_url) + "WebService.asmx/OutParking?parkingId=" + appPreferences.getparkingId() + "&mac_address=" + appPreferences.getdeviceAddress() + "&operator_id=" + appPreferences.getoperatorId();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray a = new JSONArray(response);
                            JSONObject obj = new JSONObject(a.get(0).toString());
                            final String txt1 = obj.get("txt1").toString();
                            final String txt2 = obj.get("txt2").toString();
                            final String logo = obj.get("logo").toString();
                            // printCount is read through toString, so a reply of either "2" or 2
                            // yields the int 2, which is then handed to PrintSlip.
                            final int printCount = Integer.parseInt(obj.get("printCount").toString());
                            // The logo is downloaded on a worker thread, and the rest goes on, on
                            // the main thread, once it is done. A failed download passes a null
                            // logo on to PrintSlip.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The logo is fetched even when isOptionalOut is not "True",
                                    // so a plain Save also waits for this download before the list
                                    // is hidden.
                                    final Bitmap myLogo = getBitmapFromURL(logo);
                                    ((HomeActivity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The test is an exact, case-sensitive match, so any
                                            // other value, such as "False" or "true", skips
                                            // printing.
                                            if (isOptionalOut.equals("True"))
                                            {
                                                ((HomeActivity) mContext).PrintSlip(txt1, txt2,"",null, myLogo,printCount);
                                            }
                                            // The barrier opens after both Save and Print whenever
                                            // a barrier URL is stored; an empty stored URL skips
                                            // it.
                                            if (appPreferences.getboom_barrier_url().length() != 0) {
                                                ((HomeActivity) mContext).Openbarrier(appPreferences.getboom_barrier_url());
                                            }
                                            // Clearing happens only after a parsed reply; on
                                            // either error the list and the fields are left as
                                            // they were.
                                            recyclerView.setVisibility(View.GONE);
                                            txtVehicleNo.setText("");
                                            txtBarcode.setText("");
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
     * Opens an HttpURLConnection to the logo address, decodes the body into a Bitmap and returns
     * it, or returns null when connecting or reading throws an IOException. A string that is not a
     * valid URL raises MalformedURLException, which is itself an IOException, so it also gives
     * null. BitmapFactory.decodeStream returns null for data it cannot decode, and that null
     * reaches PrintSlip as the logo as well.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            // lets the download run on the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            // The relaxed policy remains on this thread, the checkout's worker thread, after the
            // method returns, not just for this download.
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
