/*
 * Sends a device registration to a push backend off the main thread. sendRegistrationToServer
 * starts registerTask. Its doInBackground gathers the stored push token, the device's ANDROID_ID,
 * the OS release, the URL-encoded model and fixed code values, then passes them to post. post
 * form-encodes them and issues one HTTP POST. Nothing is returned to the caller, and failures end
 * in log lines or are dropped.
 */
package com.pritetor.ccplmobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseServerUtilities {
    /**
     * Registers this device's push token with the server.
     */
    public static void sendRegistrationToServer(Context context, String barcode, String password) {
        // Transfer data in background
        new registerTask(context).execute(barcode, password);

    }

    private static class registerTask extends AsyncTask<String, Void, Void> {
        /**
         * The Context is used only to read default SharedPreferences and the content resolver.
         */
        private Context mContext;

        public registerTask(Context pContext) {
            mContext = pContext;
        }

        @Override
        protected Void doInBackground(String... pData) {
            try {
                String barcode = pData[0];
                String password = pData[1];

                String firebaseToken = "";

                // Create post url
                String URL = "https://push-backend.example/v1/register/";

                // Build POST parameters
                Map<String, String> paramsPOST = new HashMap<>();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The token is read from the "Token" key of default preferences; when none is
                // stored, the literal "0" is sent.
                firebaseToken = prefs.getString("Token", "0");
                paramsPOST.put("token", firebaseToken);
                paramsPOST.put("name", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                paramsPOST.put("barcode", "");
                paramsPOST.put("code", "ccplky");
                paramsPOST.put("homelibrary", "ccplky");
                paramsPOST.put("version", Build.VERSION.RELEASE);
                // Only the model is URL-encoded; the other values go into the body as they are.
                String encodedString = URLEncoder.encode(Build.MODEL, "utf-8");
                paramsPOST.put("os", encodedString);

                post(URL, paramsPOST);

            } catch (Exception e) {

            }
            // Any exception from building or sending, including the IllegalArgumentException post
            // throws for a bad URL, is caught above, and the task returns null.
            return null;
        }

        protected void onPostExecute() {

        }

    }


    private static void post(String endpoint, Map<String, String> params) throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        // Body example: token=abc and os=Pixel give token=abc&os=Pixel. The ampersand goes only
        // between pairs, and pair order follows HashMap iteration, not insertion order.
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }

        String body = bodyBuilder.toString();
        Log.v("FirebaseServerUtilities", "Posting to " + url);
        // getBytes() uses the platform default charset, which is UTF-8 on Android. The same array
        // sizes the fixed-length stream, so the declared length matches the bytes written.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            Log.d("Response from Server:", conn.getResponseMessage());
            // handle the response
            int status = conn.getResponseCode();
            // A non-200 status throws here, but the catch below catches it and only logs it, so
            // post does not propagate HTTP failures.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }

        } catch (Exception e) {
            Log.d("Error", e.toString());
        } finally {
            // disconnect runs on both success and failure; conn stays null if openConnection
            // threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
