/*
 * Classifies Volley errors passed as plain objects. isNetworkProblem matches connection failures,
 * and isServerProblem matches server error responses and authentication failures. Anything else,
 * including null, yields false from both.
 */
package com.ixbevio.app.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;

public class AppError {

    public static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    public static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) ||  (error instanceof AuthFailureError);
    }
    
}
