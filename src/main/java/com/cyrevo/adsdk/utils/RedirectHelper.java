/*
 * A singleton starts one new thread per startRedirect call. Each thread opens connections with
 * automatic redirects off and reads the status and the Location header. It resolves the next url
 * against the current one and stops at a store url, a non-3xx answer, MAX_HOPS, the deadline or an
 * error. The outcome is posted to the main looper so the listener may touch views.
 */
package com.cyrevo.adsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyrevo.adsdk.exception.ExceptionHandlerFactory;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Follows a tracking url's HTTP redirects until it reaches a store url.
 */
public class RedirectHelper {
    private static final String TAG = LogUtils.makeLogTag(RedirectHelper.class);
    /** Code for a chain that failed or could not be read. */
    private static final int REDIRECT_FAILED = -1;
    /** Code for a chain that took longer than its time limit. */
    private static final int REDIRECT_TIMEOUT = -2;
    /**
     * Caps the chain at 10 requests; a chain still redirecting after that reports its last 3xx
     * code unless the final Location is a store url.
     */
    private static final int MAX_HOPS = 10;
    /**
     * Applies to both connect and read, and is cut down to whatever time remains before the
     * deadline.
     */
    private static final int DEFAULT_TIMEOUT_MS = 15000;
    /**
     * Holds no state besides itself; all working state lives in each thread.
     */
    private static RedirectHelper sInstance;

    public interface RedirectListener {
        void doCallBack(int redirectCode, String redirectUrl);
    }

    public static synchronized RedirectHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RedirectHelper();
        }
        return sInstance;
    }

    /**
     * Off the main thread, follows url hop by hop. The listener gets, on the main thread, code 0
     * and the first market url reached; otherwise the HTTP status the chain ended on,
     * REDIRECT_FAILED or, when delay > 0 ms passed, REDIRECT_TIMEOUT. A null listener only hits url.
     */
    public void startRedirect(Context context, final String url, final RedirectListener listener, final long delay) {
        new Thread() {
            @Override
            public void run() {
                // A delay of 0 or less means no deadline, and Long.MAX_VALUE keeps the remaining
                // time positive.
                final long deadline = delay > 0 ? System.currentTimeMillis() + delay : Long.MAX_VALUE;
                // If the url is already a store url, no request is made and the code stays
                // REDIRECT_FAILED, but the final check turns it into 0.
                int code = REDIRECT_FAILED;
                String current = url;
                try {
                    for (int hop = 0; hop < MAX_HOPS; hop++) {
                        if (MarketUrlUtils.isMarketUrl(current)) {
                            break;
                        }
                        // Example: with a delay of 5000 and 1200 ms already used, 3800 remains, so
                        // this hop's timeouts are 3800 rather than 15000.
                        long remaining = deadline - System.currentTimeMillis();
                        if (remaining <= 0) {
                            code = REDIRECT_TIMEOUT;
                            break;
                        }
                        // The min keeps the value at most 15000, which fits an int.
                        int timeout = (int) Math.min(remaining, DEFAULT_TIMEOUT_MS);
                        HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
                        connection.setInstanceFollowRedirects(false);
                        connection.setConnectTimeout(timeout);
                        connection.setReadTimeout(timeout);
                        code = connection.getResponseCode();
                        String location = connection.getHeaderField("Location");
                        connection.disconnect();
                        // A null listener stops after the first request, since its only purpose is
                        // to hit the url. A 2xx, 4xx or 5xx answer, or a 3xx without Location,
                        // ends the chain with that code.
                        if (listener == null || code < 300 || code >= 400 || location == null) {
                            break;
                        }
                        // java.net.URL knows no market scheme, so a store link is taken as it is.
                        current = MarketUrlUtils.isMarketUrl(location) ? location
                                : new URL(new URL(current), location).toString();
                    }
                } catch (SocketTimeoutException e) {
                    // A connect or read that times out is reported the same way as the deadline.
                    code = REDIRECT_TIMEOUT;
                } catch (Exception e) {
                    code = REDIRECT_FAILED;
                    ExceptionHandlerFactory.createExceptionHandler().handleException(e, TAG);
                }
                if (listener != null) {
                    // Checked here too, so that the last hop's target counts.
                    final int redirectCode = MarketUrlUtils.isMarketUrl(current) ? 0 : code;
                    final String redirectUrl = current;
                    // The Handler on the main looper delivers the result off this worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.doCallBack(redirectCode, redirectUrl);
                        }
                    });
                }
            }
        }.start();
    }
}
