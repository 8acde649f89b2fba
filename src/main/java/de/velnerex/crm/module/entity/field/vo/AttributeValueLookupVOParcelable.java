/*
 * Wraps a LookupVOParcelable, which supplies pk, key and description, under the JSON type name
 * "Lookup". In a parcel the wrapped object follows the base fields as a nested Parcelable. The
 * static helpers recognise two sentinel key strings and decide whether an entity name counts as a
 * lookup entity.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;

import de.velnerex.crm.util.Utilities;

@JsonTypeName("Lookup")
public class AttributeValueLookupVOParcelable extends AbstractAttributeValueParcelable<LookupVOParcelable, AttributeValueLookupVOParcelable> {
  /**
   * Sentinel keys that isEmptyKey recognises.
   */
  public static final String EMPTY_KEY     = "#EMPTY-KEY#";
  public static final String EMPTY_KEY_NUM = "#EMPTY-KEY-NUM#";

  @SuppressWarnings("unused")
  public final static Parcelable.Creator<AttributeValueLookupVOParcelable> CREATOR = new Parcelable.Creator<AttributeValueLookupVOParcelable>() {
    @Override
    public AttributeValueLookupVOParcelable createFromParcel(Parcel pParcel) {
      return new AttributeValueLookupVOParcelable(pParcel);
    }

    @Override
    public AttributeValueLookupVOParcelable[] newArray(int pI) {
      return new AttributeValueLookupVOParcelable[pI];
    }
  };

  public AttributeValueLookupVOParcelable() {
    this._type = "Lookup";
  }

  /**
   * This class does not override readFromParcel, so the base fields are read directly and the
   * nested value follows in the same order writeToParcel uses.
   */
  protected AttributeValueLookupVOParcelable(Parcel pParcel) {
    super.readFromParcel(pParcel);
    this.value = pParcel.readParcelable(AttributeValueLookupVOParcelable.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel pParcel, int pI) {
    super.writeToParcel(pParcel, pI);

    pParcel.writeParcelable(this.value, pI);
  }

  @JsonIgnore
  public String getPk() {
    return this.value.pk;
  }

  @JsonIgnore
  public String getKey() {
    return this.value.key;
  }

  @JsonIgnore
  public String getDescription() {
    return this.value.description;
  }

  @Override
  public boolean isEmpty() {
    // Empty when pk counts as empty per Utilities.isEmpty or key is an empty string; value and key
    // must be non-null for this check.
    return Utilities.isEmpty(this.value.pk) || this.value.key.isEmpty();
  }

  public static boolean isEmptyKey(String pKey) {
    // Calling equals on the constants means a null pKey returns false instead of throwing.
    return EMPTY_KEY.equals(pKey) || EMPTY_KEY_NUM.equals(pKey);
  }

  public static boolean isLookupEntity(@NonNull String pEntity){
    // Any non-empty name counts except exactly "S_Keytab".
    return !Utilities.isEmpty(pEntity) && !pEntity.equals("S_Keytab");
  }

  @Override
  public String toString() {
    return this.value != null ? this.value.toString() : "";
  }
}
