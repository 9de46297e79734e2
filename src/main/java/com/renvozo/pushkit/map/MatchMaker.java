package com.renvozo.pushkit.map;

import com.renvozo.pushkit.PushEnvironment;
import com.renvozo.pushkit.PushHelper;
import com.renvozo.pushkit.token.Logger2;
import com.renvozo.pushkit.token.Tracker;

/**
 * Finds the listeners an app may give the kit: the class that the manifest meta-data
 * "pushkit.action.&lt;name&gt;" names. Throws when the app names none.
 */
public class MatchMaker {

    public static Tracker getPushkitListener() throws ReflectiveOperationException {
        return (Tracker) create("PushkitListener");
    }

    public static Logger2 getMTPushListener() throws ReflectiveOperationException {
        return (Logger2) create("MTPushListener");
    }

    private static Object create(String name) throws ReflectiveOperationException {
        String className = PushHelper.getMetaDataString(PushEnvironment.appContext, "pushkit.action." + name);
        return Class.forName(className).newInstance();
    }
}
