// Stand-in for PkRSS's Article (PkRSS is not served here): one item of a feed and its values.
package com.pkmmte.pkrss;

import java.util.HashMap;
import java.util.Map;

/**
 * One item of a feed; a parser puts the item's values in as extras under their names.
 */
public class Article {
    private final Map<String, String> extras = new HashMap<>();

    public Article putExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    /** The value put under key, or null. */
    public String getExtraString(String key) {
        return extras.get(key);
    }
}
