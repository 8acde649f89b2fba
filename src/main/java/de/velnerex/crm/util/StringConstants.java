/*
 * Holds the shared string and integer keys that the client uses for intent actions and extras,
 * activity request codes and preference entries. The code that writes a value and the code that
 * reads it agree on one name through these constants. Only constants are declared here, with no
 * behavior.
 */
package de.velnerex.crm.util;

/**
 * Class with all available string constants for the client.
 */
public class StringConstants
{
    /* Intent Action */
    public static final String CLOSE_APP = "EXIT";

    /**
     * Read together with PREF_KEY_SESSIONTOKEN in ConnectionSettings.buildRelationGraphURLParams.
     * That method adds the URL-encoded user name, the custLayer parameter and the token only when
     * both stored values are non-empty.
     */
    public static final String PREF_KEY_USERNAME = "Username";
    public static final String PREF_KEY_PASSWORD = "Password";
    public static final String PREF_KEY_SERVER_VERSION = "serverVersion";
    public static final String PREF_KEY_PREFERENCES_FILENAME = "preferencesFileName";
    public static final String PREF_KEY_AUTOLOGIN = "AutoLogin";
    public static final String PREF_KEY_SESSIONTOKEN = "sessionToken";
    public static final String PREF_KEY_ENTERED_USERNAME = "EnteredUsername";
    public static final String PREF_KEY_APP_IN_LOGIN_MODE = "appIsInLoginMode";
    public static final String PREF_KEY_GLOBAL_NOTIFICATIONS_ENABLED =
        "GlobalNotificationsEnabled";
    public static final String DEPENDENT_WSP_COUNT = "dependentWspCount";
    public static final String PREF_KEY_SERVICE_REQUEST_MAIL = "serviceRequestMail";
    /* Activity request token */
    public static final int OPEN_CROP_VIEW_REQUEST = 2;
    /**
     * The request codes 2, 3, 42, 43 and 44 are all distinct, so a result callback can tell which
     * started activity answered. A new request code must not reuse any of these values.
     */
    public static final int PASSCODE_AUTHENTICATE = 3;
    public static final int OPEN_CAMERA_REQUEST = 42;
    public static final int OPEN_GALLERY_REQUEST = 43;
    public static final int OPEN_FILE_PICKER_REQUEST = 44;
    public static final String INFOBOARD_V2_CALLBACK = "InfoboardMessage";
    /**
     * Holds the same text, entityName, as ENTITY_NAME, so a value stored under either key is read
     * back under the other.
     */
    public static final String ENTITY = "entityName";
    public static final String LAST_SYNC_DATE = "lastSyncDate";
    public static final String COMMAND_EXECUTION_TIMER = "COMMANDExecutionTimer";
    /* Shared preferences String keys */
    public static final String APPSETTINGS = "appSettings";
    public static final String FILE_UPLOAD_ID = "uploadFiles";
    public static final String ENTITY_METADATA = "entityMetaData";
    public static final String ATTRIBUTE_METADATA = "attributeMetadata";
    // Intent extra value string constants
    public static final String ENTITY_NAME = "entityName";
    public static final String ENTITY_PK = "pk";
    public static final String DISPLAY_NAME = "displayName";
    public static final String WORKSPACE = "workSpace";
    public static final String DEPENDENT_CONTEXT = "dependentContext";
    public static final String WSP_TABLE_MODEL = "wspTableModel";
    public static final String CALLER_TAG = "fragmentCallerTag";
    public static final String CURRENT_CIRCUM_SEARCH = "circumSearch";
    public static final String CURRENT_CIRCUM_VALUE = "circumValue";
    public static final String CHILDREN_LIST = "children_list";
    public static final String SELECTED_LIST_ITEMS = "selectedListItems";
    public static final String SELECTED_COMMAND_ENTITIES = "selectedCommandEntities";
    public static final String SELECTED_LIST_INDEX = "selectedListIndex";
    public static final String VERSION_NAME = "crmVersionName";
    public static final String VIEW_ID = "viewId";
    public static final String COMMA = ",";
    public static final String DOT = ".";
    public static final String USE_COMPACT_TABS = "useCompactTabs";
    public static final String IS_ACTION_MODE_ENABLED = "isActionModeEnabled";
    public static final String IS_OFFLINE_MODE_ENABLED = "isOfflineModeEnabled";
    public static final String FIREBASE_DEVICE_TOKEN = "firebaseDeviceToken";
    public static final String SIGNATURE_LICENSE_KEY = "signatureLicenseKey";
    public static final String BACKGROUND_PICTURE_CHECKSUM = "background_picture_checksum";
    public static final String DO_SORT_LIST = "doSortList";
    public static final String WEBVIEW_VALUE = "webview_value";
    public static final String WEBVIEW_URL = "webview_url";
    public static final String CAMERA_IMAGE_TMP = "CameraImageTmp";
    public static final String MINUS = "-";
    public static final String BIOMETRIC_LOGIN_ENABLED = "biometric_login_enabled";
    /**
     * The separator is the two-character sequence ;; rather than a single character like COMMA,
     * DOT or MINUS.
     */
    public static final String DELIMITER = ";;";
    public static final String INTEND_LOGOUT = "intended_logout";
    public static final String AVOID_BIOMETRIC_REQUEST = "avoid_biometric_request";
    public static final String CREDENTIAL_OPTION_TYPE = "credential_option_type";
    public static final String GROUPWARE_CONFIG_EXISTS = "groupwareConfigExists";
    public static final String CREATED_DOCUMENT_PKS = "created_document_pks";
    public static final String ROOT_FOLDER_DISPLAYNAME = "root_folder_displayname";
    public static final String EDITABLE = "editable";
    public static final String DOCUMENT_CACHE_ID = "crmDocs";
    public static final String IMAGE_CACHE_ID = "crmImages";
    public static final String FRAGMENT_CONTAINER_TAB_POSITION = "fragmentContainerTabPosition";
}
