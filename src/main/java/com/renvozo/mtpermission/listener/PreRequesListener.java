package com.renvozo.mtpermission.listener;

/**
 * Asked before a request goes to the system; returning false stops the request.
 */
public interface PreRequesListener {
    boolean onPreRequest(int requestCode);
}
