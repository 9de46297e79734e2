/*
 * Works out which requested Facebook permissions the current access token lacks.
 */
package com.renvozo.libmtsns.Facebook;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class PermissionUtil {

    static Set<String> getPublishPermissions(Collection<String> permissions) {
        // Always a new mutable set, empty for null, so callers can remove from it without touching
        // the argument.
        return permissions == null ? new HashSet<String>() : new HashSet<>(permissions);
    }

    /**
     * The permissions the current access token does not hold yet.
     */
    static Set<String> getMissingPermissions(Collection<String> permissions) {
        Set<String> missing = getPublishPermissions(permissions);
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            // With no current token, every requested permission counts as missing. E.g. asking for
            // publish_actions and email with a token holding email leaves publish_actions.
            missing.removeAll(token.getPermissions());
        }
        return missing;
    }
}
