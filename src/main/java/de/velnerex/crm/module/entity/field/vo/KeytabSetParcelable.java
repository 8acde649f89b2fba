/*
 * Extends a lookup value with three boolean flags that follow the superclass fields in a parcel as
 * one byte each. Two instances are equal when their primary keys match. When both primary keys are
 * empty, their keys are compared as text, and hashCode follows the same fallback.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import de.velnerex.crm.util.CompareAttributes;

public class KeytabSetParcelable
  extends LookupVOParcelable {

  public boolean selectable;
  public boolean selectableSD;
  public boolean active;

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<KeytabSetParcelable> CREATOR = new Parcelable.Creator<KeytabSetParcelable>() {
    @Override
    public KeytabSetParcelable createFromParcel(Parcel pParcel) {
      return new KeytabSetParcelable(pParcel);
    }

    @Override
    public KeytabSetParcelable[] newArray(int pI) {
      return new KeytabSetParcelable[pI];
    }
  };

  public KeytabSetParcelable(){}

  /**
   * Reads the superclass fields first, then the three flag bytes in the order writeToParcel writes
   * them.
   */
  protected KeytabSetParcelable(Parcel pParcel) {
    super(pParcel);
    this.selectable = pParcel.readByte() == 1;
    this.selectableSD = pParcel.readByte() == 1;
    this.active = pParcel.readByte() == 1;
  }

  @Override
  public void writeToParcel(Parcel pParcel, int pI) {
    super.writeToParcel(pParcel, pI);
    pParcel.writeByte((byte) (this.selectable ? 1 : 0));
    pParcel.writeByte((byte) (this.selectableSD ? 1 : 0));
    pParcel.writeByte((byte) (this.active ? 1 : 0));
  }

  @Override
  public boolean equals(Object pOther) {
    if(pOther == this) {
      return true;
    } else if(pOther == null || pOther.getClass() != KeytabSetParcelable.class) {
      return false;
    } else {
      KeytabSetParcelable lMa = (KeytabSetParcelable) pOther;

      // null and "" are both treated as an empty pk.
      String lPk1 = (this.pk == null) ? "" : this.pk;
      String lPk2 = (lMa.pk == null) ? "" : lMa.pk;

      // Example: pks null and "" with keys "A" and "A" compare as equal; pks "" and "7" compare ""
      // with "7" and the keys are never consulted.
      if(lPk1.equals("") && lPk2.equals("")) {
        lPk1 = (this.key == null) ? "" : this.key.toString();
        lPk2 = (lMa.key == null) ? "" : lMa.key.toString();
      }

      return CompareAttributes.areEqual(lPk1, lPk2);
    }
  }

  @Override
  public int hashCode() {
    // Hash of the value equals compares: the pk, or the key's text when the pk is empty.
    String lPk = (this.pk == null) ? "" : this.pk;
    if(lPk.equals("")) {
      lPk = (this.key == null) ? "" : this.key.toString();
    }
    return lPk.hashCode();
  }

  @Override
  public String toString() {
    // A null key prints as "null".
    return String.valueOf(this.key);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
