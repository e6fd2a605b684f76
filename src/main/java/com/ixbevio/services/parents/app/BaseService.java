package com.ixbevio.services.parents.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixbevio.app.utils.AppCache;
import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.models.parents.BaseModel;
import com.ixbevio.services.children.android.location.LocationService;
import com.ixbevio.services.parents.app.requests.GenericRequest;
import com.ixbevio.utils.URLUtils;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * The <code>BaseService</code> abstract class represents the base abstraction for all
 * services.
 */
public abstract class BaseService {
  
  /**
   * Discards every response. super(null, null, false, null) skips the cache read and leaves
   * callback null, so isRequireRequest() returns false.
   */
  public static class NoopRefreshCacheServiceCallback<T> extends RefreshCacheServiceCallback<T>
    implements ServiceCallback<T> {
    
    public NoopRefreshCacheServiceCallback() {
      super(null, null, false, null);
    }
    
    /**
     * This is empty on purpose, so save() is never reached and a null key is never written to
     * AppCache.
     */
    @Override
    public void onResponse(Exception error, T data) {
    }
    
  }
  
  /**
   * Differs from CacheServiceCallback only in save: a new response always overwrites the cached
   * entry.
   */
  public static class RefreshCacheServiceCallback<T> extends CacheServiceCallback<T> {
    
    public RefreshCacheServiceCallback(Object key, Class<T> type,
        long cacheTimeMillis,
        ServiceCallback<T> callback) {
      super(key, type, cacheTimeMillis, callback);
    }
    
    public RefreshCacheServiceCallback(Object key, Class<T> type,
        ServiceCallback<T> callback) {
      super(key, type, callback);
    }
    
    public RefreshCacheServiceCallback(Object key, Class<T> type,
        boolean readFromCache,
        long cacheTimeMillis,
        ServiceCallback<T> callback) {
      super(key, type, readFromCache, cacheTimeMillis, callback);
    }
    
    public RefreshCacheServiceCallback(Object key, Class<T> type,
        boolean readFromCache,
        ServiceCallback<T> callback) {
      super(key, type, readFromCache, callback);
    }

    /*
     * (non-Javadoc)
     * @see com.ixbevio.services.parents.app.BaseService.CacheServiceCallback#save(java.lang.Object)
     */
    @Override
    protected void save(T data) {
      // Writes whether or not an entry exists, so the cache ends up holding the latest saved
      // response.
      AppCache.putString(key, BaseModel.toJson(data), cacheTimeMillis);
    }
  }
  
  /**
   * Wraps a callback with a cache entry under key. It may answer from the cache at construction,
   * and it stores successful responses. Defaults are readFromCache true and a cache time of 60000
   * ms.
   */
  public static class CacheServiceCallback<T> implements ServiceCallback<T> {
    
    public CacheServiceCallback(Object key, Class<T> type,
        long cacheTimeMillis,
        ServiceCallback<T> callback) {
      this(key, type, READ_FROM_CACHE, cacheTimeMillis, callback);      
    }
    
    public CacheServiceCallback(Object key, Class<T> type,
        ServiceCallback<T> callback) {
      this(key, type, AppCache.DEFAULT_CACHE_TIME, callback);
    }
    
    public CacheServiceCallback(Object key, Class<T> type,
        boolean readFromCache,
        long cacheTimeMillis,
        ServiceCallback<T> callback) {
      this.key = key;
      this.type = type;
      this.cacheTimeMillis = cacheTimeMillis;
      this.callback = callback;
      
      // The read runs inside the constructor, before any request is sent, so a cache hit answers
      // the callback at once.
      if (readFromCache) {
        this.readFromCacheIfExists();
      }
    }
    
    public CacheServiceCallback(Object key, Class<T> type,
        boolean readFromCache,
        ServiceCallback<T> callback) {
      this(key, type, readFromCache, AppCache.DEFAULT_CACHE_TIME, callback);
    }

    /*
     * (non-Javadoc)
     * @see com.ixbevio.services.parents.app.ServiceCallback#onResponse(java.lang.Exception, java.lang.Object)
     */
    @Override
    public void onResponse(Exception e, T response) {
      if (e != null) {
        // onResponseError runs first, before saving and before the callback sees the error.
        this.onResponseError(e);
      }
      
      try {
        boolean save;
        // Only a response with no error and a non-null value is saved.
        if (e == null && response != null) {
          if (response.getClass().isArray()) {
            // A zero-length array is not saved, so any earlier cached entry stays in place.
            save = (Array.getLength(response) != 0);
          } else {
            save = true;
          }
          
          if (save) {
            this.save(response);
          }
        }
      } catch (Exception ex) {
        // A failed save is only logged, and the callback below is still called.
        AppLog.e(TAG, "Error on save in cache on service response", ex);
      }
      
      // callback is null after a cache hit. The later network response still goes through save()
      // but is not delivered again.
      if (this.callback != null) {
        this.callback.onResponse(e, response);
      }
    }
    
    /**
     * When error on invoke then this method is called.
     * 
     * @param e Exception
     */
    protected void onResponseError(Exception e) {
      
    }
    
    /**
     * Read from cache.
     */
    protected void readFromCacheIfExists() {
      String json = AppCache.getString(key);
      if (json != null) {
        if (this.callback != null) {
          // type must match what save stored, because fromJson reads back JSON written by toJson.
          T resp = BaseModel.fromJson(json, type);
          this.callback.onResponse(null, resp);
          // Cleared so the caller gets a single answer from this wrapper.
          this.callback = null;
        }
      }
    }
    
    /**
     * Save in cache.
     */
    protected void save(T data) {
      // An existing entry is kept. RefreshCacheServiceCallback overrides this to always write.
      if (!AppCache.has(key)) {
        AppCache.putString(key, BaseModel.toJson(data), cacheTimeMillis);
      }
    }
    
    /**
     * Indicates if the request is required.
     */
    public boolean isRequireRequest() {
      // False once a cached value was delivered or when no callback was given, so a network answer
      // would have no receiver.
      return this.callback != null; 
    }
    
    
    protected static final boolean READ_FROM_CACHE = true;
    /**
     * Logged under the outer class name, not the concrete callback class.
     */
    protected final transient String TAG = BaseService.class.getSimpleName();
    protected Object key;
    protected Class<T> type;
    protected long cacheTimeMillis;
    protected ServiceCallback<T> callback;
  }
  
  /**
   * Default constructor
   * 
   * @param context Application context
   */
  protected BaseService(Context context) {
    // Each service instance creates its own Volley queue. context is kept for addLocationHeaders.
    queue = Volley.newRequestQueue(context);
    this.context = context;
  }

  /**
   * Returns the base API URL. This method can be overridden to customize the API URL.
   * 
   * @return String
   */
  protected String getBaseURL() {
    // Used by buildURL whenever base is null, so an override redirects every request that passes
    // no base. The system property api.url, when set, replaces the environment's URL.
    return System.getProperty("api.url", AppConfig.Env.getAPIBaseURL());
  }

  /**
   * Make an http get request to baseURL + path
   * 
   * @param path Path String
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void get(String path, Class<T> className,
      ServiceCallback<T> callback) {
    // Each shorter overload passes null for what it lacks, as in the signed helpers.
    this.get(path, null, className, callback);
  }

  /**
   * Make an http get request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void get(String path, String base, Class<T> className,
      ServiceCallback<T> callback) {
    this.get(path, base, className, null, callback);
  }

  /**
   * Make an http get request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param callback Call back method
   */
  protected <T> void get(String path, String base, Class<T> className,
      Object data, ServiceCallback<T> callback) {
    this.get(path, base, className, data, null, callback);
  }

  /**
   * Make an http get request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param callback Call back method
   */
  protected <T> void get(String path, String base, Class<T> className,
      Object data, Map<String, String> params, ServiceCallback<T> callback) {
    this.get(path, base, className, data, params, null, callback);
  }

  /**
   * Make an http get request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param body Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param headers Additional headers to add with the request
   * @param callback Call back method
   */
  protected <T> void get(String path, String base, Class<T> className,
      Object body, Map<String, String> params, Map<String, String> headers,
      ServiceCallback<T> callback) {
    // All unsigned verbs end in request, and only the Volley method constant differs.
    this.request(com.android.volley.Request.Method.GET, path, base, className,
        body, params, headers, callback);
  }

  /**
   * Make an http post request to baseURL + path
   * 
   * @param path Path String
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void post(String path, Class<T> className,
      ServiceCallback<T> callback) {
    this.post(path, null, className, callback);
  }

  /**
   * Make an http post request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void post(String path, String base, Class<T> className,
      ServiceCallback<T> callback) {
    this.post(path, base, className, null, callback);
  }

  /**
   * Make an http post request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param callback Call back method
   */
  protected <T> void post(String path, String base, Class<T> className,
      Object data, ServiceCallback<T> callback) {
    this.post(path, base, className, data, null, callback);
  }

  /**
   * Make an http post request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param callback Call back method
   */
  protected <T> void post(String path, String base, Class<T> className,
      Object data, Map<String, String> params, ServiceCallback<T> callback) {
    this.post(path, base, className, data, params, null, callback);
  }

  /**
   * Make an http post request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param body Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param headers Additional headers to add with the request
   * @param callback Call back method
   */
  protected <T> void post(String path, String base, Class<T> className,
      Object body, Map<String, String> params, Map<String, String> headers,
      ServiceCallback<T> callback) {
    this.request(com.android.volley.Request.Method.POST, path, base,
        className, body, params, headers, callback);
  }

  /**
   * Make an http put request to baseURL + path
   * 
   * @param path Path String
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void put(String path, Class<T> className,
      ServiceCallback<T> callback) {
    this.put(path, null, className, callback);
  }

  /**
   * Make an http put request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void put(String path, String base, Class<T> className,
      ServiceCallback<T> callback) {
    this.put(path, base, className, null, callback);
  }

  /**
   * Make an http put request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param callback Call back method
   */
  protected <T> void put(String path, String base, Class<T> className,
      Object data, ServiceCallback<T> callback) {
    this.put(path, base, className, data, null, callback);
  }


  /**
   * Make an http put request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param callback Call back method
   */
  protected <T> void put(String path, String base, Class<T> className,
      Object data, Map<String, String> params, ServiceCallback<T> callback) {
    this.put(path, base, className, data, params, null, callback);
  }

  /**
   * Make an http put request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param body Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param headers Additional headers to add with the request
   * @param callback Call back method
   */
  protected <T> void put(String path, String base, Class<T> className,
      Object body, Map<String, String> params, Map<String, String> headers,
      ServiceCallback<T> callback) {
    this.request(com.android.volley.Request.Method.PUT, path, base, className,
        body, params, headers, callback);
  }

  /**
   * Make an http delete request to baseURL + path
   * 
   * @param path Path String
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void delete(String path, Class<T> className,
      ServiceCallback<T> callback) {
    this.delete(path, null, className, callback);
  }

  /**
   * Make an http delete request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param callback Call back method
   */
  protected <T> void delete(String path, String base, Class<T> className,
      ServiceCallback<T> callback) {
    this.delete(path, base, className, null, callback);
  }

  /**
   * Make an http delete request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param callback Call back method
   */
  protected <T> void delete(String path, String base, Class<T> className,
      Object data, ServiceCallback<T> callback) {
    this.delete(path, base, className, data, null, callback);
  }

  /**
   * Make an http delete request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param data Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param callback Call back method
   */
  protected <T> void delete(String path, String base, Class<T> className,
      Object data, Map<String, String> params, ServiceCallback<T> callback) {
    this.delete(path, base, className, data, params, null, callback);
  }

  /**
   * Make an http delete request to base + path
   * 
   * @param path Path String
   * @param base Base path (host and port)
   * @param className Expected response className
   * @param body Request body (POST or PUT method request only)
   * @param params Additional request parameters
   * @param headers Additional headers to add with the request
   * @param callback Call back method
   */
  protected <T> void delete(String path, String base, Class<T> className,
      Object body, Map<String, String> params, Map<String, String> headers,
      ServiceCallback<T> callback) {
    this.request(com.android.volley.Request.Method.DELETE, path, base,
        className, body, params, headers, callback);
  }

  /**
   * Make an Http request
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
  protected <T> void request(int method, String path, String base,
      Class<T> className, Object body, Map<String, String> params,
      Map<String, String> headers, final ServiceCallback<T> callback) {
    // Only buildHeaders is used here, so no Authorization header is added, unlike in
    // BaseAuthorizeService.signedRequest.
    String url = this.buildURL(base, path, params);
    Map<String, String> arguments = this.buildHeaders(headers,
        AppConfig.Api.Header.JSON);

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
            // Failure is reported with the VolleyError and a null response.
            callback.onResponse(error, null);
          }

        }));
  }

  protected String buildURL(String base, String path, Map<String, String> params) {
    // Base and path are joined with no separator, e.g. base ending in "/v1" plus path "/users"
    // gives "/v1/users". The path must therefore carry its own leading slash.
    String result = base == null ? this.getBaseURL() : base;
    result += path;

    // params are added by URLUtils only after base and path are joined.
    return URLUtils.formatAndAppend(params, result);
  }

  /**
   * Builds Headers
   * 
   * @param headers Map with the arguments to adds to the default user headers
   * @param defaultHeaders Map with the arguments to be used as default headers
   * @return Returns the headers to be used in the request
   */
  protected Map<String, String> buildHeaders(Map<String, String> headers,
      Map<String, String> defaultHeaders) {
    // A new map is built on each call, so the shared default headers are never modified.
    Map<String, String> result = new HashMap<String, String>();

    // defaultHeaders must not be null, because HashMap.putAll throws on null.
    result.putAll(defaultHeaders);

    if (headers != null) {
      // Caller headers are applied last and override defaults with the same name.
      result.putAll(headers);
    }

    return result;
  }

  /**
   * Adds the location headers if available.
   * 
   * @param headers A valid Map<String, String>.
   */
  protected void addLocationHeaders(Map<String, String> headers) {
    // headers must be a mutable map. Nothing is added while the location service is disabled.
    LocationService service = LocationService.getInstance(this.context);
    if (!service.isEnabled()) {
      return;
    }

    // Any exception while reading coordinates is swallowed, and the request then goes without
    // location headers.
    try {
      Double latitude = service.getLatitude();
      Double longitude = service.getLongitude();

      // NaN values are skipped, and both headers are written only when both coordinates are
      // numbers.
      if (!latitude.isNaN() && !longitude.isNaN()) {
        headers.put("X-UMW-DEVICE-LATITUDE", latitude.toString());
        headers.put("X-UMW-DEVICE-LONGITUDE", longitude.toString());
      }
    } catch (Exception e) {}
  }

  /**
   * Debugs the request.
   * 
   * @param method Integer.
   * @param url String.
   * @param className Class<?>.
   * @param body Object.
   * @param headers Map<String, String>.
   */
  protected void debugRequest(int method, String url, Class<?> className, Object body,
      Map<String, String> headers) {
    StringBuilder sb = new StringBuilder("Request: ");
    sb.append("\nURL: ");
    sb.append(url);
    sb.append("\nMETHOD: ");

    // Only the four verbs used by these helpers are named, and any other method prints UNKNOWN.
    if (method == com.android.volley.Request.Method.GET) {
      sb.append("GET");
    } else if (method == com.android.volley.Request.Method.POST) {
      sb.append("POST");
    } else if (method == com.android.volley.Request.Method.PUT) {
      sb.append("PUT");
    } else if (method == com.android.volley.Request.Method.DELETE) {
      sb.append("DELETE");
    } else {
      sb.append("UNKNOWN");
    }

    sb.append("\nCLASS: ");
    // className must not be null here.
    sb.append(className.getSimpleName());
    sb.append("\nHEADERS: ");

    // The bearer token must not end up in the log
    Map<String, String> loggedHeaders = headers == null ? null : new HashMap<String, String>(headers);
    // Masking is done on a copy, so the headers actually sent keep the real token.
    if (loggedHeaders != null && loggedHeaders.containsKey("Authorization")) {
      loggedHeaders.put("Authorization", "***");
    }
    sb.append(AppConstants.GSON.toJson(loggedHeaders));

    if (body != null) {
      sb.append("\nDATA: ");
      sb.append(AppConstants.GSON.toJson(body));
    }

    AppLog.d(TAG, sb.toString());
  }

  /**
   * Named after the concrete subclass, so log lines show which service issued the request.
   */
  protected final transient String TAG = this.getClass().getSimpleName();
  /**
   * One queue per instance, created in the constructor and shared by all of its requests.
   */
  protected RequestQueue queue;
  protected Context context;
}
