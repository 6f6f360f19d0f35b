package com.aries.view.util;

/**
 * An address pattern of the permission settings: an exact address, a '*' wildcard in place of
 * any part (192.168.*.*), or a CIDR block (10.0.0.0/8).
 */
public class IPAddrPattern {
	private final String pattern;

	public IPAddrPattern(String pattern) {
		this.pattern = pattern;
	}

	public boolean match(String ip) {
		if (ip == null || pattern.isEmpty()) return false;
		int slash = pattern.indexOf('/');
		if (slash > 0) return matchCidr(pattern.substring(0, slash), Integer.parseInt(pattern.substring(slash + 1).trim()), ip);
		String[] want = pattern.split("\\.");
		String[] have = ip.split("\\.");
		if (want.length != have.length) return pattern.equals(ip);
		for (int i = 0; i < want.length; i++) {
			if (!want[i].equals("*") && !want[i].equals(have[i])) return false;
		}
		return true;
	}

	private static boolean matchCidr(String network, int bits, String ip) {
		long net = toLong(network), addr = toLong(ip);
		if (net < 0 || addr < 0) return false;
		long mask = bits == 0 ? 0 : (0xFFFFFFFFL << (32 - bits)) & 0xFFFFFFFFL;
		return (net & mask) == (addr & mask);
	}

	private static long toLong(String ip) {
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) return -1;
		long value = 0;
		try {
			for (String p : parts) value = (value << 8) | (Integer.parseInt(p) & 0xFF);
		} catch (NumberFormatException e) {
			return -1;
		}
		return value;
	}

	@Override
	public String toString() {
		return pattern;
	}
}
