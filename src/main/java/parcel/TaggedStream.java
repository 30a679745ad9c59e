/*
 * Abstract base for a stream of tagged fields. It declares a read and a write method for each
 * value type, plus hooks to write a field header, close a field, test whether a field is present
 * and create a child stream, all left to subclasses. The base itself only keeps three name-keyed
 * tables of methods and classes.
 */
package parcel;

import android.os.Parcelable;

import maps.LookupMap;

import java.lang.reflect.Method;

/**
 * A stream of tagged fields: each field starts with a header naming it.
 */
public abstract class TaggedStream {

  public final LookupMap<String, Method> attrMethods;
  public final LookupMap<String, Method> setMethods;
  public final LookupMap<String, Class> parseClass;

  /**
   * The three tables are kept by reference as passed, so the caller and the stream share them.
   */
  public TaggedStream(LookupMap<String, Method> attrMethods, LookupMap<String, Method> setMethods, LookupMap<String, Class> parseClass) {
    this.attrMethods = attrMethods;
    this.setMethods = setMethods;
    this.parseClass = parseClass;
  }

  public abstract void closeField();

  /**
   * Field names are int ids here and in hasField, while the lookup tables use string keys.
   */
  public abstract void writeFieldHeader(int fieldName);

  public abstract TaggedStream createChild();

  public abstract boolean hasField(int nameId);

  public abstract boolean readBoolean();

  public abstract byte[] readByteArray();

  public abstract CharSequence readCharSequence();

  public abstract int readInt();

  public abstract <T extends Parcelable> T readParcelable();

  public abstract String readString();

  public abstract void writeBoolean(boolean value);

  public abstract void writeByteArray(byte[] bytes);

  public abstract void writeCharSequence(CharSequence value);

  public abstract void writeInt(int value);

  public abstract void writeParcelable(Parcelable value);

  public abstract void writeString(String value);
}
