// Stand-in for PkRSS's Parser (PkRSS is not served here): turns a feed's text into articles.
package com.pkmmte.pkrss;

import java.util.List;

/** Turns the text of a feed into its articles. */
public abstract class Parser {
    public abstract List<Article> parse(String feed);
}
