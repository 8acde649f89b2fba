/*
 * Login outcomes passed through DefaultObservable, each with a numeric code from 0 to 3 and a
 * readable reason phrase.
 */
package de.velnerex.crm.module.session;

public enum LoginStatus {

    LOGIN_FAILED(0, "Login failed"), 
	LOGIN_OK(1, "Login success"),
	LOGIN_IN_PROGRESS(2, "Login is in progress"),
    LOGIN_UPDATED(3, "Login settings updated");

    private int code;
    private String reason;

    LoginStatus(int code, String reason) {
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
