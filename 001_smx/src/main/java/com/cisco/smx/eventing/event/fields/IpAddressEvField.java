package com.cisco.smx.eventing.event.fields;

import com.cisco.smx.common.util.IpUtils;
import com.cisco.smx.common.util.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * This class holds the IpAddressEvField data and the same can be stored in
 * the cache. Method of this class are used to return the InetAddress.
 * 
 */

public class IpAddressEvField extends EvField implements AssignableField {
	public static final byte IPV4 = 0x01;
	public static final byte IPV6 = 0x02;
	public static final char IPV4_SEPERATOR = '.';
	public static final char IPV6_SEPERATOR = ':';
	public static final int IPV4_LENGTH = 4;
	public static final int IPV6_LENGTH = 16;
	
	/**
	 * @param id
	 * @param ip
	 */
	public IpAddressEvField(int id, String ip) {
		super(id);
		initFromString(ip);
	}

	/**
	 * @param id
	 * @param value
	 */
	public IpAddressEvField(int id, long value) {
		super(id);
		type = IPV4;
		bytes = IpUtils.ipV4ToBytes(value);
	}

	/**
	 * @param id
	 * @param value
	 */
	public IpAddressEvField(int id, int value) {
		super(id);
		type = IPV4;
		bytes = IpUtils.ipV4ToBytes(value);
	}

	/**
	 * @param id
	 * @param address
	 */
	public IpAddressEvField(int id, byte[] address) {
		super(id);
		setByteAddress(address);
	}

	/**
	 * Type follows the byte length: 4 bytes is IPv4, anything else is taken as IPv6.
	 */
	public IpAddressEvField(int id, InetAddress inetAddress) {
		super(id);
		bytes = inetAddress.getAddress();
		type = bytes.length == IPV4_LENGTH ? IPV4 : IPV6;
	}

	/**
	 * Only 4 or 16 byte arrays are accepted; the array is kept as given, not copied, so later
	 * changes by the caller show through.
	 */
	private void setByteAddress(byte[] address) {
		if (address.length == IPV4_LENGTH) {
			type = IPV4;
		} else if (address.length == IPV6_LENGTH) {
			type = IPV6;
		} else {
			throw new RuntimeException(
					"Unknown type of IP address. Length is " + address.length
							+ " bytes");
		}
		this.bytes = address;
	}

	/**
	 * A string holding ':' is parsed as IPv6; if the parser yields 4 bytes the field is treated as
	 * IPv4. Anything else is parsed as dotted IPv4.
	 */
	private void initFromString(String s) {
		if (s.indexOf(IPV6_SEPERATOR) > -1) {
			bytes = IpUtils.ipV6ToByteArray(s);
			if (bytes != null && bytes.length == IPV4_LENGTH) {
				type = IPV4;
			} else {
				type = IPV6;
			}
		} else {
			bytes = IpUtils.ipV4ToByteArray(s);
			type = IPV4;
		}
	}

	/**
	 * Assign the value of the information element.
	 * 
	 * @param value
	 *            byte array, string value.
	 */
	@Override
	public void assignValue(AssignableValue value) {
		// Replaces both bytes and type, so one field instance can change between IPv4 and IPv6.
		initFromString(value.getStringValue());
	}

	/**
	 * Get the value of the field.
	 * 
	 * @return the value
	 */
	@Override
	public Object getValue() {
		return bytes;
	}

	/**
	 * Returns the comparable value of event field.
	 */
	@Override
	public Object getComparableValue() {
		return this.getCompactString();
	}

	/**
	 * Get the IPV4 value as integer.
	 * 
	 * @return the value
	 */

	public int getIpV4AsIntValue() {
		return IpUtils.ipV4ToInt(bytes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "(" + getId() + ")=" + getDisplayString();
	}

	/**
	 * Get the display string of the address. This will not return the compact
	 * string.
	 * 
	 * @return the value
	 */
	@Override
	public String getDisplayString() {
		String displayString = null;
		if (type == IPV4) {
			return getAsInetAddress().getHostAddress();
		} 
		displayString = IpUtils.getUnCompressedIpv6Address(bytes);
		if (displayString.indexOf(":") != -1) {
			try {
				displayString = IpUtils.getNormalizedFormIpv6Address(displayString);
				} catch (Exception e) {
					LogUtil.error(IpAddressEvField.class, "Error during display of IPV6 address",
							e);
					/* Use the default IPV6 address conversion using InetAddress class. This 
					will work on every valid input address string, but will get rid of non-zero 
					values in the final string, if the input IPV6 string representation has non-zero 
					values in the region of ::
					
					Use this as fallback*/
					displayString = getAsInetAddress().getHostAddress();
				}
		}
		return displayString;
	}
	
	public String getCompactString() {
		return IpUtils.toCompactString(bytes);
	}

	/**
	 * getByAddress only throws for lengths other than 4 or 16, which the constructors taking
	 * arrays reject.
	 */
	public InetAddress getAsInetAddress() {
		try {
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException ex) {
			// Ex-cannot-happen
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Overridden together with equals because byte arrays use identity for equals and hashCode;
	 * Arrays compares content.
	 */
	@Override
	public int hashCode() {
		return getId() + Arrays.hashCode(bytes);
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;

		if (obj != null) {
			if (obj instanceof IpAddressEvField) {
				IpAddressEvField e = (IpAddressEvField) obj;
				if (e.getId() == this.getId()) {
					ret = Arrays
							.equals((byte[]) e.getValue(), bytes);

				}
			}
		}
		return ret;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public byte getType() {
		return type;
	}

	/**
	 * Declared after the constructors but initialized before their bodies run, so type starts as
	 * IPV4 in every constructor.
	 */
	private byte type = IPV4;
	private byte[] bytes;

	@Override
	public String getDisplayString(Long eventTypeCatalogVersion) {
		return getDisplayString();
	}
	
	@Override
	public int getValueHashCode() {
		return Arrays.hashCode(bytes);
	}
}
