/*
 * Base for the segmentation wrappers. Its static initialiser loads the native libraries, using
 * ReLinker with the application context when one exists and System.loadLibrary otherwise.
 * trySyncRunNativeMethod lets subclasses retry a native call once after reloading.
 */
package com.renvozo.core.segment;

import android.content.res.AssetManager;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;

public class MteSegmentNativeBaseClass {
    public static ReLinker.Logger logger = new ReLinker.Logger() {
        @Override
        public void log(String s) {
            NDebug.d("relinker", s);
        }
    };


    static {
        // Runs when the first subclass is initialised, before any of its static native methods can
        // be called.
        loadSegmentLibrary();
    }

    public static AssetManager getAssetManager(){
        return MteApplication.getInstance().getContext().getAssets();
    }

    private static void loadSegmentLibrary(){
        if(MteApplication.getInstance().getContext() !=null){
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
            ReLinker.log(logger).loadLibrary(MteApplication.getInstance().getContext(), "mlabsegment");
        }
        else {
            System.loadLibrary("mttypes");
            System.loadLibrary("mlabsegment");
        }
    }

    public static void trySyncRunNativeMethod(Runnable runnable){
        try {
            runnable.run();
        }
        catch (UnsatisfiedLinkError e){
            // A second UnsatisfiedLinkError from this retry is not caught and reaches the caller.
            loadSegmentLibrary();
            runnable.run();
        }
    }
}
