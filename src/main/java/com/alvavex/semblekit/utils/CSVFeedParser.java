/*
 * parse first splits the whole text into rows of raw values, then pairs the header row with each
 * later row by position. rows works as a small state machine that only tracks whether it is inside
 * quotes. The quote characters themselves never reach a value.
 */
package com.alvavex.semblekit.utils;

import com.pkmmte.pkrss.Article;
import com.pkmmte.pkrss.Parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a feed written as CSV with the given separator: the first row names the columns, each
 * further row is an article whose extras are its values under the column names. A value in double
 * quotes may hold the separator, line breaks and doubled quotes.
 */
public class CSVFeedParser extends Parser {

    private final char mSeparator;

    public CSVFeedParser(char separator) {
        mSeparator = separator;
    }

    @Override
    public List<Article> parse(String csv) {
        List<List<String>> rows = rows(csv);
        List<Article> articles = new ArrayList<>();
        if (rows.isEmpty()) {
            return articles;
        }

        List<String> columns = rows.get(0);
        // A row shorter than the header leaves its missing columns unset, and values past the
        // header are dropped; header a,b with row 1 gives only a=1. A text with only a header
        // gives no articles.
        for (List<String> row : rows.subList(1, rows.size())) {
            Article article = new Article();
            for (int i = 0; i < columns.size() && i < row.size(); i++) {
                article.putExtra(columns.get(i), row.get(i));
            }
            articles.add(article);
        }
        return articles;
    }

    private List<List<String>> rows(String csv) {
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;

        for (int i = 0; i < csv.length(); i++) {
            char c = csv.charAt(i);
            if (quoted) {
                // A doubled quote inside quotes is one literal quote, so "a""b" gives a"b. A
                // single quote only ends the quoted part, and the value goes on: "ab"c gives abc.
                if (c == '"' && i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
                    value.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    value.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == mSeparator) {
                row.add(value.toString());
                value.setLength(0);
            } else if (c == '\n' || c == '\r') {
                // A \r\n pair counts as one line break; without the skip, the \n would end a
                // second row holding one empty value.
                if (c == '\r' && i + 1 < csv.length() && csv.charAt(i + 1) == '\n') {
                    i++;
                }
                row.add(value.toString());
                value.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
            } else {
                value.append(c);
            }
        }

        // This keeps a last row that has no final line break. After a trailing break, value and
        // row are both empty, so no empty row is added. A blank line in the middle still gives a
        // row with one empty value.
        if (value.length() > 0 || !row.isEmpty()) {
            row.add(value.toString());
            rows.add(row);
        }
        return rows;
    }
}
