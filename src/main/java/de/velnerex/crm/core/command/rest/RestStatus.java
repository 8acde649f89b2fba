/*
 * Status codes compared against mResponseCode. 200, 401 and 408 are standard HTTP codes.
 * CommandRestTask assigns 10002 and 10003 itself, after an exception and not from a server reply.
 */
package de.velnerex.crm.core.command.rest;

public enum RestStatus {

	RESPONSE_OK(200, "Response ok"), AUTH_FAILED(401, "Authorization failed"), COST_INTENSIVE(603, "Search is cost intensive"), VALIDATION_FAILED(605, "Validation failed"), INVALID_WORKSPACE(607, "Invalid WorkSpace"), INVALID_CONNECTION_SETTINGS(10002, "Invalid Connection Settings"), TIMED_OUT(408, "Connection timed out"), CERTIFICATE_FAILURE(10003, "Certificate failure");

	private int code;
	private String reason;

	private RestStatus(int code, String reason) {
		this.code = code;
		this.reason = reason;
	}

	public int getStatusCode() {
		return code;
	}

	public String getReasonPhrase() {
		return reason;
	}
}
