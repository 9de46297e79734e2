/*
 * attachFragment must run before getContext, getWindowManager or getAssetManager, which read the
 * fragment's activity; the lifecycle callbacks reach the graphics only once initializeForView has
 * built it and set the Glx globals.
 */
package com.renvozo.mtmvcore.backend.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.renvozo.flymedia.glx.ApplicationListener;
import com.renvozo.flymedia.glx.Glx;
import com.renvozo.mtmvcore.backend.android.surfaceview.ResolutionStrategy;

import java.util.ArrayList;

/**
 * Stand-in for the GL backend's fragment application: builds the GL view for a listener, makes it
 * the Glx application, and drives the graphics from the fragment's lifecycle. There is no EGL
 * under this host, so the ES 2.0 probe answers yes and GLSurfaceView20 calls the renderer on the
 * main looper.
 */
public class AndroidFragmentApplication<T extends Fragment & ApplicationLifecycleAdapter>
        implements AndroidApplicationBase, AndroidFragmentLifecycleListener {
    protected AndroidGraphics graphics;
    private T fragment;
    private ApplicationListener listener;
    private final ArrayList<Runnable> runnables = new ArrayList<>();
    private final ArrayList<Runnable> executedRunnables = new ArrayList<>();

    public void attachFragment(T fragment) {
        this.fragment = fragment;
        fragment.setLifecycleListener(this);
    }

    public void detachFragment() {
        if (fragment != null) {
            fragment.setLifecycleListener(null);
            fragment = null;
        }
    }

    public AssetManager getAssetManager() {
        return getContext().getAssets();
    }

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        graphics = new AndroidGraphics(this, config, new ResolutionStrategy() {
            @Override
            public MeasuredDimension calcMeasures(int widthMeasureSpec, int heightMeasureSpec) {
                // Takes the parent's offered size whatever the spec mode, so the view fills what
                // it is given.
                return new MeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
            }
        }) {
            @Override
            protected boolean checkGL20() {
                return true;
            }
        };
        Glx.app = this;
        Glx.graphics = graphics;
        return graphics.getView();
    }

    public void postRunnable(Runnable runnable) {
        synchronized (runnables) {
            runnables.add(runnable);
        }
    }

    @Override
    public ApplicationListener getApplicationListener() {
        return listener;
    }

    @Override
    public void log(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public Context getContext() {
        return fragment.getActivity();
    }

    @Override
    public ArrayList<Runnable> getRunnables() {
        return runnables;
    }

    @Override
    public ArrayList<Runnable> getExecutedRunnables() {
        return executedRunnables;
    }

    @Override
    public WindowManager getWindowManager() {
        return fragment.getActivity().getWindowManager();
    }

    @Override
    public void onAttach(Fragment fragment, Context context) {
    }

    @Override
    public void onResume(Fragment fragment) {
        if (graphics != null) {
            graphics.resume();
        }
    }

    @Override
    public void onPause(Fragment fragment) {
        if (graphics != null) {
            graphics.pause();
        }
    }

    @Override
    public void onDestroy(Fragment fragment) {
        if (graphics != null) {
            graphics.dispose();
        }
    }

    @Override
    public void onDetach(Fragment fragment) {
    }

    /**
     * The hosting activity's side.
     */
    public interface Callbacks {
        void exit();
    }
}
