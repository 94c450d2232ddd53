/*
 * Sends a URL-encoded form POST off the UI thread and delivers the response text to a Handler.
 * Callers set the parameter list with setParams and optionally a Handler with setResultHandler
 * before executing. doInBackground posts to the first URL argument and falls back to a fixed
 * address on I/O failure, then onPostExecute wraps the resulting string in a Message under the
 * RESPONSE key. The static isNetworkAvailable is a separate connectivity check.
 */
package com.peltenor.ieltspreparation.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostTask extends AsyncTask<String, Void, String> {

    private Handler resultHandler;
    /**
     * Each entry holds a name at index 0 and a value at index 1; it must be set before execute,
     * because postToUrl iterates it directly.
     */
    ArrayList<String[]> params;

    /**
     * The body is written and the writer closed before connect and getInputStream, which send the
     * request and read the reply. An error status of 400 or above makes getInputStream throw
     * IOException, which triggers the fallback in doInBackground.
     */
    private String postToUrl(String myurl) throws IOException {
        InputStream is = null;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Exceeding either limit throws a timeout that is an IOException, so it also leads to
            // the fallback.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            List<NameValuePair> formData = new ArrayList<>();
            for (String[] param : params) {
                formData.add(new BasicNameValuePair(param[0], param[1]));
            }

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(buildQuery(formData));
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            is = conn.getInputStream();
            return readStream(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * URL-encodes each name and value in UTF-8 and joins the pairs with "&"; for example pairs
     * type/_like and id/5 give "type=_like&id=5", and an empty list gives "".
     */
    private String buildQuery(List<NameValuePair> formData) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : formData) {
            if (first) {
                first = false;
            } else
                result.append("&");
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Returns false when there is no active network, when it is not connected, or when any
     * exception occurs.
     */
    public static Boolean isNetworkAvailable(Activity activity) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            return postToUrl(urls[0]);
        } catch (IOException e) {
            try {
                return postToUrl("http://android.devstudio.example/loseweight/android.html");
            } catch (IOException e2) {
                return e2.toString() + "can not connect to server";
            }
        }
    }

    // onPostExecute to get data back to the UI thread
    @Override
    public void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // With no handler set, the result is dropped.
            if (resultHandler != null) {
                Message msg = resultHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("RESPONSE", result);
                msg.setData(bundle);
                resultHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Log.v("syncServer", e.getMessage());
        }
    }

    // Reads an InputStream and converts it to a String.
    public String readStream(InputStream stream) throws IOException {
        BufferedReader buff = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();
        String line;
        // readLine strips line terminators and nothing is added back, so "a\nb" becomes "ab"; the
        // reader uses the platform default charset.
        while((line = buff.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    public void setResultHandler(Handler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void setParams(ArrayList<String[]> params) {
        this.params = params;
    }
}
