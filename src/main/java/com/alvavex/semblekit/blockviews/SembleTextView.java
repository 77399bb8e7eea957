/*
 * Renders one text block either as a native TextView whose spans are built from a JSON run list,
 * or as a WebView whose page script measures its content and reports the size back through resize.
 * Both paths leave a pixel size in mTextHeight and mTextWidth, which layoutView reads to size,
 * scale and place the view before handing a reference on to the next block. renderRect then shifts
 * later blocks by how far this block's actual rect moved from its original one. The static
 * fragment manager must be set through getFragmentManager before the page script calls resize.
 */
package com.alvavex.semblekit.blockviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alvavex.semblekit.BlockSizeChangeHandler;
import com.alvavex.semblekit.model.CustomTypefaceSpan;
import com.alvavex.semblekit.model.blocks.TextBlock;
import com.alvavex.semblekit.utils.Rect;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class converts a single {@link TextBlock} entity to a view
 * which references a TextView or WebView.
 */
public class SembleTextView extends BlockView {

    /**
     * Shared by every instance; written only by getFragmentManager and read in resize to find the
     * "Grid" fragment.
     */
    static FragmentManager mFragmentManager = null;
    @SuppressWarnings("unused")
    private static final String TAG = "SembleTextView";
    private TextView mTextView;
    private WebView mWebView;
    private TextBlock mTextBlock;
    /**
     * Pixel height from TextView measurement or from resize; while it is 0, layoutView keeps the
     * rect's own height.
     */
    private float mTextHeight;
    private float mTextWidth;
    /**
     * Read fresh from preferences at the start of setupTextView and set back to null once setup
     * ends.
     */
    public String fontDir;
    /**
     * Only the first line spacing found is applied, because later values are skipped while this is
     * non-zero.
     */
    public Float lineSpacing = 0.0f;
    public SharedPreferences sharedPreferences;

    /**
     * Class constructor taking a {@link Context} and the {@link TextBlock} to display.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param entity  The text block rendered by this view.
     */
    public SembleTextView(Context context, TextBlock entity) {
        super(context, entity);
        sharedPreferences = context.getSharedPreferences("FontDirectory", context.MODE_PRIVATE);
        mTextBlock = entity;
        if (mTextBlock.isSimpleText()) {
            setupTextView();
        } else {
            setupWebView();
        }
    }

    private void setupTextView() {
        mTextView = new TextView(this.getContext());
        String text = mTextBlock.getAttributedStringJson();
        fontDir=sharedPreferences.getString("FirstpageContentDirectory",null);
        if (text != null) {
            try {
                // Convert JSON to Spannable text
                JSONObject json = new JSONObject(text);
                // Expected shape is {"string": text, "runs": [{"range": [location, length],
                // "attributes": {...}}]}; for example, range [5, 3] styles characters 5 to 7.
                text = json.getString("string");
                SpannableStringBuilder spannable = new SpannableStringBuilder(text);
                JSONArray jsonArray = json.getJSONArray("runs");
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject object = jsonArray.getJSONObject(index);
                    // Get attributed range
                    JSONArray range = object.getJSONArray("range");
                    int location = range.getInt(0);
                    int length = range.getInt(1);
                    // Get style attribute container
                    JSONObject attribute = object.getJSONObject("attributes");
                    // Get font details
                    JSONObject font = attribute.getJSONObject("font");
                    String fontName = font.getString("name");
                    // The size is taken as dip because the span is built with dip set to true; a
                    // size of 0 or less adds no size span.
                    int fontSize = font.getInt("size");
                    if (fontSize > 0) {
                        spannable.setSpan(new AbsoluteSizeSpan(fontSize, true), location, location + length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    int underline = attribute.has("NSUnderline") ? attribute.getInt("NSUnderline") : 0;
                    if (underline > 0) {
                        spannable.setSpan(new UnderlineSpan(), location, location + length, 0);
                    }
                    int strikethrough = attribute.has("NSStrikethrough") ?
                            attribute.getInt("NSStrikethrough") : 0;
                    if (strikethrough > 0) {
                        spannable.setSpan(new StrikethroughSpan(), location, location + length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // Get text color details
                    if (attribute.has("color")) {
                        JSONArray fontColor = attribute.getJSONArray("color");
                        // The array holds red, green and blue components for Color.rgb; a null
                        // first entry skips the color for this run.
                        if (!fontColor.isNull(0)) {
                            int red = fontColor.getInt(0);
                            int green = fontColor.getInt(1);
                            int blue = fontColor.getInt(2);
                            spannable.setSpan(new ForegroundColorSpan(Color.rgb(red, green, blue)), location, location + length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    if(attribute.has("NSParagraphStyle")){
                        JSONArray mptextparaststyle=attribute.getJSONArray("NSParagraphStyle");
                        for(int i=0;i<mptextparaststyle.length();i++){
                            JSONObject paraststyleObj=mptextparaststyle.getJSONObject(i);
                            Object frstlineIndentObj=paraststyleObj.get("LineSpacing");
                            if(lineSpacing==0.0f){
                                lineSpacing=Float.parseFloat(frstlineIndentObj.toString());
                                // TextView.setLineSpacing takes the added spacing first and the
                                // multiplier second, so this adds 1.2 px and uses the JSON value
                                // as the multiplier.
                                mTextView.setLineSpacing(1.2f,lineSpacing);
                            }}}
                    // The font is looked up as <fontDir>/Fonts/<name>.ttf; if fontDir is null,
                    // java.io.File treats the child as a path of its own.
                    File customFont = new File(fontDir, "Fonts/" + fontName + ".ttf");
                    if (customFont.exists()) {
                        Typeface typeFace = Typeface.createFromFile(customFont);
                        spannable.setSpan(new CustomTypefaceSpan("", typeFace), location, location + length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // The text is reset on each run, so after the last run the view shows the
                        // builder with every span added so far.
                        mTextView.setText(spannable, TextView.BufferType.SPANNABLE);
                    } else {
                        mTextView.setText(spannable, TextView.BufferType.SPANNABLE);
                        // If a run's font file is missing, the view typeface is reset to the
                        // default; spans set by earlier runs stay in the text.
                        mTextView.setTypeface(Typeface.DEFAULT);
                    }
                }
            } catch (JSONException e) {
                // Runs applied before a malformed entry are already on screen, because setText
                // runs inside the loop.
                e.printStackTrace();
            }
        }fontDir = null;
        // Resetting to 0 re-arms the first-value check for the next setup.
        lineSpacing = 0.0f ;
        mTextView.setPadding(0, 0, 0, 0);
        // Add Background color;
        mTextView.setBackgroundColor(mTextBlock.getTextBackgroundColor());
        mTextView.setTextColor(mTextBlock.getTextColor());
        mTextView.setGravity(mTextBlock.getTextAlign());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mTextView.setLayoutParams(layoutParams);

        if (!mTextBlock.hasLink()) {
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
            mTextView.setOnLongClickListener(new LongPressListener());
        }
        this.addView(mTextView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // A view that has not been laid out yet reports a height of 0, so mTextHeight stays 0 here
        // until resize supplies a value.
        mTextHeight = getHeight();
        mWebView = new WebView(getContext());
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollContainer(false);
        mWebView.setWebChromeClient(new WebChromeClient());
        // A top-left pivot makes the scaling done in layoutView grow the view to the right and
        // downward from its position.
        this.setPivotX(0);
        this.setPivotY(0);
        // When the page finishes loading, LinkWebViewClient runs a script that calls
        // TextView.resize with the widest span and the body height, and it opens tapped links
        // outside the WebView.
        mWebView.setWebViewClient(new LinkWebViewClient());
        // Exposes this object under the name the injected script calls, which routes the measured
        // size into resize.
        mWebView.addJavascriptInterface(this, "TextView");
        this.addView(mWebView);

        if (mTextBlock.hasLink()) {
            mWebView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (v.equals(SembleTextView.this.mWebView) && event.getAction() == MotionEvent.ACTION_UP) {
                        touchEventHandler(v);
                    }
                    // Returning false lets the WebView still handle the touch after
                    // touchEventHandler runs.
                    return false;
                }
            });
        }
    }

    @Override
    public BlockView layoutView(BlockView lastBlockRef, Point imageSize) {
        super.layoutView(lastBlockRef, imageSize);
        float width = imageSize.x;
        mRect = mTextBlock.getRect().designedFrame(width);
        if (mTextBlock.fillRect()) {
            // Doubling gives fill-to-width text room before it is measured; the width is reset
            // from the block's fraction further down.
            mRect.setWidth(mRect.getWidth() * 2);
        }
        if (mTextBlock.isSimpleText()) {
            int requiredWidth = mTextBlock.fillRect() ? 0xFFFFFF : (int) mRect.getWidth();
            int widthSpec = MeasureSpec.makeMeasureSpec(requiredWidth, MeasureSpec.AT_MOST);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // An AT_MOST width with an UNSPECIFIED height lets the text wrap within the limit and
            // grow as tall as it needs.
            mTextView.measure(widthSpec, heightSpec);
            mTextHeight = mTextView.getMeasuredHeight();
            mTextWidth = mTextView.getMeasuredWidth();
        }
        float scalingFactor = 1;
        if (mTextHeight > 0 && mTextBlock.fillRect()) {
            mRect.setWidth(mTextBlock.getRect().getWidth() * width);
            // For example, a block fraction of 0.5 on an image width of 1000 gives 500, and a
            // measured text width of 250 gives a scale of 2.
            scalingFactor = mRect.getWidth() / mTextWidth;
            this.setPivotX(0);
            this.setPivotY(0);
            this.setScaleX(scalingFactor);
            this.setScaleY(scalingFactor);
        }
        mRect.setHeight(mTextHeight > 0 ? mTextHeight : mRect.getHeight());
        if (mTextBlock.fillRect()) {
            // Using the unscaled text width here means the view is laid out at 250 and the scale
            // of 2 draws it across the full 500.
            mRect.setWidth(mTextWidth > 0 ? mTextWidth : mRect.getWidth());
        }
        if (mGroupView != null) {
            mRect = mGroupView.renderRect(mRect, width);
        } else {
            // Pinning value 2 places the block from the bottom edge; for example, an image height
            // of 2000, a height of 100, pinningBottom 0.05 and a width of 1000 give top 1850 and
            // bottom 1950.
            if (mTextBlock.pinning() == 2) {
                mRect.top = imageSize.y - mRect.getHeight() - mTextBlock.getPinningBottom() * width;
                mRect.bottom = imageSize.y - mTextBlock.getPinningBottom() * width;
            } else if (lastBlockRef != null) {
                // Without a group or bottom pinning, the previous block's renderRect moves this
                // rect to follow any change in that block's height.
                mRect = lastBlockRef.renderRect(mRect, width);
            }
        }
        this.setX(mRect.left);
        this.setY(mRect.top);
        this.setLayoutParams(new FrameLayout.LayoutParams((int) Math.round(mRect.getWidth()), (int) Math.round(mRect.getHeight())));
        // Only a block that respects dynamic height becomes the reference for the following block;
        // otherwise the earlier reference is passed on.
        return mTextBlock.isRespectDynamicHeight() ? this : lastBlockRef;
    }

    @Override
    public Rect getActualRect() {
        return mRect;
    }

    @Override
    public Rect renderRect(Rect prevRect, float width) {
        Rect rect = new Rect(prevRect);
        Rect originalRect = originalRect(width);
        Rect actualRect = getActualRect();
        // If the bottom did not move, blocks after this one keep their positions.
        if (originalRect.bottom == actualRect.bottom) {
            return rect;
        }

        if (prevRect.top > originalRect.bottom) {
            // For a rect wholly below this block, the shift is the change in bottom; for example,
            // original top 100 and height 50 with actual top 100 and height 80 give a diff of 30,
            // so a top of 200 becomes 230.
            float diff = actualRect.top + actualRect.getHeight() - originalRect.getHeight() - originalRect.top;
            rect.top = prevRect.top + diff;
            rect.bottom = prevRect.bottom + diff;
        } else {
            // For an overlapping rect, its offset from this block's top is scaled; with heights
            // 80/50 = 1.6, a top of 120 becomes 100 + 20 × 1.6 = 132, and its height is kept.
            float scaling = actualRect.getHeight() / originalRect.getHeight();
            rect.top = actualRect.top + (prevRect.top - originalRect.top) * scaling;
            rect.bottom = rect.top + prevRect.getHeight();
        }
        return rect;
    }

    /**
     * Called from the page's JavaScript once it has loaded; stores the measured
     * content size in pixels and reports it to the "Grid" fragment.
     *
     * @param width  width of the page content in CSS pixels
     * @param height height of the page content in CSS pixels
     */
    @JavascriptInterface
    public void resize(float width, float height) {
        // CSS pixels are converted with the display density; for example, a height of 100 with a
        // scrollbar size of 10 at density 2 gives 220 px.
        mTextHeight = (height + mWebView.getScrollBarSize()) * getResources().getDisplayMetrics().density;
        mTextWidth = (width + mWebView.getScrollBarSize()) * getResources().getDisplayMetrics().density;
        // getFragmentManager must have been called before the page loads, since mFragmentManager
        // is used here without a null check.
        Fragment fragment = mFragmentManager.findFragmentByTag("Grid");
        if (fragment instanceof BlockSizeChangeHandler) {
            ((BlockSizeChangeHandler) fragment).onBlockSizeChange(mTextWidth, mTextHeight, SembleTextView.this, mTextBlock);
        }
    }

    /**
     * This function is used to set FragmentManager
     *
     * @param fragment this is FragmentManager object
     */
    public static void getFragmentManager(FragmentManager fragment) {
        // Sets the shared manager that every instance's resize uses.
        mFragmentManager = fragment;
    }

}
