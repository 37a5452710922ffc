package cn.hg.dovpn.job.ping;

/**
 * Result of one address measured by PingJob.
 */
public interface PingJobCallBack {

    /**
     * @param ip      the address exactly as passed to PingJob.executeJob
     * @param outTime average round-trip time in ms, 0 when the address did not answer
     */
    void onResult(String ip, double outTime);
}
