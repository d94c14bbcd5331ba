/*
 * Builds a multipart/form-data body for Volley. getBody writes each entry of getParams() as a text
 * part, then each entry of getByteData() as a file part, then the closing boundary. Subclasses
 * supply the parts by overriding those two methods; either may return null to skip its kind. The
 * raw response is passed unparsed to the listener given at construction.
 */
package com.cyrelio.a8yourfavoriterestaurantsmanager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request that posts getParams() as text parts and getByteData() as file parts of a
 * multipart/form-data body, and hands the raw NetworkResponse to its listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Computed once when the class loads, so every request in the process shares it. The same text
     * appears in the Content-Type header and before each part.
     */
    private static final String BOUNDARY = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /** The file parts: field name -> file. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Default: no file parts. Subclasses override this to attach files.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Each text part is the boundary line, the disposition header, a blank line,
                    // then the value. For example, key "a" with value "1" gives --B CRLF,
                    // Content-Disposition: form-data; name="a" CRLF, CRLF, 1 CRLF.
                    write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                            + "\"\r\n\r\n" + param.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> part : data.entrySet()) {
                    write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                            + "\"; filename=\"" + part.getValue().getFileName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    body.write(part.getValue().getContent());
                    // The CRLF after the bytes ends the part before the next boundary line.
                    write(body, "\r\n");
                }
            }
            // The closing delimiter ends with two dashes. It is written even when there are no
            // parts at all.
            write(body, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            // The IOException is rethrown as AuthFailureError, the only checked exception getBody
            // may throw.
            throw new AuthFailureError(e.getMessage());
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Any response reaching this point counts as success; reading the status code and body is
        // left to the listener.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    /** One file part: its file name and its bytes. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }
    }
}
