/*
 * Holds one typed attribute value that travels both as JSON and inside Android Parcels. Jackson
 * picks the concrete subclass from the "_type" property, and each subclass's no-argument
 * constructor fills that field with its own JSON name so serialized objects carry it. For parcels,
 * the methods here write and read the shared fields first, and each subclass writes its value
 * after them, so both sides must keep the same field order. Equality and hashing look only at
 * value, and clone builds a fresh instance by reflection.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import de.velnerex.crm.module.entity.parcelable.StatusParcelable;
import de.velnerex.crm.util.CompareAttributes;

@SuppressWarnings("rawtypes")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "_type", include = JsonTypeInfo.As.EXISTING_PROPERTY, visible = true)
@JsonSubTypes({@JsonSubTypes.Type(value = AttributeValueBooleanParcelable.class, name = "Boolean"),
               @JsonSubTypes.Type(value = AttributeValueTimeStampParcelable.class, name = "Timestamp"),
               @JsonSubTypes.Type(value = AttributeValueDoubleParcelable.class, name = "Double"),
               @JsonSubTypes.Type(value = AttributeValueBigDecimalParcelable.class, name = "BigDecimal"),
               @JsonSubTypes.Type(value = AttributeValueDataDimensionParcelable.class, name = "DataDimensionVO"),
               @JsonSubTypes.Type(value = AttributeValueIntegerParcelable.class, name = "Integer"),
               @JsonSubTypes.Type(value = AttributeValueLongParcelable.class, name = "Long"),
               @JsonSubTypes.Type(value = AttributeValueLookupVOParcelable.class, name = "Lookup"),
               @JsonSubTypes.Type(value = AttributeValueStringParcelable.class, name = "String")
              })
public abstract class AbstractAttributeValueParcelable<T, P extends AbstractAttributeValueParcelable> implements Parcelable, Cloneable {
  public    T                 value;
  public    String            _type;
  public    StatusParcelable  status;
  public    boolean           writable = true;
  public    boolean           readable = true;

  // Reads in exactly the order writeToParcel writes: type, status, writable byte, readable byte; a
  // byte of 1 means true and any other byte means false.
  public void readFromParcel(Parcel pParcel) {
    this._type = pParcel.readString();
    this.status = pParcel.readParcelable(AbstractAttributeValueParcelable.class.getClassLoader());
    this.writable = pParcel.readByte() == 1;
    this.readable = pParcel.readByte() == 1;
  }

  @Override
  public void writeToParcel(Parcel pParcel, int pI) {
    pParcel.writeString(this._type);
    pParcel.writeParcelable(this.status, pI);
    pParcel.writeByte((byte) (this.writable ? 1 : 0));
    pParcel.writeByte((byte) (this.readable ? 1 : 0));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object pObj) {
    if(pObj == this) {
      return true;
    }

    // Only value takes part; _type, status and the two flags are ignored, and the other object may
    // be any subclass.
    if(!(pObj instanceof AbstractAttributeValueParcelable)) {
      return false;
    } else {
      Object lVal = ((AbstractAttributeValueParcelable) pObj).value;
      // Two null values match here, before CompareAttributes is reached.
      if(lVal == this.value) {
        return true;
      }

      return CompareAttributes.areEqual(this.value, lVal);
    }
  }

  @Override
  public int hashCode() {
    // 111 stands for a null value, which keeps hashCode consistent with equals treating two null
    // values as equal.
    return this.value != null ? this.value.hashCode() : 111;
  }

  @Override
  @SuppressWarnings("unchecked")
  public P clone() {
    AbstractAttributeValueParcelable lClone =  null;
    try {
      // Needs an accessible no-argument constructor; if instantiation fails the error is logged
      // and null is returned.
      lClone = this.getClass().newInstance();
      lClone._type = this._type;
      lClone.status = this.status != null ? this.status.clone() : null;
      lClone.writable = this.writable;
      lClone.readable = this.readable;
      // value is shared by reference with the original, while status gets its own clone.
      lClone.value = this.value;
    } catch (InstantiationException | IllegalAccessException pE) {
      Log.e(this.getClass().getName(), "Error while trying to clone attributeValue [" + this + "]", pE);
    }

    return (P) lClone;
  }

  /**
   * Returns true if this attribute value should be seen as empty.
   */
  @JsonIgnore
  public boolean isEmpty() {
    // Subclasses override this with their own rule for an unset value.
    return false;
  }
}
