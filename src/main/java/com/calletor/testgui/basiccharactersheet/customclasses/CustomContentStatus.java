/*
 * Checks for content updates and downloads them over HTTP, each job on its own background thread.
 * check() runs DownloadHeader, which fetches a JSON array from the URL built for HEADER_NAME. If
 * an entry is valid and newer than the manager's content version, it posts
 * showDownloadContentUpdateDialog with the whole array to the main thread. update(jsonArray) runs
 * DownloadTask: it shows a progress dialog, downloads the text of each qualifying entry, strips
 * byte order marks, hands the text to buildContentUpdateString and then dismisses the dialog. Both
 * tasks apply the same test to each entry: "a" must exceed getContentVersion(), "b" must be zero
 * or more and "c" must be non-empty.
 */
package com.calletor.testgui.basiccharactersheet.customclasses;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomContentStatus {

    /**
     * The id handed to getURL to fetch the header array that lists the available content entries.
     */
    final static String HEADER_NAME = "1YW-HFSnoIxxJlmAyJPgrv1mXxdg3-tlT";
    CustomManager customManager;

    public CustomContentStatus(CustomManager customManager) {
        this.customManager = customManager;
    }

    /**
     * Returns at once; shutdown() still lets the queued header task run to completion, and then
     * the executor's thread ends.
     */
    public void check() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new DownloadHeader(customManager));
        executor.shutdown();
    }

    /**
     * Same pattern as check(): a new single-thread executor per call, so two calls can download in
     * parallel.
     */
    public void update(JSONArray jsonArray) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new DownloadTask(customManager, jsonArray));
        executor.shutdown();
    }

    /**
     * Downloads, in array order, the text of each entry that passes the version test, and passes
     * each result to the manager together with that entry's a and b.
     */
    private static class DownloadTask  implements  Runnable {
        /**
         * Written by the show runnable and read by the dismiss runnable, both on the UI thread;
         * the show is queued first, so it runs before the dismiss.
         */
        private ProgressDialog dialog;
        private CustomManager customManager;
        private JSONArray jsonArray;

        public DownloadTask(CustomManager customManager, JSONArray jsonArray) {
            this.customManager = customManager;
            this.jsonArray = jsonArray;
        }

        @Override
        public void run() {
            // With no list, manager or activity nothing happens, and no dialog is shown.
            if (jsonArray != null && customManager != null && customManager.fragmentActivity != null) {
                // get data

                HTTPDataHandler dataHandler = new HTTPDataHandler();

                // Do UI stuff before download - in a ProgressDialog
                customManager.fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog = ProgressDialog.show(customManager.fragmentActivity, "",
                                "Loading. Please wait...", true);
                    }
                });

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.optJSONObject(i);

                    if (jObj != null) {
                        // optInt yields 0 for a missing "a", so such an entry never beats a
                        // version of 0 or more. "b" defaults to -1 so that a missing "b" fails the
                        // b >= 0 test, and a missing "c" gives an empty id that fails the length
                        // test.
                        int a = jObj.optInt("a");
                        int b = jObj.optInt("b", -1);
                        String id = jObj.optString("c");

                        if (customManager != null && b >= 0 && id.length() > 0) {
                            // Example: with content version 3, an entry with a = 4 is downloaded
                            // and one with a = 3 is skipped.
                            if (a > customManager.getContentVersion()) {
                                String url = getURL(id);
                                String output = null;
                                InputStream inputStream = null;

                                // Any failure here is logged and leaves output null, so this entry
                                // is skipped and the loop goes on to the next one.
                                try {
                                    URL url1 = new URL(url);

                                    URLConnection urlConnection = url1.openConnection();
                                    int contentLength = urlConnection.getContentLength();

                                    inputStream = urlConnection.getInputStream();
                                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                                    StringBuilder stringBuilder = new StringBuilder();

                                    String line;
                                    // readLine drops line endings, so "\n" is put back between
                                    // lines but not after the last; for example, lines x and y
                                    // give "x\ny".
                                    while ((line = bufferedReader.readLine()) != null) {
                                        if (stringBuilder.length() > 0)
                                            stringBuilder.append('\n');
                                        stringBuilder.append(line);
                                    }

                                    output = stringBuilder.toString();
                                }
                                catch(Exception e) {
                                    Log.e("Error: " , e.getMessage());
                                }
                                finally {
                                    // Closing the underlying stream runs even after a failure, and
                                    // an error from close is ignored.
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                }

                                if (output != null) {
                                    // remove byte order mark
                                    output = output.replace(String.valueOf('\uFEFF'), "");

                                    // Called once per downloaded entry, in array order, while the
                                    // progress dialog is still showing.
                                    customManager.buildContentUpdateString(a, b, output);
                                }
                            }
                        }
                    }
                }

                // dismiss on the UI thread, after the dialog has been shown
                customManager.fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Fetches the header array and, at most once per run, asks the manager on the main thread to
     * offer the update.
     */
    private static class DownloadHeader  implements  Runnable {
        private CustomManager customManager;

        public DownloadHeader(CustomManager customManager) {
            this.customManager = customManager;
        }

        @Override
        public void run() {
            // get data

            HTTPDataHandler dataHandler = new HTTPDataHandler();

            String url = CustomContentStatus.getURL(HEADER_NAME);

            // A null result skips everything below, so no dialog is shown.
            String headerString = dataHandler.GetHTTPData(url);

            if (headerString != null) {
                try {
                    // A body that is not a JSON array throws here and is caught below, so the run
                    // ends silently.
                    final JSONArray jsonArray = new JSONArray(headerString);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObj = jsonArray.optJSONObject(i);

                        if (jObj != null) {
                            int a = jObj.optInt("a");
                            int b = jObj.optInt("b", -1);
                            String id = jObj.optString("c");

                            // The same entry test as in DownloadTask, so the dialog appears only
                            // if the download would find something to fetch.
                            if (customManager != null && b >= 0 && id.length() > 0) {
                                if (a > customManager.getContentVersion()) {
                                    // Posts once, at the first qualifying entry, with the whole
                                    // array. The download re-filters the entries itself.
                                    new Handler(Looper.getMainLooper())
                                            .post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    customManager.showDownloadContentUpdateDialog(jsonArray);
                                                }
                                            });
                                    break;
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                    Log.i("","");
                }
            }
        }
    }


    /**
     * Builds a Google Drive direct-download URL; id is appended without encoding. The system
     * property contentUpdateURL, when set, replaces the Drive address (a stand-in on this machine).
     */
    public static String getURL(String id) {
        // The property is read on each call, so a change takes effect on the next URL built.
        String url =  System.getProperty("contentUpdateURL", "https://drive.google.com/uc?export=download&id=") + id;
        return url;
    }

    public static String processContent(int contentVersion, String jsonString) {
        String result = "";

        switch (contentVersion) {
            case 0:
                break;

            default:
                break;
        }

        return result;
    }
}
