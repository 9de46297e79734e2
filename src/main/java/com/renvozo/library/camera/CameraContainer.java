/*
 * Holds the host untyped and dispatches on its runtime type. A support Fragment goes through its
 * own methods, and an Activity through its own methods or ActivityCompat. Any other host gets null
 * or no action, except in getContext, which casts it to Context.
 */
package com.renvozo.library.camera;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The camera's host: an Activity or a support Fragment.
 */
public class CameraContainer implements ComponentHost {

    private final Object host;

    public CameraContainer(Object host) {
        this.host = host;
    }

    public Activity getActivity() {
        if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        }
        return host instanceof Activity ? (Activity) host : null;
    }

    public Context getContext() {
        // A host that is neither a Fragment nor a Context throws ClassCastException here.
        return host instanceof Fragment ? ((Fragment) host).getContext() : (Context) host;
    }

    public void requestPermissions(String[] permissions, int requestCode) {
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(permissions, requestCode);
        } else if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, permissions, requestCode);
        }
    }

    @Override
    public View findWidgetById(int id) {
        if (host instanceof Fragment) {
            View view = ((Fragment) host).getView();
            // Null until the fragment's view has been created, so lookups before then find
            // nothing.
            return view == null ? null : view.findViewById(id);
        }
        return host instanceof Activity ? ((Activity) host).findViewById(id) : null;
    }
}
