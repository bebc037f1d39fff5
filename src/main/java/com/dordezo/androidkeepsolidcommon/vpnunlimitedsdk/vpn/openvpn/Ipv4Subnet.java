/*
 * Holds an IPv4 address with a prefix length, built either directly from a prefix length or from a
 * dotted netmask. Addresses are converted to 32-bit values held in a long, so the top bit stays
 * positive. normalize clears the host bits, and toString writes the address/prefix form.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.openvpn;

import java.util.Locale;

class Ipv4Subnet {
    int prefixLength;
    String address;

    public Ipv4Subnet(String address, int prefixLength) {
        this.prefixLength = prefixLength;
        this.address = address;
    }

    public Ipv4Subnet(String ip, String netmask) {
        address = ip;
        // count the trailing zero bits of the mask; a contiguous mask gives the prefix length
        long bits = Ipv4Subnet.ipToLong(netmask) + (1L << 32);
        int ofs = 0;
        while ((bits & 1L) == 0L) {
            ofs++;
            bits >>= 1;
        }
        prefixLength = ((1L << 33) - 1L >> ofs) == bits ? 32 - ofs : 32;
    }

    static long ipToLong(String strIp) {
        String[] ipSlices = strIp.split("\\.");
        long ip = 0;
        ip += Long.parseLong(ipSlices[0]) << 24;
        ip += Integer.parseInt(ipSlices[1]) << 16;
        ip += Integer.parseInt(ipSlices[2]) << 8;
        ip += Integer.parseInt(ipSlices[3]);
        return ip;
    }

    public long getAddressLong() {
        return ipToLong(address);
    }

    public boolean normalize() {
        long addr = ipToLong(address);
        long nw = addr & (0xffffffffL << (32 - prefixLength));

        if (nw != addr) {
            /* Convert back to string */
            address = String.format(Locale.ENGLISH, "%d.%d.%d.%d", (nw & 0xff000000) >> 24, (nw & 0xff0000) >> 16, (nw & 0xff00) >> 8, nw & 0xff);
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "%s/%d", address, prefixLength);
    }
}
