/*
 * Holds static int arrays of attribute resource ids, grouped by use. The arrays are public and
 * mutable, so every caller shares the same instances.
 */
package styleable;

/**
 * Attribute id arrays used for styled attribute lookups.
 */
public final class ResourceIds {

  public static final int[] attrsPrimary = {16843173, 16843551, 2130903082};

  public static final int[] attrsExtra = {2130903221, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226,
    2130903227};

  public static final int[] attrsLayout = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903219, 2130903228,
    2130903229, 2130903230, 2130903537};

  public static final int[] attrsText = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
    16843275, 16844048, 16844049, 16844050, 16844051};

  /**
   * Its first id is also the first entry of attrsPrimary.
   */
  public static final int[] attrsColorOffset = {16843173, 16844052};
}
