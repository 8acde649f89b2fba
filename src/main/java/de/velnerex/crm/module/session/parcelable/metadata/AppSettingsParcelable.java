/*
 * Carries application settings across Android Parcels. writeToParcel flattens string lists, a
 * search list, a version map, boolean flags, strings, a nested search and an int into one stream,
 * and the Parcel constructor, reached through CREATOR, reads them back. Both sides work purely by
 * position, so the read sequence must match the write sequence slot for slot. Adding, removing or
 * reordering a field on one side shifts every later value.
 */
package de.velnerex.crm.module.session.parcelable.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.parcelable.MapStringObjectParcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppSettingsParcelable implements Parcelable {
    /**
     * Declared as List, but the Parcel constructor always fills it as an ArrayList.
     */
    public List<String> mainMenuEntities;
    public ArrayList<String> luceneEntities;
    public ArrayList<SearchParcelable> circumSearches;

    /**
     * Travels inside a MapStringObjectParcelable wrapper rather than as a raw map, and the read
     * side unwraps it with getDataMap.
     */
    public Map<String, Object> versionInfo;

    public boolean avoidAutoLogin;
    public boolean passcodeEnabled;
    public boolean documentDownloadEnabled;
    public boolean showInfoboardDesktop;
    public String dateFormat;
    public String serviceRequestRecipient;
    public SearchParcelable defaultCockpitSearch;
    public boolean showCtiCalls;
    public String myCrmTitle;
    public String credentialOption;
    public int maxImageSize;

    public AppSettingsParcelable() {
    }

    /**
     * Each list is read into a fresh ArrayList supplied here, because Parcel.readList appends to
     * the list it is given rather than creating one.
     */
    protected AppSettingsParcelable(Parcel in) {
        mainMenuEntities = new ArrayList<>();
        in.readList(mainMenuEntities, AppSettingsParcelable.class.getClassLoader());
        luceneEntities = new ArrayList<>();
        in.readList(luceneEntities, AppSettingsParcelable.class.getClassLoader());
        circumSearches = new ArrayList<>();
        in.readList(circumSearches, AppSettingsParcelable.class.getClassLoader());
        versionInfo = ((MapStringObjectParcelable) in
                .readParcelable(AppSettingsParcelable.class.getClassLoader())).getDataMap();
        // Booleans travel as single bytes, and only the value 1 reads back as true, matching the
        // 1/0 written in writeToParcel.
        avoidAutoLogin = in.readByte() == 1;
        passcodeEnabled = in.readByte() == 1;
        documentDownloadEnabled = in.readByte() == 1;
        showInfoboardDesktop = in.readByte() == 1;
        dateFormat = in.readString();
        serviceRequestRecipient = in.readString();
        // writeParcelable records the nested SearchParcelable's class name, so this class loader
        // must be able to load it, and a null written there reads back as null.
        defaultCockpitSearch = in.readParcelable(AppSettingsParcelable.class.getClassLoader());
        circumSearches = new ArrayList<>();
        in.readList(circumSearches, AppSettingsParcelable.class.getClassLoader());
        showCtiCalls = in.readByte() == 1;
        myCrmTitle = in.readString();
        credentialOption = in.readString();
        maxImageSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mainMenuEntities);
        dest.writeList(luceneEntities);
        dest.writeList(circumSearches);
        dest.writeParcelable(new MapStringObjectParcelable(versionInfo), flags);
        dest.writeByte((byte) (avoidAutoLogin ? 1 : 0));
        dest.writeByte((byte) (passcodeEnabled ? 1 : 0));
        dest.writeByte((byte) (documentDownloadEnabled ? 1 : 0));
        dest.writeByte((byte) (showInfoboardDesktop ? 1 : 0));
        dest.writeString(dateFormat);
        dest.writeString(serviceRequestRecipient);
        dest.writeParcelable(defaultCockpitSearch, flags);
        dest.writeList(circumSearches);
        dest.writeByte((byte) (showCtiCalls ? 1 : 0));
        dest.writeString(myCrmTitle);
        dest.writeString(credentialOption);
        dest.writeInt(maxImageSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppSettingsParcelable> CREATOR = new Creator<AppSettingsParcelable>() {
        @Override
        public AppSettingsParcelable createFromParcel(Parcel in) {
            return new AppSettingsParcelable(in);
        }

        @Override
        public AppSettingsParcelable[] newArray(int size) {
            return new AppSettingsParcelable[size];
        }
    };
}
