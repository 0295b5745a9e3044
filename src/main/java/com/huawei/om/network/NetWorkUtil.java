/*
 * Static helpers that read the usable addresses and transport type of an Android Network, and mask
 * IP strings for display. getNetworkInfo walks the network's link addresses and records one IPv4
 * and one IPv6 address. It then turns the network's capabilities into an integer type through
 * parseCapabilities.
 */
package com.huawei.om.network;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class NetWorkUtil {
    /**
     * Log Tag
     */
    private static final String TAG = "NetWorkUtil";

    public static String anonymizeIPv4(String ipv4) {
        if (ipv4 == null || ipv4.isEmpty()) {
            return "";
        }
        String[] parts = ipv4.split("\\.");
        if (parts.length != 4) {
            return ipv4;
        }
        return parts[0] + ".***.***." + parts[3];
    }

    /**
     * Keeps the first and last segments and masks every one between, including empty ones from
     * "::". For example, "2001:db8::1" splits into four parts and becomes "2001:****:****:1".
     * Because split drops trailing empty strings, "fe80::" yields one part and is returned
     * unchanged.
     */
    public static String anonymizeIPv6(String ipv6) {
        if (ipv6 == null || ipv6.isEmpty()) {
            return "";
        }

        String[] segments = ipv6.split(":");
        if (segments.length < 3) {
            return ipv6;
        }

        StringBuilder masked = new StringBuilder();
        masked.append(segments[0]);
        for (int i = 1; i < segments.length - 1; i++) {
            masked.append(":****");
        }
        masked.append(":").append(segments[segments.length - 1]);
        return masked.toString();
    }

    /**
     * getNetworkInfo
     * @param network Network
     * @param conManager conManager
     * @return Network Data
     */
    public static NetworkData getNetworkInfo(Network network, ConnectivityManager conManager) {
        NetworkData data = new NetworkData();
        // Null input gives null rather than an empty object; DeviceInfoManager.getIPAddress
        // replaces that null with an empty NetworkData.
        if (conManager == null || network == null) {
            return null;
        }

        LinkProperties linkProps = conManager.getLinkProperties(network);
        if (linkProps != null) {
            // If a family has several usable addresses, each overwrites the previous one, so the
            // last in the list is kept.
            for (LinkAddress raw : linkProps.getLinkAddresses()) {
                if (raw == null) {
                    continue;
                }
                InetAddress inetAddr = raw.getAddress();
                if (inetAddr.isLoopbackAddress() || inetAddr.isLinkLocalAddress()) {
                    continue;
                }
                if (inetAddr instanceof Inet4Address) {
                    String address = inetAddr.getHostAddress();
                    data.setNetIpAddress(address);
                } else if (inetAddr instanceof Inet6Address) {
                    // strip the scope id suffix
                    String address = inetAddr.getHostAddress().split("%")[0];
                    data.setNetIpV6Address(address);
                }
            }
        }

        NetworkCapabilities capabilities = conManager.getNetworkCapabilities(network);
        data.setNetType(parseCapabilities(capabilities));
        return data;
    }

    /**
     * Wi-Fi maps to 1, cellular to 0, ethernet to 2 and VPN to 3; any other transport, or no
     * capabilities, gives -1. The checks run in order, so a network that reports both VPN and
     * Wi-Fi gets 1.
     */
    private static int parseCapabilities(NetworkCapabilities capabilities) {
        if (capabilities == null) {
            return -1;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 1;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return 0;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return 2;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return 3;
        }
        return -1;
    }
}
