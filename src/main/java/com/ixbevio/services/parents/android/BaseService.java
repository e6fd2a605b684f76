package com.ixbevio.services.parents.android;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixbevio.app.utils.AppLog;

import java.util.List;

/**
 * The <code>BaseService</code> abstract class represents the base abstraction for all
 * services.
 * 
 * <p>This class provides basic methods to operate a service.</p>
 * 
 * @see android.app.Service
 */
public abstract class BaseService extends Service {
  
  /* (non-Javadoc)
   * @see android.app.Service#onBind(android.content.Intent)
   */
  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not offered, so these services are only started and stopped through start and
    // stop below.
    return null;
  }

  /**
   * Starts a service.
   * 
   * @param context Application context.
   * @param service Service class to start.
   */
  public static <S extends BaseService> void start(Context context, Class<S> service) {
    try {
      // Failures are logged and swallowed, so the caller gets no sign that the service did not
      // start.
      context.startService(new Intent(context, service));
    } catch (Exception e) {
      AppLog.e(BaseService.class.getSimpleName(), "Error on start service " +
          service.getSimpleName(), e);
    }
  }

  /**
   * Stops a service.
   * 
   * @param context Application context.
   * @param service Service class to stop.
   */
  public static <S extends BaseService> void stop(Context context, Class<S> service) {
    try {
      context.stopService(new Intent(context, service));
    } catch (Exception e) {
      // Same for stopping: a failure is only logged.
      AppLog.e(BaseService.class.getSimpleName(), "Error on stop service " +
          service.getSimpleName(), e);
    }
  }

  /**
   * Checks if a service is running.
   * 
   * @param context Application context.
   * @param service Service class to verify.
   * @return true if running and false otherwise.
   */
  public static <S extends BaseService> boolean isRunning(Context context, Class<S> service) {
    try {
      ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      // Integer.MAX_VALUE asks for every running service, so a size cap cannot hide a match.
      List<RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
      
      // The fully qualified name is compared, so a class with the same simple name in another
      // package never matches.
      String serviceName = service.getName();
      if (services != null) {
        for (RunningServiceInfo serviceInfo : services) {
          if ((serviceInfo != null) && (serviceInfo.service != null)) {
            if (serviceName.equals(serviceInfo.service.getClassName())) {
              return true;
            }
          }
        }
      }
    } catch (Exception e) {
      // Any failure here returns false, the same answer as not running.
      AppLog.e(BaseService.class.getSimpleName(), "Error on check if service is " +
          "running", e);
    }
    return false;
  }
  
  /**
   * Named after the concrete subclass, so log lines show which service wrote them.
   */
  protected final transient String TAG = this.getClass().getSimpleName();
}
