package ctutilities;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.util.Map;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * Keeps the library's configuration files: a copy downloaded into app storage wins over the copy
 * bundled in assets/.
 */
public class CTConfigurationManager {
    /**
     * There is one queue for the whole process; queueContext records the application context it
     * was made with.
     */
    private static RequestQueue requestQueue;
    private static Context queueContext;

    private final Context context;

    public CTConfigurationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One Volley queue per application context, shared by the app's service classes. */
    private static synchronized RequestQueue requestQueue(Context context) {
        // A new application context stops the old queue, and requests still waiting on it are not
        // delivered.
        if (requestQueue == null || queueContext != context.getApplicationContext()) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            queueContext = context.getApplicationContext();
            requestQueue = Volley.newRequestQueue(queueContext);
        }
        return requestQueue;
    }

    /** Where the library's API of this version answers for the library with this code. */
    public static String apiBaseUrl(String version, String libraryCode) {
        // The base ends with a slash, so callers append endpoint names such as "events" directly.
        // version and libraryCode are inserted as given.
        return "https://webservices.provider.example/api/" + version + "/" + libraryCode + "/";
    }

    /** What a service call hands back: the body of a 2xx answer, or why there is none. */
    public interface CTServiceListener {
        void onResponse(String body) throws JSONException;

        void onFailure(String message, int statusCode);
    }

    /**
     * Calls a web service on the shared queue: a GET when params is null, else a form POST.
     * A body that the listener cannot read counts as a failure with status 0, and so does a
     * server that cannot be reached.
     */
    public static void callService(Context context, String url, final Map<String, String> params, final CTServiceListener listener) {
        // With params, the request is a POST whose form body Volley builds from getParams; a GET
        // sends no body.
        StringRequest request = new StringRequest(params == null ? Request.Method.GET : Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    listener.onResponse(response);
                } catch (JSONException e) {
                    // Only JSONException is turned into a failure here. Status 0 is also used for
                    // an unreachable server, so it cannot tell the two apart.
                    listener.onFailure("The server's answer could not be read.", 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A missing network response means no HTTP answer came at all, as with a timeout
                // or no connection.
                if (error.networkResponse != null) {
                    listener.onFailure("The server answered with an error.", error.networkResponse.statusCode);
                } else {
                    listener.onFailure("Unable to reach the server.", 0);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Without the cache, each call reaches the server, so an answer is never an earlier stored
        // one.
        request.setShouldCache(false);
        requestQueue(context).add(request);
    }

    /** Fetches baseUrl + fileName in the background and keeps it only when it parses as JSON. */
    public void downloadConfigurationFromUrl(final String fileName, String baseUrl) {
        callService(context, baseUrl + fileName, null, new CTServiceListener() {
            @Override
            public void onResponse(String body) throws JSONException {
                // The body is parsed only as a check. One that is not a JSON object throws here,
                // so the earlier kept copy stays and the failure is logged.
                new JSONObject(body);
                // MODE_PRIVATE replaces any earlier copy of the file.
                try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                    out.write(body.getBytes("UTF-8"));
                } catch (java.io.IOException e) {
                    Log.e("CTConfigurationManager", "Not kept: " + fileName + " " + e);
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                Log.e("CTConfigurationManager", "Not kept: " + fileName + " " + message + " " + statusCode);
            }
        });
    }

    /** The kept copy, else the bundled one, else null. */
    public JSONObject JSONConfigurationFileAsObject(String fileName) {
        try {
            // A missing or unreadable kept copy falls back to the asset.
            return new JSONObject(read(context.openFileInput(fileName)));
        } catch (Exception e) {
            try {
                return new JSONObject(read(context.getAssets().open(fileName)));
            } catch (Exception ex) {
                Log.e("CTConfigurationManager", "No configuration: " + fileName);
                return null;
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decodes as UTF-8, the encoding that downloadConfigurationFromUrl writes.
            return out.toString("UTF-8");
        }
    }
}
