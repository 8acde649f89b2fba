package de.velnerex.crm.module.entity.field;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

import androidx.annotation.NonNull;

import java.math.BigInteger;
import java.util.regex.Pattern;

/**
 * Key listener for whole-number fields: accepts digits and one minus sign in front. Input that
 * would leave the range of the field's number type (e.g. more than Integer.MAX_VALUE for an
 * Integer field) is refused, so the typed text can always be converted into the field's value.
 *
 * @param <T> the number type of the field (Integer, Long, ...)
 */
public class SignedIntegerKeyListener<T extends Number> extends NumberKeyListener {

    /**
     * There is no '.' or ',', so the base class drops separators before the range check.
     */
    private static final char[] ACCEPTED_CHARS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-'};

    /**
     * Matches digits with an optional leading minus. It also matches "" and "-", which are handled
     * separately below.
     */
    private static final Pattern SIGNED_INTEGER = Pattern.compile("-?[0-9]*");

    private final Class<T> mNumberType;

    public SignedIntegerKeyListener(@NonNull Class<T> numberType) {
        mNumberType = numberType;
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED_CHARS;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
    }

    /**
     * Lets the base class drop every character that is not accepted, then checks the text as it
     * would be after the change. A change that gives no valid signed number is refused.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        CharSequence insert = filtered != null ? filtered : source.subSequence(start, end);

        // For an Integer field holding "214748364", appending "8" gives 2147483648, above
        // Integer.MAX_VALUE (2147483647). The parse then fails and the key is refused.
        String result = dest.subSequence(0, dstart).toString() + insert + dest.subSequence(dend, dest.length());
        if (!isValidInput(result)) {
            // Returning the replaced range keeps the old text, so the edit is undone.
            return dest.subSequence(dstart, dend);
        }
        // Null from the base class keeps the source as typed.
        return filtered;
    }

    private boolean isValidInput(String text) {
        if (!SIGNED_INTEGER.matcher(text).matches()) {
            return false;
        }
        // Empty text or a lone minus are steps on the way to a number.
        if (text.isEmpty() || text.equals("-")) {
            return true;
        }
        try {
            if (Integer.class.equals(mNumberType)) {
                Integer.parseInt(text);
            } else if (Long.class.equals(mNumberType)) {
                Long.parseLong(text);
            } else if (Short.class.equals(mNumberType)) {
                Short.parseShort(text);
            } else if (Byte.class.equals(mNumberType)) {
                Byte.parseByte(text);
            } else {
                // Types other than the four above get no range limit, only the syntax check.
                new BigInteger(text);
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
