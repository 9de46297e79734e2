/*
 * Initializes push channels, turns them on and off, and clears their notifications by reflection.
 * It loads each channel's class by a name built from its numeric id and calls static methods on
 * it, passing the SDK context or a Bundle. Loaded classes are cached per id. Channels registered
 * through addLazyChannels are skipped by turnOnChannels until releaseLazyInit removes them and
 * turns the channel on, provided the config still marks it active. Reflection failures are caught
 * and logged rather than thrown.
 */
package com.renvozo.pushkit;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 * @see PushChannel
 */
public class PushChannelProxy {

    /**
     * Cache from channel id to loaded class; ids whose class fails to load are not stored, so each
     * later lookup retries Class.forName.
     */
    private SparseArray<Class> channelClasses = new SparseArray<>();
    /**
     * Channels whose turn-on waits for releaseLazyInit; read and changed only inside blocks
     * synchronized on PushChannelProxy.class.
     */
    private List<PushChannel> pendingChannels = new LinkedList<>();

    /**
     * Returns null instead of throwing when Class.forName raises an Exception, such as a missing
     * class, and logs the message at debug level.
     */
    public static Class loadClass(String className) {
        try {
            Class type = Class.forName(className);
            return type;
        } catch (Exception e) {
            PushHelper.getLogger().debug("loadPushChannelClass failed!" + e.getMessage());
        }
        return null;
    }

    /**
     * Calls the class's static turnOnPush(Context) with the SDK context; a null class is ignored,
     * and a missing method or an exception thrown inside it is logged as an error.
     */
    public static void turnOnChannel(@NonNull Class type) {
        if (type == null) {
            return;
        }
        final String name = "turnOnPush";
        final Context context = MeituPush.getContext();
        try {
            Method method = type.getMethod(name, Context.class);
            method.invoke(null /* static */, context);
        } catch (Exception e) {
            PushHelper.getLogger()
                      .error("PushChannelProxy reflectTurnOnPush failed! " + type.getSimpleName(), e);
        }
    }

    public static void turnOffChannel(@NonNull Class type) {
        if (type == null) {
            return;
        }
        final String name = "turnOffPush";
        final Context context = MeituPush.getContext();
        try {
            Method method = type.getMethod(name, Context.class);
            method.invoke(type /* static */, context);
        } catch (Exception e) {
            PushHelper.getLogger()
                      .error("PushChannelProxy reflectTurnOffPush failed! " + type.getSimpleName(), e);
        }
    }

    /**
     * Accepts only ids above NONE's id and not above the upper-bound constant's id, with APNS
     * excluded. An accepted id n loads the class named with the prefix below followed by n, for
     * example PushChannel3 for an id of 3.
     */
    public Class getChannelClass(int channel) {
        if (channel <= PushChannel.NONE.getPushChannelId()) {
            return null;
        }
        if (channel > PushChannel.VIVO.getPushChannelId()) {
            return null;
        }
        if (channel == PushChannel.APNS.getPushChannelId()) {
            return null;
        }

        Class clz = channelClasses.get(channel);
        if (clz == null) {
            String channelName = "com.renvozo.library.pushkit.PushChannel" + channel;
            clz = loadClass(channelName);
            if (clz != null) {
                channelClasses.put(channel, clz);
            }
        }

        return clz;
    }

    /**
     * The channel is chosen only from the lower-cased device manufacturer string, which is matched
     * against two substrings; any other device returns at once. If the chosen channel's class
     * cannot be loaded, getChannelClass returns null, and the resulting NullPointerException is
     * caught and logged like any other failure.
     */
    public void clearNotification() {
        int clearChannel = PushChannel.NONE.getPushChannelId();
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("xiaomi")) {
            clearChannel = PushChannel.XIAO_MI.getPushChannelId();
        } else if (manufacturer.contains("meizu")) {
            clearChannel = PushChannel.MEI_ZU.getPushChannelId();
        }
        if (clearChannel == PushChannel.NONE.getPushChannelId()) {
            return;
        }
        try {
            final String name = "clearNotification";
            final Context context = MeituPush.getContext();
            Class channelClass = getChannelClass(clearChannel);
            Method method = channelClass.getMethod(name, Context.class);
            method.invoke(null /* static */, context);
        } catch (Exception e) {
            PushHelper.getLogger().info("reflectClearNotification failed!", e);
        }
    }

    /**
     * Removes the channel from the pending list under the lock and continues only if it was there,
     * so a repeated call, or a channel never added, only logs. The turn-on is also skipped when
     * the config no longer reports the channel active.
     */
    public void releaseLazyInit(PushChannel channel) {
        boolean contains;
        synchronized (PushChannelProxy.class) {
            contains = pendingChannels.remove(channel);
        }
        PushHelper.getLogger()
                  .info("PushChannelProxy releaseLazyInit " + channel.name() + ":" + contains);
        if (!contains) {
            return;
        }
        if (!PushConfig.getInstance().isChannelActive(channel)) {
            PushHelper.getLogger()
                      .info("PushChannelProxy isStrategyChannel false. " + channel.name());
            return;
        }
        turnOnChannel(getChannelClass(channel.getPushChannelId()));
    }

    /**
     * Calls the class's static init(Bundle). A null type fails inside the try and is logged with
     * the name null.
     */
    public void initChannel(Class type, Bundle params) {
        try {
            final String name = "init";
            Method method = type.getMethod(name, Bundle.class);
            method.invoke(null /*static*/, params);
        } catch (Exception e) {
            String typeName = (type == null) ? "null" : type.getSimpleName();
            PushHelper.getLogger()
                      .info("reflectInit failed! " + typeName, e);
        }
    }

    /**
     * Null or empty lists are ignored. Duplicates are kept, and remove drops one occurrence per
     * release, so a channel added twice stays pending after one releaseLazyInit and later
     * turnOnChannels calls still skip it.
     */
    public void addLazyChannels(List<PushChannel> channels) {
        if (channels == null || channels.size() <= 0) {
            return;
        }
        synchronized (PushChannelProxy.class) {
            pendingChannels.addAll(channels);
        }
    }

    /**
     * Each channel with a loadable class gets the same Bundle, which holds only the config's debug
     * flag. Null entries are skipped, and channels without a class are logged as failed.
     */
    public void initChannels(PushChannel[] channels) {
        boolean debugEnabled = PushConfig.getInstance().isDebug();
        Bundle params = new Bundle();
        params.putBoolean("debug", debugEnabled);
        for (PushChannel channel : channels) {
            if (channel == null) {
                continue;
            }
            int channelid = channel.getPushChannelId();
            Class clazz = getChannelClass(channelid);
            if (clazz != null) {
                PushHelper.getLogger().info("start to init " + channelid);
                initChannel(clazz, params);
            } else {
                PushHelper.getLogger().info("init failed " + channelid);
            }
        }
    }

    /**
     * The pending check runs under the lock but the turn-on runs outside it. Channels without a
     * loadable class are skipped without a log line.
     */
    public void turnOnChannels(PushChannel[] channels) {
        for (PushChannel channel : channels) {
            if (channel == null) {
                continue;
            }
            int channelid = channel.getPushChannelId();
            Class clazz = getChannelClass(channelid);
            if (clazz != null) {
                boolean waitForLazy;
                synchronized (PushChannelProxy.class) {
                    waitForLazy = pendingChannels.contains(channel);
                }
                if (waitForLazy) {
                    PushHelper.getLogger()
                              .info("PushChannelProxy skit turnOn wait for app call "
                                         + "`releaseLazyInit4TurnOn` : " + channel.name());
                } else {
                    turnOnChannel(clazz);
                }
            }
        }
    }

    /**
     * Unlike turnOnChannels, this ignores the pending list, so channels still waiting for
     * releaseLazyInit are turned off too.
     */
    public void turnOffChannels(PushChannel[] channels) {
        if (channels == null) {
            return;
        }
        for (PushChannel channel : channels) {
            if (channel == null) {
                continue;
            }
            int channelid = channel.getPushChannelId();
            Class clazz = getChannelClass(channelid);
            if (clazz != null) {
                turnOffChannel(clazz);
            }
        }
    }

}
