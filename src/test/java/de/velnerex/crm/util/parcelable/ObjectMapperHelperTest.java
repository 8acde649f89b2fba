/*
 * Maps a JSON login answer into SessionParcelable, with an extra unknown field that the mapping
 * must tolerate, then writes it to a Parcel and reads it back through CREATOR to check the three
 * fields survive.
 */
package de.velnerex.crm.util.parcelable;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.velnerex.crm.module.session.parcelable.metadata.SessionParcelable;

@RunWith(RobolectricTestRunner.class)
public class ObjectMapperHelperTest {

    @Test
    public void mapsTheLoginAnswerIntoItsParcelableAndKeepsItAcrossAParcel() {
        SessionParcelable session = ObjectMapperHelper.INSTANCE.getMappedParcelable(
                "{\"sessionToken\":\"t-1\",\"shortCut\":\"ADMIN\",\"locale\":\"en\",\"unknown\":1}",
                SessionParcelable.class);

        Parcel parcel = Parcel.obtain();
        session.writeToParcel(parcel, 0);
        // The read must start from position 0; without the rewind it would begin after the written
        // data.
        parcel.setDataPosition(0);
        SessionParcelable copy = SessionParcelable.CREATOR.createFromParcel(parcel);

        assertEquals("t-1", copy.sessionToken);
        assertEquals("ADMIN", copy.shortCut);
        assertEquals("en", copy.locale);
    }
}
