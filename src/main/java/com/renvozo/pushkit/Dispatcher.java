package com.renvozo.pushkit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the strategy's map of the maker's other apps (package name to app id) as the monitored
 * apps, and reports the ones no longer installed to the push server.
 */
public class Dispatcher {
    private final Handler handler;

    public Dispatcher(Handler handler) {
        this.handler = handler;
    }

    public void setPackageMap(Map<String, String> packageMap) {
        if (packageMap != null) {
            handler.obtainMessage(PushControl.MsgType.UNIT_MONITOR, packageMap).sendToTarget();
        }
    }

    public void setMonitorMap(Map<String, String> monitorMap) {
        PushConfig.getInstance().setMonitorMap(monitorMap);
    }

    public void saveLightPush(List list) {
        PushConfig.getInstance().saveLightPush(list);
    }

    /**
     * Checks every monitored app once the app has started.
     */
    public void start() {
        handler.obtainMessage(PushControl.MsgType.START_APP_MONITOR, 1, 0, "").sendToTarget();
    }

    /**
     * A package change reports only when the package is monitored; reUpload reports in any case.
     */
    public void startAppMonitor(boolean reUpload, String pkg) {
        Map<String, String> monitorMap = PushConfig.getInstance().getMonitorMap();
        if (monitorMap == null || (!reUpload && !monitorMap.containsKey(pkg))) {
            return;
        }
        Context context = PushEnvironment.appContext;
        List<String> gone = new LinkedList<>();
        List<String> goneAppIds = new LinkedList<>();
        for (Map.Entry<String, String> entry : monitorMap.entrySet()) {
            try {
                context.getPackageManager().getPackageInfo(entry.getKey(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                gone.add(entry.getKey());
                goneAppIds.add(entry.getValue());
            }
        }
        PushServerApi.requestUninstall(context, gone, goneAppIds);
    }

    public void onUninstallReported(List<String> reported) {
        Map<String, String> monitorMap = PushConfig.getInstance().getMonitorMap();
        if (monitorMap != null) {
            monitorMap.keySet().removeAll(reported);
            setMonitorMap(monitorMap);
        }
    }
}
