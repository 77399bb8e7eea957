/*
 * Shows feed articles, loaded from an RSS or CSV URL, as stacked rows inside a block. The
 * constructor points the PkRSS singleton at a suitable downloader and starts an asynchronous load,
 * and its result arrives in onLoaded. onLoaded stores the articles and asks the fragment tagged
 * "Grid" to handle a size change. layoutView then multiplies the block's height by the article
 * count and calls createItemViews, which builds one row per article through createItemView. The
 * static FragmentManager must be set through getFragmentManager before onLoaded or any click runs,
 * because both look up the "Grid" fragment through it.
 */
package com.alvavex.semblekit.blockviews;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alvavex.semblekit.BlockSizeChangeHandler;
import com.alvavex.semblekit.LinkHandler;
import com.alvavex.semblekit.model.blocks.Block;
import com.alvavex.semblekit.model.blocks.FeedBlock;
import com.alvavex.semblekit.utils.CSVFeedParser;
import com.alvavex.semblekit.utils.FeedParser;
import com.alvavex.semblekit.utils.LinkParser;
import com.alvavex.semblekit.utils.OkHttp3Downloader;
import com.alvavex.semblekit.utils.Rect;
import com.pkmmte.pkrss.Article;
import com.pkmmte.pkrss.Callback;
import com.pkmmte.pkrss.PkRSS;
import com.pkmmte.pkrss.RequestCreator;
import com.squareup.picasso.Picasso;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class FeedView extends BlockView implements Callback {

    private static final String TAG = FeedView.class.getSimpleName();
    /**
     * Typed view of the block passed to the constructor; element frames, colours, separator and
     * link settings all come from it.
     */
    private final FeedBlock mFeedBlock;

    /**
     * Null until onLoaded runs; layoutView builds rows only once this is non-null and non-empty.
     */
    private List<Article> mArticles;

    /**
     * Static, so it is shared by every FeedView; the last value passed to getFragmentManager wins.
     */
    private static FragmentManager mFragmentManager;

    public static void getFragmentManager(FragmentManager fragmentManager){
        mFragmentManager = fragmentManager;
    }

    public FeedView(Context context, Block feedBlock) {
        super(context, feedBlock);
        mFeedBlock = (FeedBlock) feedBlock;
        OkHttp3Downloader download;

        // The feed type chooses both the downloader here and the parser below, so the two always
        // match.
        if (mFeedBlock.getFeedType().equals("csv")){
            // A CSV encoding value of 5 selects ISO-8859-1; any other value selects UTF-8.
            Charset encoding = (mFeedBlock.getCSVEncoding() == 5) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
            download = new OkHttp3Downloader(context, "CSV", encoding);
        }else {
            download = new OkHttp3Downloader(context, "RSS");
        }

        // The PkRSS singleton is global, so each new FeedView replaces the downloader used by
        // later PkRSS.with calls.
        PkRSS.setSingleton(new PkRSS.Builder(context)
                .downloader(download)
                .build());

        // With an empty or null URL no request is made, mArticles stays null, and the block keeps
        // its template size with no rows.
        if (!TextUtils.isEmpty(mFeedBlock.getFeedURL())){
            RequestCreator requestCreator = PkRSS.with(context).load(mFeedBlock.getFeedURL()).callback(this);

            if (mFeedBlock.getFeedType().equals("csv")) {
                // The separator is stored as a number and cast to the char the CSV parser splits
                // on.
                requestCreator.parser(new CSVFeedParser((char) mFeedBlock.getCSVSeparator()));
            }else{
                requestCreator.parser(new FeedParser());
            }

            requestCreator.async();
        }
    }

    /**
     * TextLineLimiter caps the line count to height / line height on the first layout pass where
     * both are positive, so rows show only whole lines.
     */
    private void fixTextCutting(TextView tv) {
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new TextLineLimiter(tv));
    }

    /**
     * Maps 0 to bold, 1 to sans-serif, 2 to serif, and any other value to the default typeface.
     */
    private void setTypeFace(TextView view, int typefaceType){
        switch (typefaceType) {
            case 0:
                view.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 1:
                view.setTypeface(Typeface.SANS_SERIF);
                break;
            case 2:
                view.setTypeface(Typeface.SERIF);
                break;
            default:
                view.setTypeface(Typeface.DEFAULT);
                break;
        }
    }

    /**
     * Builds one row. Each feed element becomes a child view, positioned by its fractional frame
     * within one article's share of the block.
     */
    private FrameLayout createItemView(Article article, int index) {
        Context context = getContext();
        FrameLayout itemLayout = new FrameLayout(context);
        int bkgndColor = mFeedBlock.getBackgroundColor();
        // With alternating colours, even indexes use the normal background and odd indexes use the
        // alternate one, so rows 0, 2, 4 share a colour.
        if (mFeedBlock.isAlternateColor()) {
            bkgndColor = index % 2 == 0 ? mFeedBlock.getBackgroundColor() : mFeedBlock.getAlternateBackgroundColor();
        }
        itemLayout.setBackgroundColor(bkgndColor);

        // Walks the elements from last to first, so the first element is added last and is drawn
        // on top of the others.
        for (int i = mFeedBlock.getFeedElements().size(); i > 0; i--) {
            FeedBlock.FeedElement element = mFeedBlock.getFeedElements().get(i - 1);
            View viewElement = null;
            switch (element.type()) {
                case "Text":
                    context = getContext();
                    TextView tv = new TextView(context);
                    tv.setSingleLine(false);
                    tv.setTextColor(element.getFontColor());
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, element.getFontSize());
                    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    // The element names which extra field of the article supplies the text.
                    tv.setText(article.getExtraString(element.element()));
                    fixTextCutting(tv);
                    viewElement = tv;
                    break;
                case "Image":
                    context = getContext();
                    final ImageView iv = new ImageView(context);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    viewElement = iv;

                    String url = "";

                    // The URL is read from the article's extra field named by the element.
                    if (element.element().equalsIgnoreCase("image")) {
                        url = article.getExtraString(element.element());
                    } else if (element.element().equalsIgnoreCase("media:content")) {
                        url = article.getExtraString(element.element());
                    } else if (element.element().equalsIgnoreCase(element.element())) {
                        url = article.getExtraString(element.element());
                    }

                    // Picasso is asked to load only when a non-empty URL was found; otherwise the
                    // ImageView stays blank.
                    if (url != null && !url.isEmpty()) {
                        Picasso.get().load(url).into(iv);
                    }
                    break;
                case "Link":
                    context = getContext();
                    View iconLayout = new FrameLayout(context);
                    // The tag carries the link URL to the click handler; a null tag makes the
                    // click do nothing.
                    iconLayout.setTag(article.getExtraString(element.element()));
                    iconLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() != null) {
                                // Links are delegated only when the "Grid" fragment implements
                                // LinkHandler; otherwise the click is ignored.
                                Fragment fragment = mFragmentManager.findFragmentByTag("Grid");

                                if (fragment instanceof LinkHandler) {
                                    String url = (String) v.getTag();
                                    // Internal links go to onInternalLinkActivated, and all other
                                    // URLs open as web links with the block's transition.
                                    if (LinkParser.isInternal(url)) {
                                        if (fragment instanceof LinkHandler) {
                                            ((LinkHandler) fragment).onInternalLinkActivated(url);
                                        }
                                    } else {
                                        ((LinkHandler) fragment).openWebLink(url, mFeedBlock.getTransition());
                                    }
                                }
                            }
                        }
                    });
                    viewElement = iconLayout;
                    break;
            }

            if (viewElement != null) {
                float dx = mRect.getWidth() * element.frame().left;
                viewElement.setX(dx);
                // mRect already spans every row, so heights and vertical offsets are divided by
                // the article count. Example: a frame top of 0.2, a rect height of 300 and 3
                // articles give dy = 20.
                float dy = mRect.getHeight() * element.frame().top / mArticles.size();
                viewElement.setY(dy);
                int width = Math.round(element.frame().getWidth() * mRect.getWidth());
                int height = Math.round(element.frame().getHeight() * mRect.getHeight() / mArticles.size());
                viewElement.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                itemLayout.addView(viewElement);
            }
        }

        return itemLayout;
    }

    private void createItemViews() {
        // Clears earlier rows so that a repeated layout does not stack duplicates.
        removeAllViews();

        int separationThickness = 0;
        if (mFeedBlock.isSeparationLine()) {
            // The thickness is converted from dp to px and taken out of each row's height, so the
            // line fits inside the row slot.
            separationThickness  = Math.round(pxFromDp(mFeedBlock.getSeparationLineThickness()));
        }

        // Example: a 300 px rect with 3 articles gives rows 100 px tall at y = 0, 100 and 200.
        int itemHeight = Math.round(mRect.getHeight() / mArticles.size());
        int itemWidth = Math.round(mRect.getWidth());
        for (Article article : mArticles) {
            final int index = mArticles.indexOf(article);
            View itemView = createItemView(article, index);
            itemView.setX(0);
            itemView.setY(index * itemHeight);
            itemView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight - separationThickness));
            addView(itemView);

            if (mFeedBlock.isSeparationLine() && index < mArticles.size()) {
                View line = new View(getContext());
                line.setX(0);
                // The line sits in the last separationThickness pixels of the slot, directly below
                // the shortened row.
                line.setY((index + 1) * itemHeight - separationThickness);
                line.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, separationThickness));
                line.setBackgroundColor(mFeedBlock.getSeparationLineColor());
                addView(line);
            }

            // Tapping a row hands the block, this view and the tapped article to the "Grid"
            // fragment's onRssLinkActivated.
            if (mFeedBlock.hasLink()) {
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Article article = mArticles.get(index);
                        Fragment fragment = mFragmentManager.findFragmentByTag("Grid");

                        if (fragment instanceof LinkHandler) {
                            ((LinkHandler) fragment).onRssLinkActivated(mFeedBlock, FeedView.this, article);
                        }
                    }
                });
            }
        }
    }

    /**
     * The block as a whole takes no click listener; clicks are handled by the per-row and per-link
     * listeners.
     */
    @Override
    public OnClickListener getOnClickListener() {
        return null;
    }

    @Override
    public void onLoaded(List<Article> articles) {
        // Stores the list, and layoutView reads it on the next layout.
        mArticles = articles;

        // Passes -1 for both sizes, and the "Grid" fragment is notified only if it implements
        // BlockSizeChangeHandler.
        final Fragment fragment = mFragmentManager.findFragmentByTag("Grid");
        if (fragment instanceof BlockSizeChangeHandler) {
            ((BlockSizeChangeHandler) fragment).onBlockSizeChange(-1, -1, this, mFeedBlock);
        }
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onPreload() {

    }

    @Override
    public BlockView layoutView(final BlockView previousBlock, Point minSize) {
        super.layoutView(previousBlock, minSize);

        // The height set by super is used as one row's height and is then multiplied by the number
        // of articles.
        if (mArticles != null && mArticles.size() > 0) {
            if (mFeedBlock.isSeparationLine()) {
                // Example: a row height of 100 px, a 2 px separator and 3 articles give a bottom
                // of top + 306.
                mRect.bottom = mRect.top + (mRect.getHeight() + pxFromDp(mFeedBlock.getSeparationLineThickness())) * mArticles.size();
            } else {
                mRect.bottom = mRect.top + mRect.getHeight() * mArticles.size();
            }

            setLayoutParams(new FrameLayout.LayoutParams(Math.round(mRect.getWidth()), Math.round(mRect.getHeight())));
            createItemViews();
        }

        return this;
    }

    /**
     * Maps a rect from the original layout onto the actual one, which may be taller now that the
     * feed has grown. If the bottoms match, an unchanged copy is returned.
     */
    @Override
    public Rect renderRect(Rect fromRect, float sizeFactor) {
        Rect result = new Rect(fromRect);
        Rect originalRect = originalRect(sizeFactor);
        Rect customRect = getActualRect();
        if (originalRect.bottom != customRect.bottom) {
            // Rects starting below the block move down by the difference in bottoms. Example: an
            // original bottom of 200 and an actual bottom of 500 shift them by 300.
            if (fromRect.top > originalRect.bottom) {
                float dy = customRect.top + customRect.getHeight() - originalRect.getHeight() - originalRect.top;

                result.top = fromRect.top + dy;
                result.bottom = fromRect.bottom + dy;
            } else {
                // Rects starting inside the block keep their height, and their offset from the top
                // is scaled by the height ratio. Example: a 100 px original, a 300 px actual and
                // an offset of 50 give an offset of 150.
                float dScaleHeight = customRect.getHeight() / originalRect.getHeight();
                result.top = customRect.top + (fromRect.top - originalRect.top) * dScaleHeight;
                result.bottom = result.top + fromRect.getHeight();
            }
        }

        return result;
    }
}
