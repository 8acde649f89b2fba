/*
 * Payload for OPTION_PANE tasks: a message, an icon type, a variable name, how the options are
 * shown and the options list. The two enums are parceled by name and rebuilt with valueOf, the
 * list through readList, in the order writeToParcel uses. OptionsIconType ties each icon kind to a
 * drawable resource returned by getDrawableRes.
 */
package de.velnerex.crm.module.bpm.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

import de.velnerex.crm.R;

import java.util.ArrayList;

public class OptionPaneTaskParcelable extends AbstractTaskDataParcelable {

    public String message;
    public OptionsIconType iconType;
    public String variable;
    public OptionsType optionsType;
    public ArrayList<OptionsTaskParcelable> options;


    public OptionPaneTaskParcelable() {
        super();
    }

    protected OptionPaneTaskParcelable(final Parcel in) {
        message = in.readString();
        // valueOf throws on a null or unknown name, and writeToParcel calls name() on iconType and
        // optionsType, so both must be set.
        iconType = OptionsIconType.valueOf(in.readString());
        variable = in.readString();
        optionsType = OptionsType.valueOf(in.readString());
        options = new ArrayList<OptionsTaskParcelable>();
        // The list is created first because readList appends; elements are rebuilt as
        // OptionsTaskParcelable via this package's class loader.
        in.readList(options, OptionPaneTaskParcelable.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(message);
        dest.writeString(iconType.name());
        dest.writeString(variable);
        dest.writeString(optionsType.name());
        dest.writeList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OptionPaneTaskParcelable> CREATOR = new Parcelable.Creator<OptionPaneTaskParcelable>() {

        @Override
        public OptionPaneTaskParcelable createFromParcel(final Parcel in) {
            return new OptionPaneTaskParcelable(in);
        }

        @Override
        public OptionPaneTaskParcelable[] newArray(final int size) {
            return new OptionPaneTaskParcelable[size];
        }
    };

    public static enum OptionsType {
        BUTTONS, LIST, DOCUMENT
    }

    public static enum OptionsIconType {

        /**
         * Each constant keeps its drawable id from construction, e.g. WARN returns
         * R.drawable.ic_warning from getDrawableRes.
         */
        INFO(R.drawable.ic_info),
        WARN(R.drawable.ic_warning),
        ERROR(R.drawable.ic_error),
        QUESTION(R.drawable.ic_question),
        DOCUMENT(R.drawable.ic_document);

        @DrawableRes
        private final int mDrawable;

        OptionsIconType(@DrawableRes int drawable) {
            this.mDrawable = drawable;
        }

        @DrawableRes
        public int getDrawableRes() {
            return mDrawable;
        }
    }

}
