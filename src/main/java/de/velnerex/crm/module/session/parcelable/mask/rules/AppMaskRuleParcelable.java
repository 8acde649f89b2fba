/*
 * Leaf node that tests one attribute from the container against a list of rule values with an
 * operator, optionally inverted by not. validate looks up the attribute by fieldName and handles
 * EMPTY on its own. For every other operator it dispatches on the attribute's runtime type to one
 * typed check per rule value, and the rule passes when any value matches. Each typed check turns
 * the rule value into the attribute's type through its string form, then logs and returns false
 * for operators it does not support.
 */
package de.velnerex.crm.module.session.parcelable.mask.rules;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import de.velnerex.crm.module.entity.field.vo.AbstractAttributeValueParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueBigDecimalParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueBooleanParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDataDimensionParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueDoubleParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueIntegerParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLongParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueLookupVOParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueStringParcelable;
import de.velnerex.crm.module.entity.field.vo.AttributeValueTimeStampParcelable;
import de.velnerex.crm.module.entity.field.vo.LookupVOParcelable;
import de.velnerex.crm.module.search.parcelable.AttributeContainerParcelable;
import de.velnerex.crm.util.Utilities;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppMaskRuleParcelable extends AbstractAppMaskRuleParcelable implements Parcelable {

    /**
     * EQUAL is supported by every typed check; the ordering operators apply to numbers and
     * timestamps, and CONTAINS, START_WITH and END_WITH to strings and lookups.
     */
    public enum Operator {
        EQUAL, GREATER_EQUAL, LESS_EQUAL, GREATER, LESS, CONTAINS, START_WITH, END_WITH,
        EMPTY //only the fact, whether there is a value, is checked an the values are not used
    }

    //Always needed
    public String fieldName;
    public Operator operator;
    /**
     * Rule values compared with the attribute; each is turned into text with String.valueOf before
     * parsing, so numbers and strings both work. Unused for EMPTY.
     */
    public List<Object> values;
    /**
     * Inverts the final outcome, for EMPTY as well as for the value operators.
     */
    public boolean not;

    public AppMaskRuleParcelable(){

    }

    /**
     * Reads the fields in the order writeToParcel writes them: name, operator name, value list,
     * then not as a byte. The operator is restored with valueOf, so the stored name must match a
     * constant.
     */
    private AppMaskRuleParcelable(Parcel in) {
        this.fieldName = in.readString();
        this.operator = Operator.valueOf(in.readString());
        this.values = new ArrayList<>();
        in.readList(this.values, AppMaskRuleParcelable.class.getClassLoader());
        this.not = in.readByte() == 1;
    }

    public static final Creator<AppMaskRuleParcelable> CREATOR = new Creator<AppMaskRuleParcelable>() {
        @Override
        public AppMaskRuleParcelable createFromParcel(Parcel in) {
            return new AppMaskRuleParcelable(in);
        }

        @Override
        public AppMaskRuleParcelable[] newArray(int size) {
            return new AppMaskRuleParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.fieldName);
        // The operator is stored by name rather than by ordinal, so reordering the enum constants
        // does not change parceled data.
        parcel.writeString(this.operator.name());
        parcel.writeList(this.values);
        parcel.writeByte((byte) (this.not ? 1 : 0));
    }

    @Override
    public boolean validate(AttributeContainerParcelable result, Map<String, Boolean> conditionResults) {
        //Get from map
        AbstractAttributeValueParcelable attributeValue = result.values.get(fieldName);

        //If not empty, we need a value
        if (operator != Operator.EMPTY) {
            // Every operator other than EMPTY needs a present attribute with a non-null value;
            // this returns false before not is applied, so a rule with not set also fails on a
            // missing field.
            if ((attributeValue == null) || (attributeValue.value == null)) {
                return false;
            }
        }

        //Special Treatment for EMPTY Rule
        if (operator == Operator.EMPTY) {
            boolean empty;
            // A lookup counts as empty when its lookup object is missing or its pk is an empty key
            // by isEmptyKey. A data dimension is judged by its checksum alone. Everything else is
            // judged by Utilities.isEmpty on the value, and a missing attribute counts as empty.
            if (attributeValue instanceof AttributeValueLookupVOParcelable) {
                empty = (((AttributeValueLookupVOParcelable) attributeValue).value == null)
                        || AttributeValueLookupVOParcelable.isEmptyKey(((AttributeValueLookupVOParcelable) attributeValue).value.pk);
            } else if (attributeValue instanceof AttributeValueDataDimensionParcelable) {
                empty = Utilities.isEmpty(((AttributeValueDataDimensionParcelable) attributeValue).checksum);
            } else {
                empty = (attributeValue == null) || (Utilities.isEmpty(attributeValue.value));
            }
            // With not false the rule passes on an empty field; with not true it passes on a
            // filled one.
            return not != empty;
        }

        //We need one matching value for the rule
        boolean ok = false;
        for (Object v : values) {
            // The type tests run in a fixed order and each branch ends the iteration, so exactly
            // one typed check handles each rule value.
            if (attributeValue instanceof AttributeValueBooleanParcelable) {
                //Treat Booleans
                boolean check = checkBooleanValue((AttributeValueBooleanParcelable) attributeValue, v);
                ok |= check;
                continue;
            }

            if (attributeValue instanceof AttributeValueLookupVOParcelable) {
                //Treat Lookup
                boolean check = checkLookupValue((AttributeValueLookupVOParcelable) attributeValue, v);
                ok |= check;
                continue;
            }

            if (attributeValue instanceof AttributeValueTimeStampParcelable) {
                //Treat Time Stamp
                boolean check = checkDateValue((AttributeValueTimeStampParcelable) attributeValue, v);
                ok |= check;
                continue;
            }

            if (attributeValue instanceof AttributeValueIntegerParcelable) {
                //Treat Integers
                boolean check = checkIntegerValue((AttributeValueIntegerParcelable) attributeValue, v);
                ok |= check;
                continue;
            }

            if (attributeValue instanceof AttributeValueLongParcelable) {
                //Treat Longs
                boolean check = checkLongValue((AttributeValueLongParcelable) attributeValue, v);
                ok |= check;
                continue;
            }

            if (attributeValue instanceof AttributeValueDoubleParcelable) {
                //Treat Double
                boolean check = checkDoubleValue((AttributeValueDoubleParcelable) attributeValue, v);
                ok |= check;
                continue;
            }

            if (attributeValue instanceof AttributeValueBigDecimalParcelable) {
                //Treat Decimals
                boolean check = checkDecimalValue((AttributeValueBigDecimalParcelable) attributeValue, v);
                ok |= check;
                continue;
            }

            if (attributeValue instanceof AttributeValueStringParcelable) {
                //Treat Strings
                boolean check = checkStringValue((AttributeValueStringParcelable) attributeValue, v);
                ok |= check;
            }

        }

        //Check the 'not' parameter and return
        return not != ok;
    }

    /**
     * Parses the rule value with Boolean.parseBoolean, so only the text "true" in any letter case
     * gives true, and anything else, including null, gives false; only EQUAL is supported.
     */
    private boolean checkBooleanValue(AttributeValueBooleanParcelable attributeValue, Object v) {
        boolean b = attributeValue.value;
        boolean by = Boolean.parseBoolean(String.valueOf(v));

        switch (this.operator) {
            case EQUAL:
                return (b == by);
            default:
                Log.e(this.getClass().getName(), "Error in rule for field [" + fieldName + "]: Operator [" + operator + "] is not supported for BooleanValues!");
                return false;
        }
    }

    /**
     * Matches the rule value's text against the lookup's pk, key and description and passes if any
     * one of the three fits; null parts are skipped for the text operators. The lookup object is
     * non-null here because validate has already rejected a null value.
     */
    private boolean checkLookupValue(AttributeValueLookupVOParcelable attributeValue, Object v) {
        String pk = attributeValue.value.pk;
        String key = attributeValue.value.key;
        String edv = attributeValue.value.description;
        String vo = String.valueOf(v);

        switch (this.operator) {
            case EQUAL:
                return (vo.equals(pk) || vo.equals(key) || vo.equals(edv));
            case CONTAINS:
                return (pk != null && pk.contains(vo) || //Problem, if pk is e.g. User with pk=x and a Person with pk=4711 (this would be considered in the check!)
                        (key != null && key.contains(vo)) ||
                        (edv != null && edv.contains(vo)));
            case START_WITH:
                return ((pk != null && pk.startsWith(vo)) ||
                        (key != null && key.startsWith(vo)) ||
                        (edv != null && edv.startsWith(vo)));
            case END_WITH:
                return ((pk != null && pk.endsWith(vo)) ||
                        (key != null && key.endsWith(vo)) ||
                        (edv != null && edv.endsWith(vo)));
            default:
                Log.e(this.getClass().getName(), "Error in rule for field [" + fieldName + "]: Operator [" + operator + "] is not supported for LookupValues!");
                return false;
        }
    }

    /**
     * Compares timestamps at minute precision: the attribute is formatted with the pattern and
     * parsed back, which drops seconds and milliseconds, so two values that differ only in seconds
     * are EQUAL. The rule value must be text in the same pattern for the default locale; a
     * ParseException is logged and yields false.
     */
    private boolean checkDateValue(AttributeValueTimeStampParcelable attributeValue, Object v) {
        Date b = attributeValue.value;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());

        try {
            //The Format is applied to remove seconds!!
            Date bD = sdf.parse(sdf.format(b));
            Date by = sdf.parse(String.valueOf(v));

            if ((bD == null) || (by == null)) {
                return false;
            }

            switch (this.operator) {
                case EQUAL:
                    return bD.compareTo(by) == 0;
                case GREATER_EQUAL:
                    return bD.before(by) || (bD.compareTo(by) == 0);
                case LESS_EQUAL:
                    return bD.after(by) || (bD.compareTo(by) == 0);
                case GREATER:
                    return bD.before(by);
                case LESS:
                    return bD.after(by);
                default:
                    Log.e(this.getClass().getName(), "Error in rule for field [" + fieldName + "]: Operator [" + operator + "] is not supported for DateValues!");
                    return false;
            }
        } catch (ParseException pe) {
            Log.e(this.getClass().getName(), pe.toString());
            return false;
        }
    }

    /**
     * Parses the rule value's text with Integer.parseInt; text that is not an integer throws
     * NumberFormatException, which is caught neither here nor in validate. The attribute is on the
     * left of each comparison, so GREATER with rule value 10 passes for an attribute of 12.
     */
    private boolean checkIntegerValue(AttributeValueIntegerParcelable attributeValue, Object v) {
        int b = attributeValue.value;
        int by = Integer.parseInt(String.valueOf(v));

        switch (this.operator) {
            case EQUAL:
                return (b == by);
            case GREATER_EQUAL:
                return b >= by;
            case LESS_EQUAL:
                return b <= by;
            case GREATER:
                return b > by;
            case LESS:
                return b < by;
            default:
                Log.e(this.getClass().getName(), "Error in rule for field [" + fieldName + "]: Operator [" + operator + "] is not supported for IntegerValues!");
                return false;
        }
    }

    /**
     * Same scheme as the integer check but with Long.parseLong, so rule values beyond int range,
     * such as 3000000000, parse here.
     */
    private boolean checkLongValue(AttributeValueLongParcelable attributeValue, Object v) {
        long b = attributeValue.value;
        long by = Long.parseLong(String.valueOf(v));

        switch (this.operator) {
            case EQUAL:
                return (b == by);
            case GREATER_EQUAL:
                return b >= by;
            case LESS_EQUAL:
                return b <= by;
            case GREATER:
                return b > by;
            case LESS:
                return b < by;
            default:
                Log.e(this.getClass().getName(), "Error in rule for field [" + fieldName + "]: Operator [" + operator + "] is not supported for LongValues!");
                return false;
        }
    }

    /**
     * Same scheme with Double.parseDouble. EQUAL uses exact ==, so an attribute holding the result
     * of 0.1 + 0.2 does not equal a rule value of 0.3.
     */
    private boolean checkDoubleValue(AttributeValueDoubleParcelable attributeValue, Object v) {
        double b = attributeValue.value;
        double by = Double.parseDouble(String.valueOf(v));

        switch (this.operator) {
            case EQUAL:
                return (b == by);
            case GREATER_EQUAL:
                return b >= by;
            case LESS_EQUAL:
                return b <= by;
            case GREATER:
                return b > by;
            case LESS:
                return b < by;
            default:
                Log.e(this.getClass().getName(), "Error in rule for field [" + fieldName + "]: Operator [" + operator + "] is not supported for DoubleValues!");
                return false;
        }
    }

    /**
     * Parses the rule value with a DecimalFormat for the default locale, set to return BigDecimal,
     * so separators follow that locale. compareTo ignores scale, so an attribute of 2.50 is EQUAL
     * to a rule value of 2.5. A ParseException prints its stack trace and yields false.
     */
    private boolean checkDecimalValue(AttributeValueBigDecimalParcelable attributeValue, Object v) {
        DecimalFormat df = new DecimalFormat();
        df.setParseBigDecimal(true);

        BigDecimal b = attributeValue.value;
        try {
            BigDecimal by = (BigDecimal) df.parse(String.valueOf(v));
            // compareTo returns a negative, zero or positive number, so each operator only tests
            // the sign.
            int bigDecimalDiff = b.compareTo(by);

            switch (this.operator) {
                case EQUAL:
                    return (bigDecimalDiff == 0);
                case GREATER_EQUAL:
                    return bigDecimalDiff >= 0;
                case LESS_EQUAL:
                    return bigDecimalDiff <= 0;
                case GREATER:
                    return bigDecimalDiff > 0;
                case LESS:
                    return bigDecimalDiff < 0;
                default:
                    Log.e(this.getClass().getName(), "Error in rule for field [" + fieldName + "]: Operator [" + operator + "] is not supported for BigDecimalValues!");
                    return false;
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
            return false;
        }
    }

    /**
     * Compares text case-sensitively, and a null rule value becomes the text "null". CONTAINS,
     * START_WITH and END_WITH test the rule value as a substring, prefix or suffix of the
     * attribute.
     */
    private boolean checkStringValue(AttributeValueStringParcelable attributeValue, Object v) {
        String b = attributeValue.value;
        String bv = String.valueOf(v);

        switch (this.operator) {
            case EQUAL:
                return (bv.equals(b));
            case CONTAINS:
                return ((b != null) && (b.contains(bv)));
            case START_WITH:
                return ((b != null) && (b.startsWith(bv)));
            case END_WITH:
                return ((b != null) && (b.endsWith(bv)));
            default:
                Log.e(this.getClass().getName(), "Error in rule for field [" + fieldName + "]: Operator [" + operator + "] is not supported for StringValues!");
                return false;
        }
    }
}
