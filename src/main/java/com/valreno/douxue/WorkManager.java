package com.valreno.douxue;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the course server for lessons on a worker thread and hands each answer to the listeners on
 * the main thread, since they touch views.
 */
public class WorkManager extends AbstractManager {

    /**
     * The course server; a run or a test points it at its own host and port.
     */
    public static String BASE_URL = "http://localhost:8080/";

    /**
     * Bound to the main looper, so answers reach listeners on the main thread whichever thread
     * made the request.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void getMoocLiveDetails(final String liveId) {
        final String type = "work_type_getmooclivedetails";
        // Each request gets its own thread, since Android forbids network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Encoded so that a liveId holding '&', '=' or spaces stays one parameter
                    // value.
                    final String json = get("getMoocLiveDetails?liveId=" + URLEncoder.encode(liveId, "UTF-8"));
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRequestFinish(type, json);
                        }
                    });
                } catch (IOException e) {
                    // Any IOException, including an HTTP error status that makes getInputStream
                    // throw, reaches listeners as onRequestFail.
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRequestFail(type);
                        }
                    });
                }
            }
        }).start();
    }

    private static String get(String path) throws IOException {
        // BASE_URL is read on every call, so a new value applies from the next request on.
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs even when reading fails.
            connection.disconnect();
        }
    }
}
