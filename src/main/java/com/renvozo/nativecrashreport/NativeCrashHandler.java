/*
 * Captures native crashes through a JNI library that writes a dump file, and reports a crash found
 * in that file. registerForNativeCrash stores the context, enables reporting, passes a dump path
 * under external storage to native code, then parses any existing dump into a NativeError, reports
 * it and deletes the file. A report goes out only while reporting is enabled. Unless keyword
 * checking is switched off, the filter must also find a configured keyword in the joined stack
 * text. A report calls the listener and starts a crash activity with the error as an intent extra,
 * and all of this state is static.
 */
package com.renvozo.nativecrashreport;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.renvozo.nativecrashreport.keyword.KeyWordFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Set;

public class NativeCrashHandler {

    private static Context ctx = null;
    // 是否开启native crash捕获
    private static boolean enableNativeCrashReport = false;

    private static final String DUMP_FILE_NAME = "meituNativeDump.dump";

    // 是否加载成功mtcrashhandler
    private static boolean mLibLoadOk = false;

    static {
        // If loading fails, mLibLoadOk stays false, and both registerForNativeCrash and
        // unregisterForNativeCrash return at once.
        try {
            System.loadLibrary("mtcrashhandler");
            Log.d("mtcrash", "load library sucesss");
            mLibLoadOk = true;
        } catch (Throwable t) {
            Log.d("mtcrash", "ERROR:load library failed");
            mLibLoadOk = false;
        }
    }

    static final String INTENT_EXTRA_NAME = "nativeCrash";

    //接入keyword过滤
    private static KeyWordFilter keyWordCheck = new KeyWordFilter();

    //是否加入关键字验证机制
    private static boolean mOpenKeyWord = true;

    private NativeCrashHandler() {
    }

    public static interface OnNativeCrashListener {
        public void onNativeCrash(NativeError err);
    }

    private static OnNativeCrashListener mOnNativeCrashListener = null;

    /**
     * 添加检测关键字机制
     * @param keyWords
     */
    public static void addKeyWordCheck(String[] keyWords){
        if(keyWordCheck == null){
            keyWordCheck = new KeyWordFilter();
        }
        keyWordCheck.addKeyWord(keyWords);
    }

    private static void makeCrashReport(NativeError err) {
        if (enableNativeCrashReport == false) {
            return;
        }
        if (err == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] stackElem = err.getStackTrace();
        if (stackElem != null) {
            for (StackTraceElement elem : stackElem) {
                // Frames are joined with no separator, so a keyword can match across the boundary
                // between two adjacent frames.
                sb.append(elem.toString());
            }
        }
        Set<String> keyResult = null;
        if(keyWordCheck == null){
            keyWordCheck = new KeyWordFilter();
        }
        if(sb != null && sb.toString() != null){
            keyResult = keyWordCheck.getSensitiveWord(sb.toString(), 1);
        }

        //如果没打开关键字机制，或关键字机制检测通过,则回调并启动崩溃页面
        if((keyResult != null && keyResult.size() > 0) || !mOpenKeyWord){
            // The listener runs before the activity launch; both are skipped when keyword checking
            // is on and the filter found nothing.
            if (mOnNativeCrashListener != null) {
                mOnNativeCrashListener.onNativeCrash(err);
            }
            if (ctx != null) {
                try {
                    // A failure to find or start the activity class is caught and only logged.
                    Intent it = new Intent(ctx, Class.forName("com.renvozo.nativecrashreport.NativeCrashActivity"));
                    // NEW_TASK lets a non-activity context, such as the application context, start
                    // the activity.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra(INTENT_EXTRA_NAME, err);
                    ctx.startActivity(it);
                } catch (Throwable t) {
                    Log.d("mtcrash", "makeCrashReport startActivity ERROR");
                    t.printStackTrace();
                }

            }
        }
    }

    /**
     * Expects a first line of three fields split on "AAAA". The second and third fields feed the
     * NativeError constructor, the third parsed as an int, so "xAAAAsegvAAAA11" gives
     * NativeError("segv", 11).
     */
    private static NativeError parseStackFromDump(String filePath) {

        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        NativeError err = null;
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
                String line = reader.readLine();
                if (line != null) {
                    String[] llist = line.split("AAAA");
                    if (llist != null && (llist.length == 3)) {
                        // A non-numeric third field throws NumberFormatException, which only
                        // IOException handling here does not catch, so it reaches the caller.
                        err = new NativeError(llist[1], Integer.parseInt(llist[2]));
                    } else {
                        err = null;
                    }
                    line = reader.readLine();
                }
                int i = 0;
                ArrayList<StackTraceElement> list = new ArrayList<StackTraceElement>();
                while (line != null) {
                    // Each further line becomes one frame with the line text as its method name;
                    // line number -2 marks a StackTraceElement as a native method.
                    list.add(i, new StackTraceElement("", line, "", -2));
                    line = reader.readLine();
                    i++;
                }
                // Frames are still read when the header was malformed, but they are then dropped
                // because err is null.
                if (list.size() > 0) {
                    StackTraceElement[] arr = list.toArray(new StackTraceElement[1]);
                    if (err != null)
                        err.setNativeStackTrace(arr);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null when the file cannot be opened, is empty, or its header does not split into
        // exactly three fields.
        return err;
    }

    private static native void registerNative(String dumpFilePath);

    public static void registerForNativeCrash(Context ctx) {
        if (mLibLoadOk == false) {
            return;
        }
        if (ctx == null) {
            return;
        }
        NativeCrashHandler.ctx = ctx;
        enableNativeCrashReport = true;
        // The dump path handed to native code is the same one checked just below for an existing
        // dump.
        String dumpFilePath = Environment.getExternalStorageDirectory() + "/"
                + DUMP_FILE_NAME;
        try {
            // A registration failure is swallowed so that an existing dump is still processed.
            registerNative(dumpFilePath);
        } catch (Throwable t) {
            // try to register native crash handler failed.
        }
        File dumpfile = new File(dumpFilePath);
        if (dumpfile != null && dumpfile.exists()) {
            try {
                NativeError err = parseStackFromDump(dumpFilePath);
                err.printStackTrace();
                makeCrashReport(err);

            } catch (Throwable t) {
                // Any throwable from parsing or reporting, including one caused by a null parse
                // result, is logged here.
                Log.e("mtcrash", "ERROR: error " + t.toString());
            } finally {
                Log.e("mtcrash", "NativeCrashHandler delete dumpfile");
                // Deletion sits in finally, so a dump is processed at most once even when parsing
                // or reporting throws.
                dumpfile.delete();
            }
        } else {
            Log.e("mtcrash", "NativeCrashHandler dumpfile not exist");
        }

    }

    public static void setOnNativeCrashListener(OnNativeCrashListener listener) {
        // Setting a listener also turns reporting on, even without a call to
        // registerForNativeCrash.
        enableNativeCrashReport = true;
        mOnNativeCrashListener = listener;
    }

    /**
     * With false, any parsed crash is reported whether or not the filter finds a keyword.
     */
    public static void setIsOpenKeyWord(boolean isOpen){
        mOpenKeyWord = isOpen;
    }

    public static void unregisterForNativeCrash(){
        if (mLibLoadOk == false) {
            return;
        }
        // No native call is made here; only the Java-side context and enable flag are cleared.
        ctx = null;
        enableNativeCrashReport = false;
    }
}
