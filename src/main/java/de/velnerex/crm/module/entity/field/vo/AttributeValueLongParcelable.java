/*
 * Wraps a nullable Long attribute value under the JSON type name "Long", and in a parcel writes an
 * int presence flag followed by the raw long only when the value is set.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Long")
public class AttributeValueLongParcelable extends AbstractAttributeValueParcelable<Long, AttributeValueLongParcelable> {
  @SuppressWarnings("unused")
  public final static Parcelable.Creator<AttributeValueLongParcelable> CREATOR = new Parcelable.Creator<AttributeValueLongParcelable>() {
    @Override
    public AttributeValueLongParcelable createFromParcel(Parcel pParcel) {
      return new AttributeValueLongParcelable(pParcel);
    }

    @Override
    public AttributeValueLongParcelable[] newArray(int pI) {
      return new AttributeValueLongParcelable[pI];
    }
  };

  public AttributeValueLongParcelable() {
    this._type = "Long";
  }

  private AttributeValueLongParcelable(Parcel pParcel) {
    readFromParcel(pParcel);
  }

  @Override
  public void writeToParcel(Parcel pParcel, int pI) {
    super.writeToParcel(pParcel, pI);

    // The flag is an int, not a byte, and readFromParcel reads it with readInt to stay aligned.
    pParcel.writeInt(this.value != null ? 1 : 0);
    if(this.value != null) {
      // Written as a raw long after the base fields and a presence flag; readFromParcel reads it
      // back from the same position.
      pParcel.writeLong(this.value);
    }
  }

  @Override
  public void readFromParcel(Parcel pParcel) {
    super.readFromParcel(pParcel);
    // Example: a null value writes only the flag 0, so no long is read and the next field starts
    // right after the flag.
    this.value = pParcel.readInt() != 0 ? pParcel.readLong() : null;
  }

  @Override
  public String toString() {
    return String.valueOf(this.value);
  }

  @Override
  public boolean isEmpty() {
    return this.value == null;
  }
}
