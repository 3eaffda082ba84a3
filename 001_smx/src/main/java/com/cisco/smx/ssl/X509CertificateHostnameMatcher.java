/*
 * Collects the host identities that a certificate names and tests a host name or IP literal
 * against them. The constructor takes the first CN of the subject and each DNS or IP subject
 * alternative name, and addNameFromCertificate sorts each into IP addresses, wildcard patterns or
 * plain names. matches parses its input the same way and checks addresses, then exact names, then
 * wildcards, returning true on the first hit.
 */
package com.cisco.smx.ssl;

import com.cisco.smx.common.util.LogUtil;

import java.net.IDN;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import sun.net.util.IPAddressUtil;

public class X509CertificateHostnameMatcher {
	static final String mClazz = X509CertificateHostnameMatcher.class.getName();

	/**
	 * GeneralName tag numbers from RFC 5280 for dNSName and iPAddress.
	 */
	static final int SUBJECT_ALT_NAME_TYPE_DNS_NAME = 2;
	static final int SUBJECT_ALT_NAME_TYPE_IP_ADDRESS = 7;

	/**
	 * Filled only by the constructor; matches only reads them.
	 */
	final X509Certificate mCertificate;
	final List<String> mCertificateNames;
	final List<String> mWildcardRegExpressions;
	final List<InetAddress> mInetAddresses;

	public X509CertificateHostnameMatcher(X509Certificate certificate) throws CertificateParsingException {
		this.mCertificate = certificate;
		if (certificate == null)
			throw new IllegalArgumentException();

		this.mCertificateNames = new LinkedList<String>();
		this.mWildcardRegExpressions = new LinkedList<String>();
		this.mInetAddresses = new LinkedList<InetAddress>();

		// Extract the name from the first CN of the subject distinguished name.
		try {
			final X500Principal subject = certificate.getSubjectX500Principal();
			if (subject != null) {
				final LdapName ldapDN = new LdapName(subject.getName());
				for (final Rdn rdn : ldapDN.getRdns()) {
					// Stops at the first CN that getRdns yields, even when its value is not a
					// String.
					if ("CN".equalsIgnoreCase(rdn.getType())) {
						if (rdn.getValue() instanceof String) {
							addNameFromCertificate((String)rdn.getValue());
						}
						break;
					}
				}
			}
		} catch (InvalidNameException ex) {
			throw new CertificateParsingException("Certificate subject is not a valid (RFC 2253) name string");
		}

		// Extract names from the subject alternative names extension.
		final Collection<List<?>> subjectAlternativeNames = certificate.getSubjectAlternativeNames();
		if (subjectAlternativeNames != null) {
			// Each entry lists a type code followed by the value; entries with fewer than two
			// items are skipped.
			for (final List<?> altName : certificate.getSubjectAlternativeNames()) {

				// All entries are a list of the name type and the name itself
				if (altName.size() > 1) {
					final Object nameType = altName.get(0);

					if (nameType instanceof Integer) {
						final int nameTypeCode = (Integer)nameType;
						switch (nameTypeCode) {
						case SUBJECT_ALT_NAME_TYPE_DNS_NAME:
						case SUBJECT_ALT_NAME_TYPE_IP_ADDRESS:

							final Object name = altName.get(1);
							if (name instanceof String) {
								addNameFromCertificate((String)name);
							}
							break;
						default:
							// Other name types, such as email or URI, are ignored.
							break;
						}
					}
				}
			}
		}
	}

	private void addNameFromCertificate(String name) throws CertificateParsingException {
		// Cert includes either IP addresses or CA canonicalized domain names
		try {
			if (IPAddressUtil.isIPv4LiteralAddress(name)) {
				this.mInetAddresses.add(InetAddress.getByAddress(IPAddressUtil.textToNumericFormatV4(name)));
			} else if (IPAddressUtil.isIPv6LiteralAddress(name)) {
				this.mInetAddresses.add(InetAddress.getByAddress(IPAddressUtil.textToNumericFormatV6(name)));
			} else if (name.startsWith("*.")) {
				// A leading "*." covers exactly one label: *.example.com matches web-1.example.com
				// but not example.com or a.b.example.com, since the label pattern allows no dot
				// and must start with an alphanumeric.
				this.mWildcardRegExpressions.add("\\p{Alnum}(\\p{Alnum}|-)*\\." + Pattern.quote(name.substring(2)));
			} else {
				this.mCertificateNames.add(name);
			}
		} catch (UnknownHostException ex) {
			// A literal whose bytes getByAddress rejects is reported as a malformed certificate.
			throw new CertificateParsingException("Invalid IP address value in certificate");
		}
	}

	/**
	 * IP literals are compared as addresses, so ::1 and 0:0:0:0:0:0:0:1 match each other. Other
	 * input is first converted with IDN.toASCII, and a name it rejects yields false.
	 */
	public boolean matches(String nameOrIPAddress) {
		InetAddress addr = null;

		if (IPAddressUtil.isIPv4LiteralAddress(nameOrIPAddress)) {
			try {
				addr = InetAddress.getByAddress(IPAddressUtil.textToNumericFormatV4(nameOrIPAddress));
			} catch (UnknownHostException ex) { addr = null; }
		} else if (IPAddressUtil.isIPv6LiteralAddress(nameOrIPAddress)) {
			try {
				addr = InetAddress.getByAddress(IPAddressUtil.textToNumericFormatV6(nameOrIPAddress));
			} catch (UnknownHostException ex) { addr = null; }
		} else {
			try {
				nameOrIPAddress = IDN.toASCII(nameOrIPAddress, 0);
			} catch (IllegalArgumentException ex) {
				LogUtil.info(mClazz, "The string \"", nameOrIPAddress, "\" cannot be used as an internationalized domain name", null);
				return false;
			}
		}

		if (addr != null) {
			for (final InetAddress certAddr : mInetAddresses) {
				if(certAddr.equals(addr)) {
					return true;
				}
			}
		}

		// Check for a domain name match

		for (final String certificateName : mCertificateNames) {
			// An IP literal that matched no address still reaches these text comparisons
			// unchanged.
			if (nameOrIPAddress.equalsIgnoreCase(certificateName)) {
				return true;
			}
		}

		// Not any other name, check against wildcard DNS names

		for (final String wildcardRegex : mWildcardRegExpressions) {
			// Patterns are compiled on every call and matched case-insensitively against the whole
			// input.
			Pattern pattern = Pattern.compile(wildcardRegex, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(nameOrIPAddress);
			if (matcher.matches()) {
				return true;
			}
		}

		return false;
	}
}
