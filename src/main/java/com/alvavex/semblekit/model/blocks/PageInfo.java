/*
 * Page metadata with Gson field mappings: link map, page type, tags, PDF file name and title.
 * Setters let a page be built or adjusted in code. Equality and the hash use only page type, title
 * and links; tags and the PDF name are ignored.
 */
package com.alvavex.semblekit.model.blocks;

import com.google.gson.annotations.SerializedName;
import com.alvavex.semblekit.model.Tags;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class PageInfo {

    /**
     * Expected values for mPageType, which is read from the JSON key "class".
     */
    public static final String PDF_PAGE = "PDFPage";
    public static final String GECKO_PAGE = "GeckoPage";

    @Retention(RetentionPolicy.SOURCE)
    public @interface PageType {
    }

    @PageType public String getPageType() {
        return mPageType;
    }

    public void setPageType(@PageType String pageType) {
        mPageType = pageType;
    }

    /**
     * Relevant for pages whose type is PDF_PAGE.
     */
    public void setPdfFileName(String mPdfFileName) {
        this.mPdfFileName = mPdfFileName;
    }

    @SerializedName("links")
    private Map<String, String> mLinks;

    @SerializedName("class")
    private @PageType String mPageType;

    @SerializedName("tags")
    private Tags mTags;

    @SerializedName("pdf")
    private String mPdfFileName;

    @SerializedName("title")
    private String mTitle;

    public Tags getTags() {
        return mTags;
    }

    public String getPdfFileName() {
        return mPdfFileName;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setLinks(Map<String, String> mLinks) {
        this.mLinks = mLinks;
    }

    public void setTags(Tags mTags) {
        this.mTags = mTags;
    }

    /**
     * Private, and used only by equals and hashCode.
     */
    private String getTitle() {
        return mTitle;
    }

    public Map<String, String> getLinks() {
        return mLinks;
    }

    /**
     * Each of the three fields is compared null-safely: two nulls match, and a null never equals a
     * non-null value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (getPageType() != null ? !getPageType().equals(((PageInfo) o).getPageType()) : ((PageInfo) o).getPageType() != null)
            return false;
        if (getTitle() != null ? !getTitle().equals(((PageInfo) o).getTitle()) : ((PageInfo) o).getTitle() != null)
            return false;
        // The double negation reduces to a null-safe equality check on the links maps, which
        // compares entries through Map.equals.
        return !(getLinks() != null ? !getLinks().equals(((PageInfo) o).getLinks()) : ((PageInfo) o).getLinks() != null);

    }

    /**
     * Uses the same three fields as equals, each null contributing 0, so equal pages share a hash.
     */
    @Override
    public int hashCode() {
        int result = getPageType() != null ? getPageType().hashCode() : 0;
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getLinks() != null ? getLinks().hashCode() : 0);
        return result;
    }
}
