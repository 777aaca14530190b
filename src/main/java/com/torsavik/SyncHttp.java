/*
 * Runs one blocking HTTP request per instance and reports the result to native code. GET and POST
 * each build a fresh instance and call start. start copies the body and runs run(), which calls
 * doRequest and then follows up to five Location redirects by hand. It then passes the task index,
 * the last status code and the last body to finishedCallback. Each doRequest clears the shared
 * body buffer, so only the final hop's response survives. Progress stage and error text are
 * rewritten after every attempt.
 */
package com.torsavik;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SyncHttp {
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * Initial capacity of the response buffer; the buffer grows past it as needed.
     */
    private static int DEFAULT_POOL_SIZE = 512;

    /**
     * Used only when the caller passes a negative timeout. Zero is kept, and HttpURLConnection
     * treats it as no timeout.
     */
    private static int DEFAULT_TIME_OUT = 10000;

    public final String TAG = "SyncHttp";

    private String _url = "";
    /**
     * Filled from the Location header of a 301, 302 or 303 reply and cleared before each hop;
     * empty means no further request.
     */
    private String _redirect_url = "";

    final private int _redirect_max = 5;

    private String _req_method;
    /**
     * Copy of the POST body; null for GET or when no non-empty body was given.
     */
    ByteArrayOutputStream _req_data;

    private int _task_index;
    private int _timeout;
    private REQ_PROGRESS _progress_last;
    private String _error_last;
    private int _response_code;

    ByteArrayOutputStream _response_body_bytes;

    /**
     * Stages in the order doRequest reaches them, so the last stage recorded shows how far a
     * failed attempt got.
     */
    public enum REQ_PROGRESS {
        _null,
        _parse,
        _open,
        _set,
        _request,
        _read,
        _finish
    };

    public SyncHttp(int taskidx,int timeoutms) {
        _task_index = taskidx;
        _progress_last = REQ_PROGRESS._null;
        _response_body_bytes = new ByteArrayOutputStream(DEFAULT_POOL_SIZE);
        _req_data = null;
        if (timeoutms < 0) {
            _timeout = DEFAULT_TIME_OUT;
        } else {
            _timeout = timeoutms;
        }
    }

    /**
     * rescode is 0 when no response status was obtained; resdata is the body of the final hop,
     * possibly empty.
     */
    public static native void finishedCallback(int taskidx, int rescode,
            byte[] resdata);

    public static void GET(final int taskidx, final String url,
            final int timeout_ms) {
        new SyncHttp(taskidx, timeout_ms).start(url, "GET", null);
    }

    public static void POST(final int taskidx, final String url,
            final byte[] postdata, final int timeout_ms) {
        new SyncHttp(taskidx, timeout_ms).start(url, "POST", postdata);
    }

    private int doRequest(final String url) {
        _progress_last = REQ_PROGRESS._null;

        _response_body_bytes.reset();

        REQ_PROGRESS _progress = REQ_PROGRESS._null;
        // Stays 0 if an exception occurs before getResponseCode returns.
        int rescode = 0;

        String errmsg = new String();
        HttpURLConnection connection = null;
        try{
            String method = getMethod();

            _progress = REQ_PROGRESS._parse;
            URL requrl = new URL(url);

            _progress = REQ_PROGRESS._open;
            // For any other protocol the connection stays null, and the setter call below throws
            // NullPointerException. The generic catch records that exception's text.
            if (requrl.getProtocol().equals("http")) {
                connection =  (HttpURLConnection) requrl.openConnection();
            }
            if (requrl.getProtocol().equals("https")) {
                connection = (HttpsURLConnection) requrl.openConnection();
            }

            _progress = REQ_PROGRESS._set;

            // HttpURLConnection does not follow redirects that switch between http and https, so
            // those come back as 3xx and are chased by run.
            connection.setInstanceFollowRedirects(true);
            connection.setConnectTimeout(_timeout);
            connection.setReadTimeout(_timeout);
            connection.setUseCaches(false);
            connection.setDoInput(true);

            // Only POST writes a body, and Content-Type is set only when there are bytes to send.
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                byte[] post_data = getPostData();
                if (post_data != null && post_data.length > 0) {
                    connection.addRequestProperty("Content-Type",getBodyContentType());
                    DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                    dataOutputStream.write(post_data);
                    dataOutputStream.close();
                }
            }

            _progress = REQ_PROGRESS._request;
            // This call sends the request, including any POST body written above, and blocks until
            // the status line arrives.
            rescode = connection.getResponseCode();

            _progress = REQ_PROGRESS._read;

            // getInputStream throws for error statuses, so the error body is read instead. If that
            // stream is null too, the read below throws and the attempt is recorded as failed.
            InputStream in = null;
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in =  connection.getErrorStream();
            }            

            int nRead;
            byte[] data = new byte[512];

            while ((nRead = in.read(data)) != -1) {
                writeResponseBody(data, nRead);
            }

            // Only these three codes queue a manual hop. The body read above is still kept, but
            // the next hop clears it.
            if (rescode == 301 || rescode == 302 || rescode == 303) {
                _redirect_url = connection.getHeaderField("Location");
            }

            // Reached only when every step succeeded; otherwise the stage where the exception was
            // thrown is recorded.
            _progress = REQ_PROGRESS._finish;

        }catch (MalformedURLException e) {
            errmsg = e.getMessage();
            Log.e(TAG, e.toString());
        }catch (IOException e) {
            errmsg = e.getMessage();
            Log.e(TAG, e.toString());
        }catch (Exception e) {
            // Catches anything else, such as the NullPointerException from an unsupported
            // protocol, and records it without logging.
            errmsg = e.toString();
        }finally{
            // Runs on success and failure alike, so each hop releases its connection before the
            // next begins.
            if (connection != null) {
                connection.disconnect();
            }
        }

        setErrorMsg(errmsg);
        setLastProgress(_progress);

        return rescode;
    }

    private String getMethod() {
        return _req_method;
    }

    private byte[] getPostData() {
        if (_req_data != null) {
            return _req_data.toByteArray();
        }
        return null;
    }

    /**
     * optimes starts at 5 and is decremented before each test. It passes at 4, 3, 2, 1 and 0 and
     * stops at -1, so up to five redirects follow the first request, six requests in all.
     * _response_code ends up holding the last hop's status.
     */
    private void run() {
        int optimes = _redirect_max;
        _response_code = doRequest(_url);

        while (!_redirect_url.isEmpty() && --optimes >= 0) {
            String rurl = _redirect_url;
            // Cleared before the hop so the loop ends unless that hop sets a new Location.
            _redirect_url = "";
            _response_code = doRequest(rurl);
        }
    }

    private void setErrorMsg(String msg) {
        _error_last = msg;
    }

    private void setLastProgress(REQ_PROGRESS progress) {
        _progress_last = progress;
    }

    private void writeResponseBody(byte[] data, int buflen) {
        _response_body_bytes.write(data, 0, buflen);
    }

    /**
     * Logs the body in 512-byte slices. For example, 1200 bytes are logged as 512, 512 and 176.
     * Each slice is decoded separately, so a multi-byte character split across a slice boundary
     * prints garbled.
     */
    public void dumpResponsese() {
        int datalen = getResponseBody().length;
        Log.d(TAG, "datalen=" + datalen);
        int i = 0;
        int readlen = 0;
        while (datalen > 0) {
            if (datalen > 512) {
                readlen = 512;
            } else {
                readlen = datalen;
            }

            Log.d(TAG, new String(getResponseBody(), i, readlen));

            i += 512;
            datalen -= readlen;
        }

    }

    /**
     * Form-encoded type with the charset taken from getParamsEncoding, which a subclass can
     * override.
     */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    protected String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    public byte[] getResponseBody() {
        return _response_body_bytes.toByteArray();
    }

    /**
     * Runs synchronously on the caller's thread, and finishedCallback fires only after all hops
     * end. If copying the body fails, the buffer is reset to empty, and no body is written because
     * getPostData then returns a zero-length array.
     */
    public void start(final String url, final String method, final byte[] postdata) {
        _url = url;
        _req_method = method;
        if (postdata != null && postdata.length > 0) {
            _req_data = new ByteArrayOutputStream(postdata.length);
            try {
                _req_data.write(postdata);
            } catch (IOException e) {
                _req_data.reset();
            }
        }

        run();

        finishedCallback(_task_index, _response_code, getResponseBody());
    }

}
