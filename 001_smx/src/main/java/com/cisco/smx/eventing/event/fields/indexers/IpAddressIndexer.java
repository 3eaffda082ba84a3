package com.cisco.smx.eventing.event.fields.indexers;

/**
 * An address as the fixed-width hex of its 16-byte form (IPv4 as ::ffff:a.b.c.d), so that
 * term ranges are address ranges.
 */
public class IpAddressIndexer extends ToStringIndexer {

	/**
	 * 16 bytes is the IPv6 width; IPv4 addresses are widened to it so all terms have one length.
	 */
	private static final int IPV6_LENGTH = 16;

	@Override
	public ConstraintType getConstraintType() {
		return ConstraintType.IP_ADDRESS;
	}

	@Override
	protected String toTerm(Object value) {
		byte[] address = (byte[]) value;
		byte[] full = new byte[IPV6_LENGTH];
		// A 16-byte address is used as it is; a 4-byte one goes to bytes 12-15 behind 0xff 0xff at
		// bytes 10-11.
		if (address.length == IPV6_LENGTH) {
			full = address;
		} else {
			full[10] = (byte) 0xff;
			full[11] = (byte) 0xff;
			System.arraycopy(address, 0, full, 12, address.length);
		}
		StringBuilder hex = new StringBuilder(2 * IPV6_LENGTH);
		for (byte b : full) {
			// Two lower-case hex digits per byte, high nibble first, so terms sort like the bytes;
			// & 0xf drops the sign of negative bytes.
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
