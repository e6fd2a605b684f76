package com.ixbevio.services.parents.app;

/**
 * The <code>ServiceCallback</code> for some service method.
 */
public interface ServiceCallback<T extends Object> {
  /**
   * Invoked when service method is invoked.
   * 
   * @param e Exception when error.
   * @param response Service Response
   */
  public void onResponse(Exception e, T response);
}
