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


  private AttributeValueBooleanParcelable(Parcel pParcel) {
    readFromParcel(pParcel);
  }

  @Override
  public void writeToParcel(Parcel pParcel, int pI) {
    super.writeToParcel(pParcel, pI);

    if(this.value != null) {
      // One byte per flag, 1 for true; readFromParcel maps any byte other than 1 to false.
      pParcel.writeByte((byte) (this.value ? 1 : 0));
    }
  }

  @Override
  public void readFromParcel(Parcel pParcel) {
    super.readFromParcel(pParcel);
    this.value = pParcel.readByte() == 1;
  }

  @Override
  public String toString() {
    // Unboxes value, so this expects value to be set.
    return this.value ? "true" : "false";
  }
}
