/*
 * Holds what a scan learned about one peer: its ip, hardware address, device name, host name, a
 * reachable flag, a local flag and a retry count that starts at 5. Two results are equal when
 * their device and ip strings, joined together, match. The hash code uses the ip alone.
 */
package com.evdadex.share.connection;

public class ClientScanResult
{
    public String device;
    public String ip = "";
    public String mac;
    /**
     * Starts at 5 unless setRetryCount changes it. Nothing here counts it down.
     */
    public int retryCount = 5;
    public String hostName;
    public boolean reachable;
    public boolean local;

    public ClientScanResult()
    {
    }

    public String getIp() {
        return ip;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getHostName() {
        return hostName;
    }

    public void setReachable(boolean isLoalIp) {
        this.reachable = isLoalIp;
    }

    public boolean isReachable() {
        return reachable;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * @param device
     *            Device model
     * @param ip
     *            IP address
     * @param mac
     *            Hardware address
     * @param local
     *            isLocalAddr
     */
    public ClientScanResult(String ip, String mac, String device, boolean local)
    {
        super();
        this.ip = ip;
        this.mac = mac;
        this.device = device;
        this.local = local;
    }

    @Override
    public boolean equals(Object o) {
        ClientScanResult result = (ClientScanResult) o;
        // The two strings are joined before comparing, so a null device takes part as the text
        // "null".
        return (this.device + this.ip).equals(result.device + result.ip);
    }

    public String getDevice() {
        return device;
    }

    @Override
    public int hashCode() {
        // ip starts as an empty string, so a result made with the empty constructor still hashes.
        return ip.hashCode();
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
