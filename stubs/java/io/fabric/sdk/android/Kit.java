/*
 * Plain stand-in of Fabric (io.fabric.sdk.android), which is not rebuilt here.
 * Something that Fabric starts, such as Crashlytics.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
