/*
 * Carries a string value together with a checksum and a byte size under the JSON type name
 * "DataDimensionVO". The parcel layout is the base fields, then value, then checksum, then
 * byteSize. Only the private parcel constructor restores the last two, and clone copies them by
 * hand, because the base clone knows nothing of them.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

import de.velnerex.crm.util.Utilities;

@JsonTypeName("DataDimensionVO")
public class AttributeValueDataDimensionParcelable extends AbstractAttributeValueParcelable<String, AttributeValueDataDimensionParcelable> {
  /**
   * Written to parcels and copied by clone, but not used by equals or hashCode.
   */
  public String checksum;
  public int byteSize;

  @SuppressWarnings("unused")
  public final static Parcelable.Creator<AttributeValueDataDimensionParcelable> CREATOR = new Parcelable.Creator<AttributeValueDataDimensionParcelable>() {
    @Override
    public AttributeValueDataDimensionParcelable createFromParcel(Parcel pParcel) {
      return new AttributeValueDataDimensionParcelable(pParcel);
    }

    @Override
    public AttributeValueDataDimensionParcelable[] newArray(int pI) {
      return new AttributeValueDataDimensionParcelable[pI];
    }
  };

  public AttributeValueDataDimensionParcelable() {
    this._type = "DataDimensionVO";
  }

  /**
   * checksum and byteSize are read here rather than in readFromParcel, which restores only the
   * base fields and value; this order must match writeToParcel.
   */
  private AttributeValueDataDimensionParcelable(Parcel pParcel) {
    readFromParcel(pParcel);
    this.checksum = pParcel.readString();
    this.byteSize = pParcel.readInt();
  }

  @Override
  public void writeToParcel(Parcel pParcel, int pI) {
    super.writeToParcel(pParcel, pI);

    pParcel.writeString(this.value);

    pParcel.writeString(this.checksum);

    pParcel.writeInt(this.byteSize);
  }

  @Override
  public void readFromParcel(Parcel pParcel) {
    super.readFromParcel(pParcel);
    this.value = pParcel.readString();
  }

  @Override
  public String toString() {
    return this.value;
  }

  @Override
  public boolean isEmpty() {
    // Emptiness of the string value is decided by Utilities.isEmpty.
    return Utilities.isEmpty(this.value);
  }

  @Override
  public AttributeValueDataDimensionParcelable clone() {
    // The base clone copies the shared fields and value; without the next two lines the clone
    // would hold null and 0.
    AttributeValueDataDimensionParcelable lClone = super.clone();
    lClone.checksum = this.checksum;
    lClone.byteSize = this.byteSize;
    return lClone;
  }
}
