// Stand-in for the PdfViewPager library (not served here): the pager adapter of a PDF file.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;

public class PDFPagerAdapter extends BasePDFPagerAdapter {

    public PDFPagerAdapter(Context context, String pdfPath) {
        super(context, pdfPath);
    }

    public static class Builder {
        private final Context mContext;
        private String mPdfPath;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setPdfPath(String pdfPath) {
            mPdfPath = pdfPath;
            return this;
        }

        public PDFPagerAdapter create() {
            return new PDFPagerAdapter(mContext, mPdfPath);
        }
    }
}
