/*
 * Specializes the fan-out barrier for NativeBitmap results and adds a fluent builder that collects
 * actions in call order, an optional listener and the flag that makes execute block its caller.
 * The order in which actions are added sets the order of the results.
 */
package com.renvozo.oxygen.framework.common.util.task.multi;

import com.renvozo.core.types.NativeBitmap;

import java.util.List;
import java.util.Vector;

/**
 * 获取处理后Bitmap列表
 */

public class BitmapMultiTask extends MultiTask<NativeBitmap> {

    protected BitmapMultiTask(MultiTaskListener<NativeBitmap> listener, List<ResultAction<NativeBitmap>> actions, boolean enabled) {
        super(listener, actions, enabled);
    }

    public static class Builder {

        private boolean autoStart = false;

        private List<ResultAction<NativeBitmap>> actions = new Vector<>(4);

        private MultiTaskListener<NativeBitmap> callback;

        public Builder enableAutoStart() {
            this.autoStart = true;
            return this;
        }

        public Builder addAction(ResultAction<NativeBitmap> action) {
            actions.add(action);
            return this;
        }

        public Builder setCallback(MultiTaskListener<NativeBitmap> callback) {
            this.callback = callback;
            return this;
        }

        public BitmapMultiTask build() {
            return new BitmapMultiTask(callback, actions, autoStart);
        }

        /**
         * With no actions added it returns without building, so the listener hears nothing;
         * otherwise each call builds and runs a fresh task.
         */
        public void start() {
            if (actions == null || actions.isEmpty()) {
                return;
            }
            build().execute();
        }


    }
}
