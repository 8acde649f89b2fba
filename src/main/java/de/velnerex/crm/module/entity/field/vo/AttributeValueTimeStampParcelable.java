/*
 * Wraps a nullable java.sql.Timestamp under the JSON type name "Timestamp". In a parcel it writes
 * a presence byte and then the epoch milliseconds with the millisecond part cleared. toString
 * shows only the calendar date in the default locale.
 */
package de.velnerex.crm.module.entity.field.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@JsonTypeName("Timestamp")
public class AttributeValueTimeStampParcelable extends AbstractAttributeValueParcelable<Timestamp, AttributeValueTimeStampParcelable> {
  @SuppressWarnings("unused")
  public final static Parcelable.Creator<AttributeValueTimeStampParcelable> CREATOR = new Parcelable.Creator<AttributeValueTimeStampParcelable>() {
    @Override
    public AttributeValueTimeStampParcelable createFromParcel(Parcel pParcel) {
      return new AttributeValueTimeStampParcelable(pParcel);
    }

    @Override
    public AttributeValueTimeStampParcelable[] newArray(int pI) {
      return new AttributeValueTimeStampParcelable[pI];
    }
  };

  /**
   * Accepts null, in which case isEmpty reports true.
   */
  public AttributeValueTimeStampParcelable(Timestamp pTimestamp){
    this.value = pTimestamp;
  }

  public AttributeValueTimeStampParcelable() {
    this._type = "Timestamp";
  }

  private AttributeValueTimeStampParcelable(Parcel pParcel) {
    readFromParcel(pParcel);
  }

  @Override
  public void writeToParcel(Parcel pParcel, int pI) {
    super.writeToParcel(pParcel, pI);

    pParcel.writeByte(this.value != null ? (byte) 1 : (byte) 0);
    if(this.value != null) {
      // Clearing milliseconds makes the round trip precise only to the second: a value ending in
      // .750 reads back ending in .000.
      Calendar lCalendar = Calendar.getInstance();
      lCalendar.setTimeInMillis(this.value.getTime());
      lCalendar.set(Calendar.MILLISECOND, 0);

      pParcel.writeLong(lCalendar.getTime().getTime());
    }
  }

  @Override
  public void readFromParcel(Parcel pParcel) {
    super.readFromParcel(pParcel);
    // Reads the presence byte and reads a long only when it is nonzero, matching writeToParcel.
    this.value = pParcel.readByte() != 0 ? new Timestamp(pParcel.readLong()) : null;
  }

  @Override
  public String toString() {

    // A null value gives an empty string.
    if(this.isEmpty()) {
      return "";
    }

    Calendar lCal = Calendar.getInstance(Locale.getDefault());
    lCal.setTimeInMillis(this.value.getTime());

    // The pattern gives a two-digit day, a two-digit month and a four-digit year joined by dots;
    // the time of day is dropped.
    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    Date lD = new Date(this.value.getTime());

    return sdf.format(lD);
  }

  @Override
  public boolean isEmpty() {
    return this.value == null;
  }
}
