/*
 * X509 trust manager type that sessions carry into their TLS setup.
 */
package com.cisco.smx.reporting.monitor.communication;

import javax.net.ssl.X509TrustManager;

public interface CommunicationTrustManager extends X509TrustManager {

}
