/*
 * Wraps a nullable Double attribute value under the JSON type name "Double", and in a parcel
 * writes a presence byte followed by the raw double only when the value is set.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Double")
public class AttributeValueDoubleParcelable extends AbstractAttributeValueParcelable<Double, AttributeValueDoubleParcelable> {
  @SuppressWarnings("unused")
  public final static Parcelable.Creator<AttributeValueDoubleParcelable> CREATOR = new Parcelable.Creator<AttributeValueDoubleParcelable>() {
    @Override
    public AttributeValueDoubleParcelable createFromParcel(Parcel pParcel) {
      return new AttributeValueDoubleParcelable(pParcel);
    }

    @Override
    public AttributeValueDoubleParcelable[] newArray(int pI) {
      return new AttributeValueDoubleParcelable[pI];
    }
  };

  public AttributeValueDoubleParcelable() {
    this._type = "Double";
  }

  private AttributeValueDoubleParcelable(Parcel pParcel) {
    readFromParcel(pParcel);
  }

  @Override
  public void writeToParcel(Parcel pParcel, int pI) {
    super.writeToParcel(pParcel, pI);

    // The presence flag is a byte here, unlike the int flag used by the Integer and Long variants.
    pParcel.writeByte((byte) (this.value != null ? 1 : 0));
    if(this.value != null) {
      // Written as a raw double after the base fields and a presence flag; readFromParcel reads it
      // back from the same position.
      pParcel.writeDouble(this.value);
    }
  }

  @Override
  public void readFromParcel(Parcel pParcel) {
    super.readFromParcel(pParcel);
    // Example: flag 0 yields null and reads nothing more; flag 1 is followed by eight bytes
    // holding the double.
    this.value = pParcel.readByte() != 0 ? pParcel.readDouble() : null;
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
