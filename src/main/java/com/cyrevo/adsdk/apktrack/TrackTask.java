/*
 * Opens one connection to the url on a background thread and reads only the status code, which
 * becomes the task's result. Any failure goes to the SDK's exception handler and yields null.
 */
package com.cyrevo.adsdk.apktrack;

import android.content.Context;
import android.os.AsyncTask;

import com.cyrevo.adsdk.exception.ExceptionHandlerFactory;
import com.cyrevo.adsdk.utils.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Registers an apk ad's click by requesting its click url once, in the background.
 */
public class TrackTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = LogUtils.makeLogTag(TrackTask.class);
    private final String url;

    /**
     * The context is not kept; only the url is stored.
     */
    public TrackTask(Context context, String url) {
        this.url = url;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            // The connection is closed once the code is read, and the body is never fetched.
            connection.disconnect();
            return code;
        } catch (Exception e) {
            ExceptionHandlerFactory.createExceptionHandler().handleException(e, TAG);
            return null;
        }
    }
}
