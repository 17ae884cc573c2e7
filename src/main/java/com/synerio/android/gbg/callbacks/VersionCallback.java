/*
 * Version-check listener; its error event gives the last supported build number and a message.
 */
package com.synerio.android.gbg.callbacks;

public interface VersionCallback extends BaseCallback {
    void onVersionError(int lastSupportedBuild, String message);
    void onVersionChecked();
}
