/*
 * Holds a snapshot of one network: a type code plus IPv4 and IPv6 address strings, filled through
 * setters, with both addresses starting as empty strings. NetworkMonitor compares snapshots with
 * equals to decide whether to report a change. toString passes the addresses through NetWorkUtil
 * anonymizers.
 */
package com.huawei.om.network;

import java.util.Objects;

/**
 * CURRENT networkData
 */
public class NetworkData {
    /**
     * net Type
     */
    private int netType;

    /**
     *  ip address
     */
    private String netIpAddress = "";

    /**
     * ip v6 address
     */
    private String netIpV6Address = "";

    public void setNetIpAddress(String netIpAddress) {
        this.netIpAddress = netIpAddress;
    }

    public void setNetIpV6Address(String netIpV6Address) {
        this.netIpV6Address = netIpV6Address;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getNetIpV6Address() {
        return netIpV6Address;
    }

    public String getNetIpAddress() {
        return netIpAddress;
    }

    public int getNetType() {
        return netType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NetworkData)) {
            return false;
        }
        NetworkData that = (NetworkData) o;
        // Only netType and the IPv4 address are compared. Two snapshots that differ only in IPv6
        // are equal, so handleNetworkChange in NetworkMonitor sends no onNetChanged for an
        // IPv6-only difference.
        return netType == that.netType &&
                Objects.equals(netIpAddress, that.netIpAddress);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal snapshots always share a hash
        // code.
        return Objects.hash(netType, netIpAddress);
    }

    @Override
    public String toString() {
        // Both addresses go through the NetWorkUtil anonymizers, so the printed text never carries
        // the raw address strings held in the fields.
        return "NetworkData{ netType=" + netType +
                ", netIpAddress=" + NetWorkUtil.anonymizeIPv4(netIpAddress) +
                ", netIpV6Address=" + NetWorkUtil.anonymizeIPv6(netIpV6Address) +
                '}';
    }
}
