/*
 * Submits three tasks to pools from TaskPools.pickPool and one to the cached pool, each counting
 * down a shared latch. The test passes only if all four run within five seconds.
 */
package com.renvozo.oxygen.framework.common.util.task;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskPoolsTest {

    @Test
    public void pickedPoolRunsWhatItIsGiven() throws Exception {
        // The count of 4 is the three picked-pool tasks plus the cached-pool one. A higher count
        // would time out, and a lower one would pass before the last task ran.
        final CountDownLatch done = new CountDownLatch(4);
        for (int i = 0; i < 3; i++) {
            TaskPools.pickPool().getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
        }
        TaskPools.getCachedPool().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
