/*
 * Fragment-based twin of the Activity-side open-type base: it keeps an integer open type, read in
 * onCreate from the "default_open_type" extra (or -1) on first creation and from the
 * "saved_open_type" entry on recreation, and copies it onto every Intent passed to startActivity
 * or startActivityForResult. Because it extends BaseFragmentActivity it also gets the one-time
 * layout pass. When isAutoCloseEnabled is true it listens for "auto_close_action" broadcasts
 * between onCreate and onDestroy.
 */
package com.renvozo.library.util.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * 用有效默认值指定“打开方式”的Activity
 * <p>
 * “打开方式”的默认值为-1。
 *
 */
public abstract class TypeOpenFragmentActivity extends BaseFragmentActivity {

    private int openType = -1;

    public int getOpenType() {
        return openType;
    }

    public abstract boolean isAutoCloseEnabled();

    private boolean closedByOther = false;
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int excpetType = intent.getIntExtra("except_close_type", -1);
            // An except type of -1, or a missing extra, never closes anything; otherwise every
            // listening activity whose type differs and whose package matches finishes, so one
            // type can outlive a broadcast that closes the rest of the app's chain.
            if (excpetType != -1) {
                if (TypeOpenFragmentActivity.this.getOpenType() != excpetType) {
                    if (TypeOpenFragmentActivity.this.getPackageName().equals(intent.getStringExtra("extra_package_name"))) {
                        closedByOther = true;
                        TypeOpenFragmentActivity.this.finish();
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
            // The value was stored as an autoboxed Integer by putSerializable, which getInt reads
            // back; a missing key would give 0, not -1.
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
