/*
 * Registers itself with the current Application in the constructor and counts started activities.
 * The Application keeps a reference to this object until removeObserver unregisters it, so that
 * call is needed to stop the callbacks.
 */
package com.dalleria.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the app's activities; when the last started one stops (the app goes to the background)
 * the listener's onStopBackground(true) is called.
 */
public class OPLifeCycle implements Application.ActivityLifecycleCallbacks {
    private final IOPLifeCycleListener listener;
    private Application application;
    private int started = 0;

    public OPLifeCycle(IOPLifeCycleListener listener) {
        this.listener = listener;
        try {
            // ActivityThread.currentApplication is read by reflection, so no Context has to be
            // passed in. If this fails, nothing is registered and the listener is never called.
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            application = null;
        }
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void removeObserver() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            // Clearing the field makes a second call do nothing.
            application = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: A starts (1) and B starts (2); A stops (1), then B stops (0), and the listener
        // fires.
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The started > 0 guard keeps the count from going negative when an activity that started
        // before registration stops.
        if (started > 0 && --started == 0 && listener != null) {
            listener.onStopBackground(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
