/*
 * Enumerates 23 constants with no fields or methods, so reordering or renaming them changes the
 * results of ordinal() and name() for callers.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

public enum AttributeType {
	DATE_TEXT_FIELD,
	SPLITTED_DATE_TIME_FIELD,
	LOOKUP_FIELD,
	DECIMAL_FIELD,
	BIGDECIMAL_FIELD,
	INTEGER_TEXT_FIELD,
	LONG_TEXT_FIELD,
	EDITOR_PANE,
	TEXT_FIELD,
	FAX_FIELD,
	HTML_EDITOR,
	IMAGE_SELECTION_FIELD,
	JCHECK_BOX,
	JRADIO_BUTTON,
	LIST_VIEW,
	MAIL_FIELD,
	PASSWORD_FIELD,
	REGEX_FORMATTED_TEXT_FIELD,
	UPPERCASE_REGEX_FORMATTED_TEXT_FIELD,
	TELEPHONE_FIELD,
	URL_FIELD,
	DEFAULT,
	LOCATION_FIELD
}
