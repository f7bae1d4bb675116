/*
 * Stand-in for Volley's RequestQueue (com.android.volley), written for this project: sends each added
 * request on a small pool of background threads with HttpURLConnection and hands the results to the
 * request on the main looper. Redirects are followed only when the request's isFollowRedirects()
 * says so; a 3xx that comes back goes to onRedirectUrl() before the listener, and the Set-Cookie
 * values of every response go to onReceiveCookies(). Nothing is cached.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * リクエストをバックグラウンドで送信し、結果をメインスレッドでリクエストに渡すキュー。
 */
public class RequestQueue {

    private static final int THREAD_POOL_SIZE = 4;

    private ExecutorService mExecutor;
    private final List<Request<?>> mPending = new ArrayList<Request<?>>();

    /**
     * 送信用のスレッドを用意し、start()前に追加されたリクエストを送信する。
     */
    public synchronized void start() {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(THREAD_POOL_SIZE, new ThreadFactory() {
                private int mCount = 0;

                @Override
                public synchronized Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "Volley-" + (++mCount));
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        for (Request<?> request : mPending) {
            submit(request);
        }
        mPending.clear();
    }

    /**
     * リクエストを送信待ちに加える。
     */
    public synchronized <T> Request<T> add(Request<T> request) {
        if (mExecutor == null) {
            mPending.add(request);
        } else {
            submit(request);
        }
        return request;
    }

    private <T> void submit(final Request<T> request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                process(request);
            }
        });
    }

    /**
     * ワーカースレッドで送信と解析を行い、結果をメインスレッドに渡す。
     */
    private <T> void process(final Request<T> request) {
        if (request.isCanceled()) {
            return;
        }
        NetworkResponse response = null;
        Response<T> result;
        // Only AuthFailureError and IOException are caught here; Volley's dispatcher also wraps
        // any other exception from sending or parsing in a VolleyError and delivers it.
        try {
            response = performRequestWithRetry(request);
            // Only a status of 400 or more becomes an error here, as a plain VolleyError; Volley
            // treats most statuses outside 200 to 299 as errors and uses subclasses such as
            // ServerError.
            if (response.statusCode >= 400) {
                result = Response.error(new VolleyError(response));
            } else {
                result = request.parseNetworkResponse(response);
            }
        } catch (AuthFailureError e) {
            result = Response.error(e);
        } catch (IOException e) {
            // A timeout that is not retried ends here as a plain VolleyError, where Volley gives a
            // TimeoutError.
            result = Response.error(new VolleyError(e));
        }

        final NetworkResponse networkResponse = response;
        final Response<T> parsed = result;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(request, networkResponse, parsed);
            }
        });
    }

    /**
     * メインスレッドで、Cookie、リダイレクト、結果の順にリクエストへ渡す。キャンセル済みなら何もしない。
     */
    private <T> void deliver(Request<T> request, NetworkResponse response, Response<T> result) {
        if (request.isCanceled()) {
            return;
        }
        if (response != null) {
            List<String> cookies = new ArrayList<String>();
            for (Header header : response.allHeaders) {
                if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                    cookies.add(header.getValue());
                }
            }
            if (!cookies.isEmpty()) {
                request.onReceiveCookies(cookies);
            }
            if (response.statusCode >= 300 && response.statusCode < 400) {
                request.onRedirectUrl(response.headers.get("Location"), response.statusCode, response.allHeaders);
            }
            // onReceiveCookies/onRedirectUrl may have cancelled the request.
            if (request.isCanceled()) {
                return;
            }
        }
        if (result.isSuccess()) {
            request.deliverResponse(result.result);
        } else {
            request.deliverError(result.error);
        }
    }

    /**
     * タイムアウトした場合、リトライポリシーが許す限り送り直す。
     */
    private NetworkResponse performRequestWithRetry(Request<?> request) throws IOException, AuthFailureError {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        while (true) {
            try {
                return performRequest(request, policy.getCurrentTimeout());
            } catch (SocketTimeoutException e) {
                // Only a SocketTimeoutException is retried here; Volley also retries a 401 or 403
                // response through the retry policy.
                if (!policy.retry()) {
                    throw e;
                }
            }
        }
    }

    /**
     * HttpURLConnectionで1回送信し、レスポンスを読み取る。
     */
    private NetworkResponse performRequest(Request<?> request, int timeoutMs) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(request.isFollowRedirects());
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // Any method other than POST and HEAD is sent here as GET with no body; Volley's
            // HurlStack also sends PUT, DELETE and PATCH and throws for an unknown method.
            switch (request.getMethod()) {
                case Request.Method.POST:
                    connection.setRequestMethod("POST");
                    byte[] body = request.getBody();
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", request.getBodyContentType());
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(body);
                        } finally {
                            out.close();
                        }
                    }
                    break;
                case Request.Method.HEAD:
                    connection.setRequestMethod("HEAD");
                    break;
                default:
                    connection.setRequestMethod("GET");
                    break;
            }

            int statusCode = connection.getResponseCode();

            // Index 0 is the status line (no name); the rest are the header lines in order.
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            List<Header> allHeaders = new ArrayList<Header>();
            for (int i = 0; ; i++) {
                String value = connection.getHeaderField(i);
                if (value == null) {
                    break;
                }
                String name = connection.getHeaderFieldKey(i);
                if (name != null) {
                    headers.put(name, value);
                    allHeaders.add(new Header(name, value));
                }
            }

            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = readFully(in);
            return new NetworkResponse(statusCode, data, headers, allHeaders);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readFully(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
