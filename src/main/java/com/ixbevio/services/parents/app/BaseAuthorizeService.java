package com.ixbevio.services.parents.app;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.services.parents.app.requests.GenericRequest;

import java.util.Map;

/**
 * Offers the same request helpers as BaseService, but every request also carries a bearer token
 * from the session.
 */
public abstract class BaseAuthorizeService extends BaseService {

  /**
   * Default constructor
   * 
   * @param context Application context
   */
  protected BaseAuthorizeService(Context context) {
    super(context);
  }

  /**
   * Make an signed http get request to baseURL + path
   * 
   * @param path Path String
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void signedGet(String path, Class<T> className,
      ServiceCallback<T> callback) {
    // Each shorter overload passes null for what it lacks. A null base makes buildURL use
    // getBaseURL(), a null body sends none, and null params or headers add nothing.
    this.signedGet(path, null, className, callback);
  }

  /**
   * Make an signed http get request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void signedGet(String path, String base, Class<T> className,
      ServiceCallback<T> callback) {
    this.signedGet(path, base, className, null, callback);
  }

  /**
   * Make an signed http get request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param callback Call back method
   */
  protected <T> void signedGet(String path, String base, Class<T> className,
      Object data, ServiceCallback<T> callback) {
    // A body given to a GET is passed to GenericRequest like any other body.
    this.signedGet(path, base, className, data, null, callback);
  }

  /**
   * Make an signed http get request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param callback Call back method
   */
  protected <T> void signedGet(String path, String base, Class<T> className,
      Object data, Map<String, String> params, ServiceCallback<T> callback) {
    this.signedGet(path, base, className, data, params, null, callback);
  }

  /**
   * Make an signed http get request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param body Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param headers Additional headers to add with the request
   * @param callback Call back method
   */
  protected <T> void signedGet(String path, String base, Class<T> className,
      Object body, Map<String, String> params, Map<String, String> headers,
      ServiceCallback<T> callback) {
    // All four signed verbs end in signedRequest, and only the Volley method constant differs.
    this.signedRequest(com.android.volley.Request.Method.GET, path, base,
        className, body, params, headers, callback);
  }

  /**
   * Make an signed http post request to baseURL + path
   * 
   * @param path Path String
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void signedPost(String path, Class<T> className,
      ServiceCallback<T> callback) {
    // Same null-filling chain as signedGet, ending in a POST.
    this.signedPost(path, null, className, callback);
  }

  /**
   * Make an signed http post request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void signedPost(String path, String base, Class<T> className,
      ServiceCallback<T> callback) {
    this.signedPost(path, base, className, null, callback);
  }

  /**
   * Make an signed http post request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param callback Call back method
   */
  protected <T> void signedPost(String path, String base, Class<T> className,
      Object data, ServiceCallback<T> callback) {
    this.signedPost(path, base, className, data, null, callback);
  }

  /**
   * Make an signed http post request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param callback Call back method
   */
  protected <T> void signedPost(String path, String base, Class<T> className,
      Object data, Map<String, String> params, ServiceCallback<T> callback) {
    this.signedPost(path, base, className, data, params, null, callback);
  }

  /**
   * Make an signed http post request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param body Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param headers Additional headers to add with the request
   * @param callback Call back method
   */
  protected <T> void signedPost(String path, String base, Class<T> className,
      Object body, Map<String, String> params, Map<String, String> headers,
      ServiceCallback<T> callback) {
    this.signedRequest(com.android.volley.Request.Method.POST, path, base,
        className, body, params, headers, callback);
  }

  /**
   * Make an signed http put request to baseURL + path
   * 
   * @param path Path String
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void signedPut(String path, Class<T> className,
      ServiceCallback<T> callback) {
    // Same null-filling chain, ending in a PUT.
    this.signedPut(path, null, className, callback);
  }

  /**
   * Make an signed http put request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void signedPut(String path, String base, Class<T> className,
      ServiceCallback<T> callback) {
    this.signedPut(path, base, className, null, callback);
  }

  /**
   * Make an signed http put request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param callback Call back method
   */
  protected <T> void signedPut(String path, String base, Class<T> className,
      Object data, ServiceCallback<T> callback) {
    this.signedPut(path, base, className, data, null, callback);
  }

  /**
   * Make an signed http put request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param callback Call back method
   */
  protected <T> void signedPut(String path, String base, Class<T> className,
      Object data, Map<String, String> params, ServiceCallback<T> callback) {
    this.signedPut(path, base, className, data, params, null, callback);
  }

  /**
   * Make an signed http put request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param body Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param headers Additional headers to add with the request
   * @param callback Call back method
   */
  protected <T> void signedPut(String path, String base, Class<T> className,
      Object body, Map<String, String> params, Map<String, String> headers,
      ServiceCallback<T> callback) {
    this.signedRequest(com.android.volley.Request.Method.PUT, path, base,
        className, body, params, headers, callback);
  }

  /**
   * Make an signed http delete request to baseURL + path
   * 
   * @param path Path String
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void signedDelete(String path, Class<T> className,
      ServiceCallback<T> callback) {
    // Same null-filling chain, ending in a DELETE. A body given here is passed on as for the other
    // methods.
    this.signedDelete(path, null, className, callback);
  }

  /**
   * Make an signed http delete request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void signedDelete(String path, String base, Class<T> className,
      ServiceCallback<T> callback) {
    this.signedDelete(path, base, className, null, callback);
  }

  /**
   * Make an signed http delete request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param callback Call back method
   */
  protected <T> void signedDelete(String path, String base, Class<T> className,
      Object data, ServiceCallback<T> callback) {
    this.signedDelete(path, base, className, data, null, callback);
  }

  /**
   * Make an signed http delete request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param callback Call back method
   */
  protected <T> void signedDelete(String path, String base, Class<T> className,
      Object data, Map<String, String> params, ServiceCallback<T> callback) {
    this.signedDelete(path, base, className, data, params, null, callback);
  }

  /**
   * Make an signed http delete request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param body Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param headers Additional headers to add with the request
   * @param callback Call back method
   */
  protected <T> void signedDelete(String path, String base, Class<T> className,
      Object body, Map<String, String> params, Map<String, String> headers,
      ServiceCallback<T> callback) {
    this.signedRequest(com.android.volley.Request.Method.DELETE, path, base,
        className, body, params, headers, callback);
  }

  /**
   * Make a signed Http request.
   * 
   * @param method Method type (GET, POST, PUT, DELETE)
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param body Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param headers Additional headers to add with the request
   * @param callback Call back method
   */
  protected <T> void signedRequest(int method, String path, String base,
      Class<T> className, Object body, Map<String, String> params,
      Map<String, String> headers, final ServiceCallback<T> callback) {
    // The URL string and the header map are built fresh for each call, so one request's params or
    // headers never carry over to the next.
    String url = this.buildURL(base, path, params);
    // The token is read when the request is built, so a token stored after this call only affects
    // later requests.
    Map<String, String> arguments = this.buildSignedHeaders(headers,
        AppConfig.Api.Header.JSON);

    // The debug log is written before the request is queued, and its copy of the Authorization
    // header is masked.
    if (AppConfig.Debug) {
      this.debugRequest(method, url, className, body, arguments);
    }

    // callback must not be null, because both listeners call it without a check.
    queue.add(new GenericRequest<T>(method, url, className, body, arguments,
        new Response.Listener<T>() {

          @Override
          public void onResponse(T data) {
            // Success is reported with a null error.
            callback.onResponse(null, data);
          }

        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            // Failure is reported with the VolleyError and a null response, so callers should test
            // the error first.
            callback.onResponse(error, null);
          }

        }));
  }

  /**
   * Builds signed Headers
   * 
   * @param headers Map with the arguments to adds to the default user headers
   * @param defaultHeaders Map with the arguments to be used as default headers
   * @return Returns the headers to be used in the request
   */
  protected Map<String, String> buildSignedHeaders(
      Map<String, String> headers, Map<String, String> defaultHeaders) {
    // The token is added after defaults and caller headers are merged, so a caller-supplied
    // Authorization header is always replaced.
    Map<String, String> arguments = this.buildHeaders(headers, defaultHeaders);

    arguments.put("Authorization", "Bearer " +
        AppSession.getString(AppSession.Key.UserToken));

    // This is the fresh map from buildHeaders, so AppConfig.Api.Header.JSON itself is left
    // unchanged.
    return arguments;
  }
}
