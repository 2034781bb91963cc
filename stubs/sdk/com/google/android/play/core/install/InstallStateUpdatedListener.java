// Stand-in for Play Core's InstallStateUpdatedListener (com.google.android.play:core, not served here).
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
