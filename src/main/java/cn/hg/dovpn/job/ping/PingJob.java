package cn.hg.dovpn.job.ping;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Measures the round-trip time to node addresses in the background. Each address is probed up to
 * 3 times with InetAddress.isReachable (an ICMP echo where the platform allows it, otherwise a
 * TCP probe to the echo port) and the timed answers are averaged. The probing stops at the first
 * probe without an answer, so an address that answers none reports 0 after about 1 s.
 * The callback gets exactly one result per address passed, on a background thread; results of
 * all jobs are delivered one at a time.
 */
public class PingJob {
    private static final int COUNT = 3;
    private static final int TIMEOUT_MS = 1000;
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Object LOCK = new Object();

    private PingJobCallBack callBack;

    public PingJob(PingJobCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Returns at once; every address is measured on its own thread.
     */
    public void executeJob(String... ips) {
        for (final String ip : ips) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    double outTime = ping(ip);
                    synchronized (LOCK) {
                        callBack.onResult(ip, outTime);
                    }
                }
            });
        }
    }

    private static double ping(String ip) {
        double total = 0;
        int count = 0;
        try {
            InetAddress address = InetAddress.getByName(ip);
            for (int i = 0; i < COUNT; i++) {
                long start = System.nanoTime();
                if (!address.isReachable(TIMEOUT_MS)) {
                    break;
                }
                total += (System.nanoTime() - start) / 1000000.0;
                count++;
            }
        } catch (Exception e) {
            // An address that cannot be resolved or probed counts as unreachable.
        }
        return count == 0 ? 0 : total / count;
    }
}
