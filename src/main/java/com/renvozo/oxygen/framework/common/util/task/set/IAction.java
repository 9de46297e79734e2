/*
 * Maps each scheduling category to the ThreadPoolProvider that should run its work; callers pick a
 * constant and read its provider through getPolicy.
 */
package com.renvozo.oxygen.framework.common.util.task.set;

import com.renvozo.oxygen.framework.common.util.task.pool.BusinessPolicy;
import com.renvozo.oxygen.framework.common.util.task.pool.DefaultPool;
import com.renvozo.oxygen.framework.common.util.task.policy.SinglePolicy;
import com.renvozo.oxygen.framework.common.util.task.ThreadPoolProvider;

public interface IAction {
    enum SchedulerEnum {
        /**
         * UI holds no provider, so getPolicy returns null for it. DOWNLOAD and API each build
         * their own DefaultPool instance.
         */
        UI(null),   //UI线程
        DOWNLOAD(new DefaultPool()),    //download
        API(new DefaultPool()),       //接口请求
        BUSINESS(new BusinessPolicy()),   //复杂业务处理
        SINGLE(new SinglePolicy())
        ;

        private ThreadPoolProvider mPolicy;

        SchedulerEnum(ThreadPoolProvider policy) {
            mPolicy = policy;
        }

        public ThreadPoolProvider getPolicy() {
            return mPolicy;
        }
    }
}
