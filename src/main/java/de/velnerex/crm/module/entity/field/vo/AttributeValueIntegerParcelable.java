/*
 * Wraps a nullable Integer attribute value under the JSON type name "Integer", and in a parcel
 * writes an int presence flag followed by the raw int only when the value is set.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Integer")
public class AttributeValueIntegerParcelable extends AbstractAttributeValueParcelable<Integer, AttributeValueIntegerParcelable> {
  @SuppressWarnings("unused")
  public final static Parcelable.Creator<AttributeValueIntegerParcelable> CREATOR = new Parcelable.Creator<AttributeValueIntegerParcelable>() {
    @Override
    public AttributeValueIntegerParcelable createFromParcel(Parcel pParcel) {
      return new AttributeValueIntegerParcelable(pParcel);
    }

    @Override
    public AttributeValueIntegerParcelable[] newArray(int pI) {
      return new AttributeValueIntegerParcelable[pI];
    }
  };

  public AttributeValueIntegerParcelable() {
    this._type = "Integer";
  }

  private AttributeValueIntegerParcelable(Parcel pParcel) {
    readFromParcel(pParcel);
  }

  @Override
  public void writeToParcel(Parcel pParcel, int pI) {
    super.writeToParcel(pParcel, pI);

    // The flag is a full int, so readFromParcel must read it with readInt, not readByte.
    pParcel.writeInt(this.value != null ? 1 : 0);
    if(this.value != null) {
      // Written as a raw int after the base fields and a presence flag; readFromParcel reads it
      // back from the same position.
      pParcel.writeInt(this.value);
    }
  }

  @Override
  public void readFromParcel(Parcel pParcel) {
    super.readFromParcel(pParcel);
    // Example: a stored 42 is written as 1 then 42 and read back as 42; a null is written as 0
    // alone and no second int is read.
    this.value = pParcel.readInt() != 0 ? Integer.valueOf(pParcel.readInt()) : null;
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
