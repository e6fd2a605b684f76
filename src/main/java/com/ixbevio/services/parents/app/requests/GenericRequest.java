/*
 * Builds Volley JSON requests whose body is the Gson form of any object and whose reply Gson maps
 * to a given class. The public constructor turns the params object into a JSON string with
 * getBody, then hands it to the private constructor, which passes it to JsonRequest and sets the
 * retry policy before the request can be queued. When a reply arrives, parseNetworkResponse
 * decodes the bytes into classType, and getHeaders sends the caller's map when one was given.
 */
package com.ixbevio.services.parents.app.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonSyntaxException;
import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.app.utils.AppConstants;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public class GenericRequest<T> extends JsonRequest<T> {
    
    
    // Variables (static)
    
    private static final int TIMEOUT_FOR_SOCKET_IN_MILLISECONDS = AppConfig.Api.Timeout; // 2 minutes
    /**
     * With one retry, a request is sent at most twice before the error listener is called.
     */
    private static final int MAX_NUMBER_RETRIES = 1;
    private static final float DEFAULT_MULTIPLIER = 1.0f;
    
    
    // Variables
    
    private Class<T> classType;
    private Map<String, String> headers;
    
    private boolean muteRequest = false;
    
    
    // Constructors
    
    private GenericRequest(int method, String url, Class<T> classType, String params, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
        this.classType = classType;
        this.headers = headers;
        
        configureRequest();
    }
    
    public GenericRequest(int method, String url, Class<T> classType, Object paramsObject, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // getBody is static, so it can run before the delegated constructor call.
        this(method, url, classType, getBody(paramsObject), headers, listener, errorListener);
    }
    
    
    // Methods
    
    // To complete the super method
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // A muted request skips parsing: a status from 200 to 299 gives a success whose result is
        // null, and any other status gives no response object.
        if (muteRequest) {
            if (response.statusCode >= 200 && response.statusCode <= 299) {
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
            
            return null;
        }
        
        try {
            // Decodes with the charset named in the response headers, UTF-8 (JSON's) when none is
            // named. An unknown charset or malformed JSON becomes a ParseError instead of an exception.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            
            // Gson returns null for an empty body, so an empty 2xx reply reaches the listener as a
            // success with a null result.
            return Response.success(AppConstants.GSON.fromJson(json, classType), HttpHeaderParser.parseCacheHeaders(response));
            
        }
        catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
        catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
    
    // To complete the super method
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers; the JSON content type comes from
        // JsonRequest's body content type, not from this map.
        return headers != null ? headers : super.getHeaders();
    }
    
    
    // Methods (static)
    
    public static String getBody(Object paramsObject) {
        // A null params object becomes an empty map, so the body sent is "{}" rather than "null".
        Object object = paramsObject != null ? paramsObject : Collections.EMPTY_MAP;
        return AppConstants.GSON.toJson(object);
    }
    
    
    // Methods (private)
    
    private void configureRequest() {
        // Runs from the constructor, so every instance carries this timeout and retry count.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(TIMEOUT_FOR_SOCKET_IN_MILLISECONDS, MAX_NUMBER_RETRIES, DEFAULT_MULTIPLIER);
        setRetryPolicy(retryPolicy);
    }
    
}
