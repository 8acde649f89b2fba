/*
 * Wraps a BigDecimal attribute value under the JSON type name "BigDecimal" and writes it to a
 * parcel after the base fields.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.math.BigDecimal;

@JsonTypeName("BigDecimal")
public class AttributeValueBigDecimalParcelable extends AbstractAttributeValueParcelable<BigDecimal, AttributeValueBigDecimalParcelable> {
  @SuppressWarnings("unused")
  public final static Parcelable.Creator<AttributeValueBigDecimalParcelable> CREATOR = new Parcelable.Creator<AttributeValueBigDecimalParcelable>() {
    @Override
    public AttributeValueBigDecimalParcelable createFromParcel(Parcel pParcel) {
      return new AttributeValueBigDecimalParcelable(pParcel);
    }

    @Override
    public AttributeValueBigDecimalParcelable[] newArray(int pI) {
      return new AttributeValueBigDecimalParcelable[pI];
    }
  };

  public AttributeValueBigDecimalParcelable() {
    this._type = "BigDecimal";
  }

  /**
   * Used by CREATOR; the overridden readFromParcel restores both the base fields and the value.
   */
  private AttributeValueBigDecimalParcelable(Parcel pParcel) {
    readFromParcel(pParcel);
  }

  @Override
  public void writeToParcel(Parcel pParcel, int pI) {
    super.writeToParcel(pParcel, pI);

    // writeValue tags the value with its own type, so a null value survives the round trip without
    // a separate presence flag.
    pParcel.writeValue(this.value);
  }

  @Override
  public void readFromParcel(Parcel pParcel) {
    super.readFromParcel(pParcel);
    // The cast holds because writeToParcel here only ever writes a BigDecimal or null.
    this.value = (BigDecimal)pParcel.readValue(BigDecimal.class.getClassLoader());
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
