package com.renvozo.mtpermission.impl;

import android.content.Context;

import com.renvozo.mtpermission.listener.PreRequesListener;

/**
 * A permission request bound to one Activity or Fragment, built step by step and sent by request().
 */
public interface Permission {

    Permission permissions(String... permissions);

    Permission requestCode(int requestCode);

    Permission preRequest(PreRequesListener callBack);

    void request(Context context);

    void request(Context context, boolean useAppOpsToDeduceDenied);
}
