/*
 * A plain HashMap subtype that adds no behaviour; TaggedStream keys its lookup tables with it.
 */
package maps;

import java.util.HashMap;

public class LookupMap<K, V> extends HashMap<K, V> {
}
