/*
 * Wraps a nullable Boolean attribute value under the JSON type name "Boolean" and writes it to a
 * parcel as one byte after the base fields, so null survives the round trip.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Boolean")
public class AttributeValueBooleanParcelable extends AbstractAttributeValueParcelable<Boolean, AttributeValueBooleanParcelable> {
  @SuppressWarnings("unused")
  public final static Parcelable.Creator<AttributeValueBooleanParcelable> CREATOR = new Parcelable.Creator<AttributeValueBooleanParcelable>() {
    @Override
    public AttributeValueBooleanParcelable createFromParcel(Parcel pParcel) {
      return new AttributeValueBooleanParcelable(pParcel);
    }

    @Override
    public AttributeValueBooleanParcelable[] newArray(int pI) {
      return new AttributeValueBooleanParcelable[pI];
    }
  };

  public AttributeValueBooleanParcelable() {
    this._type = "Boolean";
  }


  /**
   * Used by CREATOR; readFromParcel restores the base fields and then the flag byte.
   */
  private AttributeValueBooleanParcelable(Parcel pParcel) {
    readFromParcel(pParcel);
  }

  @Override
  public void writeToParcel(Parcel pParcel, int pI) {
    super.writeToParcel(pParcel, pI);

    // A null check comes first because unboxing a null Boolean in the ternary would throw.
    if(this.value != null) {
      // One byte per flag, 1 for true, -1 for null; readFromParcel maps -1 to null and any other byte other than 1 to false.
      pParcel.writeByte((byte) (this.value ? 1 : 0));
    } else {
      pParcel.writeByte((byte) -1);
    }
  }

  @Override
  public void readFromParcel(Parcel pParcel) {
    super.readFromParcel(pParcel);
    byte flag = pParcel.readByte();
    // Example: a written 0 reads back as false, 1 as true, and -1 as null.
    this.value = flag == -1 ? null : flag == 1;
  }

  @Override
  public String toString() {
    // Returns "null" when value is not set.
    return this.value == null ? "null" : this.value ? "true" : "false";
  }
}
