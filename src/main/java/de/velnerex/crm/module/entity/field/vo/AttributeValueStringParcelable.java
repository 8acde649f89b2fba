/*
 * Wraps a String attribute value under the JSON type name "String", and writes it to a parcel
 * after the base fields. Its readFromParcel restores only the string, so the parcel constructor
 * reads the base fields itself first.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

import de.velnerex.crm.util.Utilities;

@JsonTypeName("String")
public class AttributeValueStringParcelable extends AbstractAttributeValueParcelable<String, AttributeValueStringParcelable> {
  @SuppressWarnings("unused")
  public final static Parcelable.Creator<AttributeValueStringParcelable> CREATOR = new Parcelable.Creator<AttributeValueStringParcelable>() {
    @Override
    public AttributeValueStringParcelable createFromParcel(Parcel pParcel) {
      return new AttributeValueStringParcelable(pParcel);
    }

    @Override
    public AttributeValueStringParcelable[] newArray(int pI) {
      return new AttributeValueStringParcelable[pI];
    }
  };

  public AttributeValueStringParcelable() {
    this._type = "String";
  }

  private AttributeValueStringParcelable(Parcel pParcel) {
    // Needed because readFromParcel here does not call super; without this line the base fields
    // would be read as the value.
    super.readFromParcel(pParcel);
    readFromParcel(pParcel);
  }

  @Override
  public void writeToParcel(Parcel pParcel, int pI) {
    super.writeToParcel(pParcel, pI);

    pParcel.writeString(this.value);
  }

  @Override
  public void readFromParcel(Parcel pParcel) {
    // Reads only the string, so any direct caller must have already consumed the base fields.
    this.value = pParcel.readString();
  }

  @Override
  public String toString() {
    // A null value prints as an empty string rather than "null".
    return this.value == null ? "" : this.value;
  }

  @Override
  public boolean isEmpty() {
    if(this.value == null) {
      return true;
    }
    // Non-null text is judged by Utilities.isEmptyHtml, so its rule decides what counts as blank.
    return Utilities.isEmptyHtml(this.value);
  }
}
