/* Stand-in for the platform's thread pools: one pool per tenant and bank version. */
package kd.ebg.aqap.business.payment.pool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.threads.ThreadPool;

public class EBThreadPools {

    private static final Map<String, ThreadPool> POOLS = new ConcurrentHashMap<>();

    public static ThreadPool getOverseaThreadPool(String tenantId, String bankVersionId) {
        String key = tenantId + "-" + bankVersionId;
        return POOLS.computeIfAbsent(key, k -> new ThreadPool("oversea-" + k));
    }

    /**
     * Waits for every task queued on the pools so far, then drops the pools.
     */
    public static void awaitQueued(long timeoutSeconds) throws InterruptedException {
        List<String> keys = new ArrayList<>(POOLS.keySet());
        for (String key : keys) {
            POOLS.remove(key).awaitQueued(timeoutSeconds);
        }
    }
}
