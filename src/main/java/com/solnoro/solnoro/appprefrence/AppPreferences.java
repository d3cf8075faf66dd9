package com.solnoro.solnoro.appprefrence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the chosen printer, the device's settings from the web service and
 * the parking id of the row last tapped. A value that was never set reads as "".
 */
public class AppPreferences {
    private static final String PREFS_NAME = "solnoro";
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return preferences.getString(key, "");
    }

    private void set(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getparkingId() { return get("parkingId"); }

    public void setparkingId(String parkingId) { set("parkingId", parkingId); }

    public String getoperatorId() { return get("operatorId"); }

    public void setoperatorId(String operatorId) { set("operatorId", operatorId); }

    public String getdeviceAddress() { return get("deviceAddress"); }

    public void setdeviceAddress(String deviceAddress) { set("deviceAddress", deviceAddress); }

    public String getboom_barrier_url() { return get("boom_barrier_url"); }

    public void setboom_barrier_url(String boom_barrier_url) { set("boom_barrier_url", boom_barrier_url); }

    public String getparkingMode() { return get("parkingMode"); }

    public void setparkingMode(String parkingMode) { set("parkingMode", parkingMode); }
}
