/*
 * Fetches a URL with a GET request and returns the body as text decoded with the platform default
 * charset, or null on a non-200 status or any exception; getStringFromUrl reads the body through
 * convertStreamToString.
 */
package com.lansalix.adstatistics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTools {

    public static String getStringFromUrl(String serverUrl) {
        URL url;
        try {
            String rString = null;
            url = new URL(serverUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            int getCode = conn.getResponseCode();
            // Any status other than 200 leaves rString null, so callers see the same null as on
            // failure.
            if (getCode == HttpURLConnection.HTTP_OK) {
                InputStream returnedContent = conn.getInputStream();
                rString = convertStreamToString(returnedContent);
                returnedContent.close();
            }
            conn.disconnect();
            return rString;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads one byte at a time until -1 and leaves closing the stream to the caller.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = is.read();
        while (i != -1) {
            baos.write(i);
            i = is.read();
        }
        return baos.toString();
    }
}
