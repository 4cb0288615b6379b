// Stand-in for the JudoPay SDK's device check (a payment service, not rebuilt here): fills the
// device details that the app's entities.JudoShield reads ("clientDetails") and, when Android
// knows one, the device's last location ("consumerLocation").
package com.judopay.shield;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

public class JudoShield {

    private static final String PREFS = "com.judopay.shield.stand-in";
    private static final String DEVICE_ID_KEY = "device-id";

    public void addRequestShieldData(Context context, JSONObject json) {
        try {
            Locale locale = Locale.getDefault();
            JSONObject client = new JSONObject();
            client.put("OS", "Android OS " + Build.VERSION.RELEASE);
            client.put("culture_locale", locale.toString());
            client.put("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
            client.put("countryCode", locale.getCountry());
            client.put("kDeviceID", installId(context));
            client.put("vDeviceID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("clientDetails", client);

            Location location = lastLocation(context);
            if (location != null) {
                JSONObject where = new JSONObject();
                where.put("latitude", location.getLatitude());
                where.put("longitude", location.getLongitude());
                json.put("consumerLocation", where);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // A random id made once and kept for this install.
    private static String installId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(DEVICE_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID_KEY, id).apply();
        }
        return id;
    }

    private static Location lastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
