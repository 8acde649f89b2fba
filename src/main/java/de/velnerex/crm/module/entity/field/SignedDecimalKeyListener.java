package de.velnerex.crm.module.entity.field;

import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

import de.velnerex.crm.module.session.parcelable.metadata.AttributeMetaDataParcelable;
import de.velnerex.crm.util.Utilities;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Key listener for decimal fields: accepts digits, one decimal separator and one minus sign in
 * front. The separator is the one of the default locale, the same locale the decimal fields parse
 * with; a typed '.' or ',' is turned into it. The attribute properties limit the input: with
 * editDigits above 0 at most that many digits may follow the separator, and with a minimum of 0 or
 * more no minus sign can be typed.
 */
public class SignedDecimalKeyListener extends NumberKeyListener {

    /**
     * Both '.' and ',' are accepted so either key works in any locale; filter turns them into the
     * locale's separator. '-' is accepted even for fields that may not be negative and is then
     * refused by isValidInput.
     */
    private static final char[] ACCEPTED_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '.', ','};

    private final char    mDecimalSeparator;
    private final int     mMaxFractionDigits;
    private final boolean mSigned;

    public SignedDecimalKeyListener(AttributeMetaDataParcelable attributeProperties) {
        mDecimalSeparator = DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
        mMaxFractionDigits = attributeProperties != null ? attributeProperties.editDigits : 0;
        // Without attribute properties there are no limits: a minus sign is allowed and any number
        // of fraction digits.
        mSigned = attributeProperties == null || !isNotNegative(attributeProperties.minimum);
    }

    /**
     * An empty or unparsable minimum counts as possibly negative, so the minus sign stays allowed.
     * "0" or "2.5" give true and "-1" gives false.
     */
    private static boolean isNotNegative(String minimum) {
        if (Utilities.isEmpty(minimum)) {
            return false;
        }
        try {
            return Double.parseDouble(minimum) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED_CHARS;
    }

    @Override
    public int getInputType() {
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        if (mSigned) {
            inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        }
        return inputType;
    }

    /**
     * Drops characters that are not accepted, turns '.' and ',' into the locale's separator and
     * refuses the change if the text afterwards is no valid (partial) decimal number.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The base class drops characters not in ACCEPTED_CHARS and returns null when it kept all
        // of them.
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        CharSequence insert = filtered != null ? filtered : source.subSequence(start, end);

        // The separators are replaced in place so spans of the source stay where they are.
        SpannableStringBuilder converted = null;
        for (int i = 0; i < insert.length(); i++) {
            char c = insert.charAt(i);
            // Only a '.' or ',' that differs from the locale's separator is replaced. With a
            // German locale a typed '.' becomes ','.
            if ((c == '.' || c == ',') && c != mDecimalSeparator) {
                if (converted == null) {
                    converted = new SpannableStringBuilder(insert);
                }
                converted.replace(i, i + 1, String.valueOf(mDecimalSeparator));
            }
        }
        if (converted != null) {
            insert = converted;
        }

        // The whole text after the edit is checked. With dest "12,3" and "4" typed at the end,
        // "12,34" is checked.
        String result = dest.subSequence(0, dstart).toString() + insert + dest.subSequence(dend, dest.length());
        if (!isValidInput(result)) {
            // Returning the replaced range puts the old text back, so the edit is undone.
            return dest.subSequence(dstart, dend);
        }
        // null keeps the source unchanged.
        return converted != null ? converted : filtered;
    }

    /**
     * A minus is allowed only at position 0 and only when signed, with at most one separator and
     * digits otherwise. Empty text, a lone minus and a lone separator pass as steps on the way to
     * a number.
     */
    private boolean isValidInput(String text) {
        int separatorPos = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '-') {
                if (i != 0 || !mSigned) {
                    return false;
                }
            } else if (c == mDecimalSeparator) {
                if (separatorPos >= 0) {
                    return false;
                }
                separatorPos = i;
            } else if (c < '0' || c > '9') {
                return false;
            }
        }
        // Fraction digits are counted after the separator. "3,141" has 5 - 1 - 1 = 3, which passes
        // with editDigits 3 or more, or with editDigits 0 or below (no limit).
        return separatorPos < 0 || mMaxFractionDigits <= 0 || text.length() - separatorPos - 1 <= mMaxFractionDigits;
    }
}
