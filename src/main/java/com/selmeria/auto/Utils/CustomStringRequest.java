/*
 * Volley string request that decodes the response body with the charset named in the response
 * headers and builds a cache entry from those headers. It hands the text to the listener given at
 * construction, and Volley sends the params map supplied there as the request parameters.
 */
package com.selmeria.auto.Utils;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CustomStringRequest extends StringRequest {
    private Response.Listener<String> listener;
    private Map<String, String> params;

    public CustomStringRequest(int method, String url, Response.Listener<String> responseListener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, responseListener, errorListener);
        listener = responseListener;
        this.params = params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            byte[] bytes = response.data;
            // parseCharset falls back to a default charset when the headers name none. An
            // unsupported charset name becomes a ParseError for the error listener.
            String body = new String(bytes, HttpHeaderParser.parseCharset(response.headers));
            Log.i("tag", "-------rrrrrrr" + response.data.length);
            return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // Uses the listener stored by this class, which is the one passed to the constructor.
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() {
        // Returned as given, so a null or empty map means no parameters are encoded.
        return params;
    }

}
