/*
 * Writes JVM memory figures in megabytes into the record: pending finalization count, non-heap or
 * permanent-generation usage, committed and used heap, and per-pool usage arrays. isEnabled sorts
 * the memory pools by name into references and flags that apply reads later. Until isEnabled has
 * run successfully, both flags stay false and the pool arrays are not written. Committed and used
 * heap are also passed to InternalResourceMonitor.
 */
package aries.control.memory;

import aries.base.InternalResourceMonitor;
import aries.base.log.Logger;
import aries.control.ControlCallback;
import aries.control.RecordValueWriter;
import aries.lang.FLOATS;
import aries.util.JMXManagementFactory;

import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.Iterator;
import java.util.List;

public class MemoryPoolReporter implements ControlCallback {

    /**
     * Pool names are lowercased before matching by substring, so these fragments must stay
     * lowercase.
     */
    private final static String permPoolName = "perm";
    private final static String edenPoolName = "eden";
    private final static String survivorPoolName = "survivor";
    private final static String oldPoolName = "old";
    private final static String metaspacePoolName = "metaspace";
    private final static String compressedPoolName = "compressed";

    private MemoryMXBean memoryBean = JMXManagementFactory.getMemoryMXBeanOrNull();
    private List poolBeans = JMXManagementFactory.getMemoryPoolMXBeansOrNull();

    private boolean hasHeapPools = false;
    private boolean hasNonHeapPools = false;
    private MemoryPoolMXBean permPool, edenPool, survivorPool, oldPool, metaspacePool, compressedPool;

    @Override
    public boolean isEnabled() {
        // If the pool list was unavailable, it is fetched again and the reporter answers disabled
        // this time; a later call can succeed.
        if (poolBeans == null) {
            poolBeans = JMXManagementFactory.getMemoryPoolMXBeansOrNull();
            return false;
        }
        for (Iterator iterator = poolBeans.iterator(); iterator.hasNext();) {
            final MemoryPoolMXBean bean = (MemoryPoolMXBean) iterator.next();
            final String beanName = bean.getName().toLowerCase();
            // The order of the tests matters, because a name is assigned to the first fragment it
            // contains; for example "PS Old Gen" becomes oldPool and "Compressed Class Space"
            // becomes compressedPool. Each scan overwrites matched references and never clears
            // earlier ones. If several pools contain the same fragment, the last one wins.
            if (beanName.contains(permPoolName)) {
                permPool = bean;
            } else if (beanName.contains(edenPoolName)) {
                edenPool = bean;
            } else if (beanName.contains(survivorPoolName)) {
                survivorPool = bean;
            } else if (beanName.contains(oldPoolName)) {
                oldPool = bean;
            } else if (beanName.contains(metaspacePoolName)) {
                metaspacePool = bean;
            }
            else if (beanName.contains(compressedPoolName)) {
                compressedPool = bean;
            }
        }
        // An eden pool alone does not set the heap flag.
        hasHeapPools = survivorPool != null  || permPool != null || oldPool != null;
        hasNonHeapPools = metaspacePool != null || compressedPool != null;

        return true;
    }

    @Override
    public void apply(RecordValueWriter vw) {
        // When the memory bean is missing, it is fetched again and this tick is skipped.
        if (memoryBean == null) {
            memoryBean = JMXManagementFactory.getMemoryMXBeanOrNull();
            return;
        }

        try {
            vw.putInt((short) 408,
                    memoryBean.getObjectPendingFinalizationCount());

            float metaUsed = nonHeapUsageMb(memoryBean);
            vw.putFloat((short) 409, metaUsed);


            MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();
            // Bytes are divided by 1048576; for example, 268435456 committed bytes become 256.0.
            float heapTotal = heapUsage.getCommitted() / (1024.0F * 1024.0F);
            float heapUsed = heapUsage.getUsed() / (1024.0F * 1024.0F);
            InternalResourceMonitor.getInstance().setHeapTotal(heapTotal);
            InternalResourceMonitor.getInstance().setHeapUsed(heapUsed);

            vw.putFloat((short) 426, heapTotal);
            vw.putFloat((short) 406, heapUsed);
            // Heap layout is eden, survivor, old, perm. Any pool that was not found reads as 0.
            if (hasHeapPools) {
                float per = poolUsageMb(permPool);
                float eden = poolUsageMb(edenPool);
                float surv = poolUsageMb(survivorPool);
                float old = poolUsageMb(oldPool);
                vw.putValue((short) 425,
                        new FLOATS(new float[]{eden, surv, old, per}));
            }

            // The non-heap layout puts 0 in the fourth slot, where the heap layout has perm, and
            // adds metaspace and compressed class space. It is written under the same key 425 as
            // the heap array.
            if (hasNonHeapPools) {
                float eden = poolUsageMb(edenPool);
                float surv = poolUsageMb(survivorPool);
                float old = poolUsageMb(oldPool);
                float metaused = poolUsageMb(metaspacePool);
                float compressed = poolUsageMb(compressedPool);
                vw.putValue((short) 425,
                        new FLOATS(new float[]{eden, surv, old,0,  metaused, compressed}));
            }
        }
        catch (IllegalArgumentException e) {
            Logger.debug("I015", Thread.currentThread().getName() + " " + e.getMessage());
        }
        catch (InternalError e) {
            Logger.debug("I015", Thread.currentThread().getName() + " " + e.getMessage());
        }
    }

    /**
     * Uses the permanent generation pool when one was found; otherwise it uses the JVM-wide
     * non-heap used size.
     */
    private float nonHeapUsageMb(MemoryMXBean memoryBean) {
        if (permPool != null) {
            return poolUsageMb(permPool);
        }
        MemoryUsage nonHeapUsage = memoryBean.getNonHeapMemoryUsage();
        return nonHeapUsage.getUsed() / (1024.0F * 1024.0F);
    }

    /**
     * A null pool, or a pool whose usage reads as null, contributes 0.
     */
    private float poolUsageMb(MemoryPoolMXBean pool) {
        if (pool != null) {
            MemoryUsage usage = pool.getUsage();
            if (usage != null) {
                return usage.getUsed() / (1024.0F * 1024.0F);
            }
        }
        return 0;
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
