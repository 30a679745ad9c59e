/*
 * Stores tagged fields in an Android Parcel, each opened by an 8-byte header: a size int, then a
 * field id int. writeFieldHeader reserves a zero size, and closeField later patches in the bytes
 * written since that header. hasField walks headers from readOffset toward endOffset, jumping by
 * each stored size, and leaves the parcel just after the last header it reads. createChild nests a
 * stream on the same parcel and lookup maps, with the prefix indented by two spaces.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import maps.LookupMap;

import java.lang.reflect.Method;

public class ParcelStream extends TaggedStream {

  public final Parcel parcel;
  public final SparseIntArray positions = new SparseIntArray();
  public final String prefix;
  public final int startOffset;
  public final int endOffset;
  public int currentMark = -1;
  public int readOffset = 0;
  public int nextFieldId = -1;

  public ParcelStream(Parcel parcel) {
    this(parcel, parcel.dataPosition(), parcel.dataSize(), "",
        new LookupMap<String, Method>(),
        new LookupMap<String, Method>(),
        new LookupMap<String, Class>());
  }

  public ParcelStream(Parcel parcel, int startOffset, int endOffset, String prefix, LookupMap<String, Method> attrMethods, LookupMap<String, Method> setMethods, LookupMap<String, Class> parseClass) {
    super(attrMethods, setMethods, parseClass);
    this.parcel = parcel;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.readOffset = startOffset;
    this.prefix = prefix;
  }

  /**
   * Writes the size of the currently open field back into its header.
   */
  @Override
  public void closeField() {
    // With no open field, nothing is patched. Example: a header at 100 with data ending at 120
    // stores 20, which counts the 8 header bytes plus 12 data bytes; the position then goes back
    // to 120.
    if (currentMark >= 0) {
      int currentPos = parcel.dataPosition();
      int lastMarkPosition = positions.get(currentMark);
      parcel.setDataPosition(lastMarkPosition);
      parcel.writeInt(currentPos - lastMarkPosition);
      parcel.setDataPosition(currentPos);
    }
  }

  @Override
  public void writeFieldHeader(int fieldName) {
    // The previous field is closed first, so only the last field written needs an explicit
    // closeField call.
    closeField();
    currentMark = fieldName;
    positions.put(fieldName, parcel.dataPosition());
    parcel.writeInt(0);
    parcel.writeInt(fieldName);
  }

  @Override
  public TaggedStream createChild() {
    // Once hasField has moved readOffset, it marks the end of the field just found, so the child
    // reads only inside that field; otherwise the child inherits the parent's end.
    return new ParcelStream(parcel, parcel.dataPosition(), (readOffset != startOffset) ? readOffset : endOffset, prefix + "  ", attrMethods, setMethods, parseClass);
  }

  @Override
  public boolean readBoolean() {
    // Any nonzero int reads as true, matching the 1 or 0 that writeBoolean stores.
    return parcel.readInt() != 0;
  }

  @Override
  public byte[] readByteArray() {
    int length = parcel.readInt();
    // The -1 length that writeByteArray stores for null comes back as null.
    if (length < 0) return null;
    byte[] bytes = new byte[length];
    parcel.readByteArray(bytes);
    return bytes;
  }

  @Override
  public CharSequence readCharSequence() {
    return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
  }

  /**
   * Skips forward over field headers until the given field is found, or a field that sorts after it
   * (by its decimal string) is reached.
   */
  @Override
  public boolean hasField(int nameId) {
    while (readOffset < endOffset) {
      if (nextFieldId == nameId) {
        return true;
      } else if (String.valueOf(nextFieldId).compareTo(String.valueOf(nameId)) > 0) {
        return false;
      }
      // Seeks to the next header, reads its size and id, and advances readOffset by that size to
      // the following header.
      parcel.setDataPosition(readOffset);
      int byteSize = parcel.readInt();
      nextFieldId = parcel.readInt();
      readOffset = readOffset + byteSize;
    }
    return (nextFieldId == nameId);
  }

  @Override
  public int readInt() {
    return parcel.readInt();
  }

  @Override
  public <T extends Parcelable> T readParcelable() {
    return parcel.readParcelable(ParcelStream.class.getClassLoader());
  }

  @Override
  public String readString() {
    return parcel.readString();
  }

  @Override
  public void writeBoolean(boolean value) {
    parcel.writeInt(value ? 1 : 0);
  }

  @Override
  public void writeByteArray(byte[] bytes) {
    if (bytes != null) {
      parcel.writeInt(bytes.length);
      parcel.writeByteArray(bytes);
    } else {
      parcel.writeInt(-1);
    }
  }

  @Override
  public void writeCharSequence(CharSequence value) {
    TextUtils.writeToParcel(value, parcel, 0);
  }

  @Override
  public void writeInt(int value) {
    parcel.writeInt(value);
  }

  @Override
  public void writeParcelable(Parcelable value) {
    parcel.writeParcelable(value, 0);
  }

  @Override
  public void writeString(String value) {
    parcel.writeString(value);
  }
}
