/*
 * Native ad callbacks; declares nothing beyond the shared base listener methods.
 */
package com.cyrevo.adsdk.listener;

public interface NativeListener extends BaseListener {
}
