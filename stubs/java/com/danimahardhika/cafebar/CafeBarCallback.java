/*
 * Working replacement of the CafeBar library (com.danimahardhika.cafebar), written from the app's calls.
 * Called back when a button of the bar is clicked; the bar then dismisses itself.
 */
package com.danimahardhika.cafebar;

public interface CafeBarCallback {

    void onClick(CafeBar cafeBar);
}
