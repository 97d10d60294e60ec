/*
 * Sends one request to a fixed beacon URL with the impression id as a query parameter, off the
 * main thread, and only logs the response body. The caller gets nothing back: postBeacon yields
 * null on every path, including the early return when the owner's state is Cancelling. URL and I/O
 * errors are logged and swallowed, and a connection that was opened is always disconnected.
 */
package jp.ad.overlay;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

/**
 * Beacon request carrying the impression id
 * 
 */
final class BeaconPostTask extends AsyncTask<String, Integer, String> {

    // ===========================================================
    // Fields
    // ===========================================================
    private AdLoader owner;

    // ===========================================================
    // Constructors
    // ===========================================================
    private BeaconPostTask(AdLoader owner){
        super();
        this.owner = owner;
    }

    // Accessible overload of the private constructor
    BeaconPostTask(AdLoader owner, byte marker) {
        this(owner);
    }

    // ===========================================================
    // Implementation Methods
    // ===========================================================
    private String postBeacon(String... strings) {
        HttpURLConnection urlConnection = null;
        // Only the first argument is read; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException before the status check.
        String impid = strings[0];

        // Beacon URL
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.authority("d.tracker-net.example");
        builder.path("/imp/beacon.gif");

        // Status Check
        if (owner.status.getState() == AdStatus.Cancelling){
            return null;
        }

        // Allow network access on this thread
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // A null impid yields the bare beacon URL with no query string.
        if (impid != null){
            builder.appendQueryParameter("impid", impid);
        }
        String url = builder.build().toString();

        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // getInputStream is what performs the request; an HTTP error status throws an
            // IOException here and lands in the IOException catch.
            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
            Log.i(owner.tag, "postWithIMPIDString : POST URL =" + url);
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token. An empty body has no token and is logged as "".
            Scanner body = new Scanner(in).useDelimiter("\\A");
            Log.i(owner.tag, "postWithIMPIDString : POST RESPONSE =" + (body.hasNext() ? body.next() : ""));
        } catch (MalformedURLException e) {
            Log.e(owner.tag, "postWithIMPIDString : MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(owner.tag, "postWithIMPIDString : IOException");
            e.printStackTrace();
        } finally {
            Log.d(owner.tag, "postWithIMPIDString : urlConnection disconnect");
            if (urlConnection != null) {
                // Null only when the URL constructor or openConnection threw before the
                // assignment.
                urlConnection.disconnect();
            }
        }

        return null;

    }

    @Override
    protected String doInBackground(String... strings) {
        return postBeacon(strings);

    }

}
