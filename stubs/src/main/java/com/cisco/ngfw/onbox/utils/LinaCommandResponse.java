// Stand-in for the firewall data plane's command channel (a host this machine lacks): the reply
// text to one command sent through ConfigDispatcherCommunicator.
package com.cisco.ngfw.onbox.utils;

public class LinaCommandResponse {
	private final String response;

	public LinaCommandResponse(String response) {
		this.response = response;
	}

	public String getResponse() {
		return response;
	}
}
