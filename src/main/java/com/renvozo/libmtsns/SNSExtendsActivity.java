/*
 * Base activity that creates one SNS platform for the subclass's chosen class and translates that
 * platform's callbacks into abstract hooks. Code 65537 is treated as login, and every other
 * request code is dispatched by result code. The activity must forward onActivityResult to the
 * platform so SDK results arrive, and it cancels request 65536 when destroyed.
 */
package com.renvozo.libmtsns;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvozo.libmtsns.framwork.PlatformFactory;
import com.renvozo.libmtsns.framwork.bean.ResultBean;
import com.renvozo.libmtsns.framwork.platform.BasePlatform;
import com.renvozo.libmtsns.framwork.platform.PlatformActionListener;

/**
 * 绑定单个SNS平台的Activity基类,子类通过getPlatformClass指定平台
 */
public abstract class SNSExtendsActivity extends FragmentActivity {

    /**
     * onStart fires onLoginStart only for login, code 65537. Starts of other requests are not
     * passed on.
     */
    private PlatformActionListener platformListener = new PlatformActionListener() {
        @Override
        public void onStart(BasePlatform platform, int requestCode) {
            // 65537 为登录请求
            if (requestCode == 65537) {
                onLoginStart();
            }
        }

        @Override
        public void onComplete(BasePlatform platform, int requestCode, ResultBean errorResult, Object... obj) {
            int snsCode = errorResult.getResultCode();
            // For login, -1003 means cancelled and 0 means success. Any other code, such as -1006,
            // goes to onPlatformFailure.
            if (requestCode == 65537) {
                switch (snsCode) {
                    case -1003:
                        onCancelled();
                        break;
                    case 0:
                        onLoginSuccess();
                        break;
                    default:
                        onPlatformFailure(errorResult);
                }
            } else {
                // For other requests, 0 is a success carrying the extra objects and -1002 counts
                // as a cancellation. -1001 produces no callback at all, and every other code is an
                // error.
                switch (snsCode) {
                    case 0:
                        onPlatformSuccess(requestCode, obj);
                        break;
                    case -1002:
                        onCancelled();
                        break;
                    case -1001:
                        break;
                    default:
                        onPlatformError(requestCode, errorResult);
                }
            }
        }

        @Override
        public void onProgress(BasePlatform platform, int requestCode, int snsCode) {
            onPlatformProgress(requestCode, snsCode);
        }
    };

    private BasePlatform platform;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // platform is set in onCreate, so a result can only be forwarded after initPlatform has
        // run.
        platform.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPlatform();
    }

    /**
     * A subclass returning null aborts onCreate with a RuntimeException. Otherwise the factory
     * supplies the platform and the shared listener is attached to it.
     */
    private void initPlatform() {
        Class clazz = getPlatformClass();
        if (clazz == null) {
            throw new RuntimeException("Use SNSExtendsActivity must choose a SNS Platfrom");
        }
        platform = PlatformFactory.getPlatform(this, clazz);
        platform.setPlatformActionListener(platformListener);
    }

    protected abstract Class<?> getPlatformClass();

    protected abstract void onLoginStart();

    protected abstract void onLoginSuccess();

    protected abstract void onPlatformProgress(int requestCode, int snsCode);

    protected abstract void onPlatformError(int requestCode, ResultBean errorResult);

    protected abstract void onPlatformSuccess(int requestCode, Object... objs);

    protected abstract void onPlatformFailure(ResultBean errorResult);

    protected abstract void onCancelled();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a callback stored under 65536 is cancelled. Platforms with no entry for that code
        // ignore the call.
        platform.cancelAction(65536);
    }
}
