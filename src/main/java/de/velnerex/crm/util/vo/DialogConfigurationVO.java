package de.velnerex.crm.util.vo;

import de.velnerex.crm.module.view.dialog.ConfirmMessageDialogFragment;

/**
 * Value Object for configuring a dialog displaying a message.
 * 
 */
public class DialogConfigurationVO
{
	//@formatter:off
	public static final String DIALOG_TAG_HTTP_ERROR = "HTTP_ERROR";
	/**
	 * Each tag is a distinct constant string, so a listener can tell which situation raised a
	 * dialog by comparing the tag it receives with these values.
	 */
	public static final String DIALOG_TAG_REST_CALL_TIMED_OUT = "REST_TIMED_OUT";
	public static final String DIALOG_TAG_OFFLINE_FAILURE = "OFFLINE_FAILURE";
	public static final String DIALOG_TAG_CERTIFICATE_FAILURE = "CERTIFICATE_FAILURE";
	public static final String DIALOG_TAG_MODULE_FAILURE = "MODULE_FAILURE";
	public static final String DIALOG_TAG_DOC_TOO_LARGE = "DOCUMENT_TOO_LARGE";
	public static final String DIALOG_TAG_OPEN_PLAY_STORE = "OPEN_PLAY_STORE";
	public static final String DIALOG_TAG_LEVEL_MAX_COUNT = "LEVEL_MAX_COUNT";
	public static final String DIALOG_TAG_SELECT_DEPVIEW_ACTION = "SELECT_DEPVIEW";
	public static final String DIALOG_TAG_REFRESH_ACTION = "REFRESH_ACTION";
	public static final String DIALOG_TAG_FAVORITE_ACTION = "FAVORITE_ACTION";
	public static final String DIALOG_TAG_NEW_ACTION = "NEW_ACTION";
	public static final String DIALOG_TAG_CLOSE_ACTION = "CLOSE_ACTION";
	public static final String DIALOG_TAG_SELECT_ENTRY_ACTION = "SELECT_ENTRY_ACTION";
	public static final String DIALOG_TAG_EXECUTE_LINK_ACTION = "EXECUTE_LINK_ACTION";
	public static final String DIALOG_TAG_ASK_BIOMETRIC_AUTHENTICATION_ACTION = "ASK_BIOMETRIC_AUTHENTICATION_ACTION";

	/**
	 * Built from the fragment's fully qualified class name, so it stays unique against the short
	 * literal tags above and follows the class if it is renamed or moved.
	 */
	public static final String DIALOG_TAG_CONFIRM_DIALOG_FRAGMENT = ConfirmMessageDialogFragment.class.getName();
	/**
	 * Has no default and stays null until a caller assigns it.
	 */
	public String mDialogTagForListener;

	/**
	 * This String can identify the dialog caller (e.g. for usage in
	 * onClickListeners or dialog layouts)
	 * 
	 * This is an optional String value and null per default
	 */
	public String mDialogCallerId;
	/**
	 * Title text (if you like)
	 */
	public String mTitle;

	/**
	 * Message text to inform user
	 */
	public String mMessage;

	/**
	 * true if this dialog could be closed by back or click outside. false if
	 * dialog must be closed by handling button press.
	 */
	public boolean mIsCloseable = false;

	/**
	 * Text of positive button (if any)
	 */
	public String mPositiveButtonText;

	/**
	 * Text of negative button (if any)
	 */
	public String mNegativeButtonText;	

	/**
	 * Text of neutral button (if any)
	 */
	public String mNeutralButtonText;	
}
