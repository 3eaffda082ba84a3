package com.cisco.smx.eventing.event.fields.constraint;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * An address interval. An open end is the all-zero or all-one address of the bound's family, so
 * both ends are always set.
 */
public class IpRange {

	private final InetAddress _start;
	private final InetAddress _end;
	private final boolean _includeLow;
	private final boolean _includeHigh;

	private IpRange(InetAddress start, InetAddress end, boolean includeLow, boolean includeHigh) {
		_start = start;
		_end = end;
		_includeLow = includeLow;
		_includeHigh = includeHigh;
	}

	/** An inclusive range; start == end is a single address. */
	public static IpRange allocateRange(InetAddress start, InetAddress end) {
		// Both ends should have the same length; contains checks val against start's length only.
		return new IpRange(start, end, true, true);
	}

	/** A half-open range: LT/LTE bound the top, GT/GTE the bottom. */
	public static IpRange allocateRange(InetAddress addr, FieldConstraint.Operator op) {
		// 4 bytes for IPv4, 16 for IPv6; the open end is built to the same length.
		int len = addr.getAddress().length;
		InetAddress zero = filled(len, (byte) 0);
		InetAddress ones = filled(len, (byte) 0xff);
		switch (op) {
			case LT:
				return new IpRange(zero, addr, true, false);
			case LTE:
				return new IpRange(zero, addr, true, true);
			case GT:
				return new IpRange(addr, ones, false, true);
			case GTE:
				return new IpRange(addr, ones, true, true);
			default:
				// RNG, or any other operator, gives the single address.
				return allocateRange(addr, addr);
		}
	}

	private static InetAddress filled(int len, byte b) {
		byte[] bytes = new byte[len];
		Arrays.fill(bytes, b);
		try {
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			// 4 or 16 bytes, as taken from an InetAddress
			throw new RuntimeException(e);
		}
	}

	/**
	 * Compares unsigned, byte by byte; an address of the other family is not contained.
	 */
	public boolean contains(byte[] val) {
		byte[] start = _start.getAddress();
		byte[] end = _end.getAddress();
		// null is never contained.
		if (val == null || val.length != start.length) {
			return false;
		}
		int c = Arrays.compareUnsigned(val, start);
		if (c < 0 || (c == 0 && !_includeLow)) {
			return false;
		}
		c = Arrays.compareUnsigned(val, end);
		return c < 0 || (c == 0 && _includeHigh);
	}

	public boolean isRange() {
		// False only for an inclusive range with equal ends, a single address.
		return !(_includeLow && _includeHigh && _start.equals(_end));
	}

	public InetAddress getStartAsInet() {
		return _start;
	}

	public InetAddress getEndAsInet() {
		return _end;
	}

	public boolean includeLow() {
		return _includeLow;
	}

	public boolean includeHigh() {
		return _includeHigh;
	}

	@Override
	public String toString() {
		return (_includeLow ? "[" : "(") + _start.getHostAddress() + "-" + _end.getHostAddress() + (_includeHigh ? "]" : ")");
	}
}
