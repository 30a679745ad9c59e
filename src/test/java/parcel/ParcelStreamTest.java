/*
 * Round-trip test for ParcelStream's numbered fields: one stream writes four fields, each opened
 * by a header, and closes the last one, then fresh streams read the same Parcel from position 0.
 * Asking for field 2 first shows that hasField passes over field 1's contents, and the null byte
 * array must read back as null.
 */
package parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelStreamTest {

    @Test
    public void fieldsAreFoundInTheOrderWrittenAndReadBack() {
        Parcel parcel = Parcel.obtain();
        ParcelStream out = new ParcelStream(parcel);
        out.writeFieldHeader(1);
        out.writeInt(42);
        out.writeString("hi");
        out.writeFieldHeader(2);
        out.writeBoolean(true);
        out.writeByteArray(new byte[]{1, 2, 3});
        out.writeByteArray(null);
        out.writeFieldHeader(3);
        out.writeCharSequence("text");
        out.writeFieldHeader(4);
        out.writeParcelable(new Rect(1, 2, 3, 4));
        out.closeField();

        parcel.setDataPosition(0);
        ParcelStream in = new ParcelStream(parcel);
        assertTrue(in.hasField(2));
        assertTrue(in.readBoolean());
        assertArrayEquals(new byte[]{1, 2, 3}, in.readByteArray());
        assertNull(in.readByteArray());
        assertTrue(in.hasField(4));
        assertEquals(new Rect(1, 2, 3, 4), in.readParcelable());
        // No field 5 was written, so the lookup reaches the end and reports false.
        assertFalse(in.hasField(5));

        // A new stream from position 0 is used to reach fields 1 and 3 after field 4 has been
        // read.
        parcel.setDataPosition(0);
        in = new ParcelStream(parcel);
        assertTrue(in.hasField(1));
        assertEquals(42, in.readInt());
        assertEquals("hi", in.readString());
        assertTrue(in.hasField(3));
        assertEquals("text", in.readCharSequence().toString());
    }
}
