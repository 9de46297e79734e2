/*
 * Base for push connections, holding the connecting and closed flags that subclasses set.
 */
package com.renvozo.pushkit.mtpush;

public abstract class PushConnection {

    protected boolean connecting;

    protected boolean closed;

    public boolean isConnecting() {
        return connecting;
    }
}
