package com.alvavex.svenbenny.mibkit.model;

/**
 * One search hit: the name of what matched, the matching text (may hold HTML markup) and its page.
 */
public class SearchText {
    private final String mName;
    private final String mSearchedText;
    private final String mSearchedPage;

    /**
     * The fields are final and the values are kept as given, with no null check.
     */
    public SearchText(String name, String searchedText, String searchedPage) {
        mName = name;
        mSearchedText = searchedText;
        mSearchedPage = searchedPage;
    }

    public String getName() {
        return mName;
    }

    public String getSearchedText() {
        return mSearchedText;
    }

    public String getSearchedPage() {
        return mSearchedPage;
    }
}
