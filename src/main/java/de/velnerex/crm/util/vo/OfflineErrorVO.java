package de.velnerex.crm.util.vo;

/**
 * Plain holder for the title and message shown in the offline error view; both fields stay null
 * until set.
 */
public class OfflineErrorVO
{

	/**
	 * Title of the error view
	 */
	public String mOffineErrorTitle;

	/**
	 * Error Message in offline view
	 */
	public String mOfflinErrorMessage;

}
