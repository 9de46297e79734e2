/*
 * Carries an integer "open type" from Intent to Intent along a chain of activities and lets
 * activities be closed by broadcast according to that type. onCreate takes the type from the
 * launching Intent's "default_open_type" extra, default -1, or from saved state on recreation;
 * onSaveInstanceState stores it, and both start methods stamp it onto outgoing Intents. Subclasses
 * that return true from isAutoCloseEnabled get a receiver for "auto_close_action", registered in
 * onCreate and removed in onDestroy.
 */
package com.renvozo.library.util.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.renvozo.oxygen.framework.common.activity.BaseActivity;

/**
 * 用有效默认值指定“打开方式”的Activity
 * <p>
 * “打开方式”的默认值为-1。
 *
 */
public abstract class TypeOpenActivity extends BaseActivity {

    private int openType = -1;

    public int getOpenType() {
        return openType;
    }

    /**
     * Must return the same value in onCreate and onDestroy, since unregisterReceiver throws for a
     * receiver that was never registered.
     */
    public abstract boolean isAutoCloseEnabled();

    private boolean closedByOther = false;
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int excpetType = intent.getIntExtra("except_close_type", -1);
            // Finishes only when the broadcast names a type other than -1, that type differs from
            // this activity's own, and the package extra equals this app's; e.g. an activity of
            // type 2 stays open for except type 2 and closes for except type 5.
            if (excpetType != -1) {
                if (TypeOpenActivity.this.getOpenType() != excpetType) {
                    if (TypeOpenActivity.this.getPackageName().equals(intent.getStringExtra("extra_package_name"))) {
                        closedByOther = true;
                        TypeOpenActivity.this.finish();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 旋转、终止恢复的时候使用存储的值，否则使用传递的值。
        if (savedInstanceState == null) {
            this.openType = getIntent().getIntExtra("default_open_type", -1);
        } else {
            this.openType = savedInstanceState.getInt("saved_open_type");
        }
        if (isAutoCloseEnabled()) {
            IntentFilter filter = new IntentFilter("auto_close_action");
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isAutoCloseEnabled()) {
            unregisterReceiver(closeReceiver);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存“打开方式”值到实例状态，在旋转、终止恢复中在onCreate中使用
        outState.putSerializable("saved_open_type", this.openType);
    }

    /**
     * 启动下一个Activity，将当前“打开方式”传递给下一个Activity
     *
     * @param intent
     */
    @Override
    public void startActivity(Intent intent) {
        intent.putExtra("default_open_type", this.openType);
        super.startActivity(intent);
    }

    /**
     * 启动下一个Activity，将当前“打开方式”传递给下一个Activity
     *
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("default_open_type", this.openType);
        super.startActivityForResult(intent, requestCode);
    }

}
