package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alvavex.svenbenny.mibkit.R;

/**
 * Dot indicator for a DeckViewPager. It registers itself as the pager's page change listener and
 * passes every event on to the listener given to setOnPageChangedListener.
 */
public class DeckViewSlideIndicator extends View implements ViewPager.OnPageChangeListener {
    private final static String LOG_TAG = DeckViewSlideIndicator.class.getSimpleName();

    private float mPageOffset;
    private boolean mSnap;

    private int mSnapPage;
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager.OnPageChangeListener mListener;
    private int mOrientation;
    private DeckViewPager mDeckViewPager;
    private float mRadius;
    private int mCurrentSlide = 0;

    /**
     * Create a new {@link DeckViewSlideIndicator}.
     *
     * @param context Context to init with
     */
    public DeckViewSlideIndicator(Context context) {
        this(context, null);
    }

    /**
     * Measure height.
     *
     * @param heightMeasureSpec measure spec for height
     * @return Measured height
     */
    private int measureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        float desired = 0;

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            desired = specSize;
        } else {
            // Measure the height we need to be
            if (isInEditMode()) {
                // Assume that there are 3 slides in the view
                desired = (getPaddingLeft() + getPaddingRight()) +
                        (3 * (mRadius * 3));

                if (specMode == MeasureSpec.AT_MOST) {
                    // Respect AT_MOST value if that was what is called for by measureSpec
                    desired = Math.min(desired, specSize);
                }
            } else if (mDeckViewPager != null) {
                int count = mDeckViewPager.getCount();
                desired = (getPaddingLeft() + getPaddingRight()) +
                        (count * (mRadius * 3));

                if (specMode == MeasureSpec.AT_MOST) {
                    // Respect AT_MOST value if that was what is called for by measureSpec
                    desired = Math.min(desired, specSize);
                }
            }
        }

        // Rounds up so a fractional radius never clips the last dot.
        return (int) Math.ceil(desired);
    }

    /**
     * Measure width.
     *
     * @param widthMeasureSpec measure spec for width
     * @return Measured width
     */
    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        float desired = 0;

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            desired = specSize;
        } else {
            // Measure the width we need to be
            desired = (getPaddingTop() + getPaddingBottom()) + (mRadius * 3);

            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                desired = Math.min(desired, specSize);
            }
        }

        return (int) Math.ceil(desired);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Edit mode draws 3 placeholder dots without a bound pager.
        if (mDeckViewPager == null && !isInEditMode()) return;

        final int count = isInEditMode() ? 3 : mDeckViewPager.getCount();
        // No dots are drawn for zero or one page.
        if (count <= 1) return;

        // The adapter can shrink below the current slide. Clamp to the last page and skip this
        // frame; setCurrentItem invalidates, so a correct redraw follows.
        if (mCurrentSlide >= count) {
            setCurrentItem(count - 1);
            return;
        }

        int longPaddingBefore;
        int shortPaddingBefore;

        // Orientation 0 lays the dots out along the y axis
        if (mOrientation == 0) {
            longPaddingBefore = getPaddingLeft();
            shortPaddingBefore = getPaddingTop();
        } else {
            longPaddingBefore = getPaddingTop();
            shortPaddingBefore = getPaddingLeft();
        }

        // Dot centres are spaced 3 * radius apart, a diameter plus one radius of gap. With radius
        // 5 and no padding, the centres fall at 5, 20, 35.
        final float threeRadius = mRadius * 3;
        final float shortOffset = shortPaddingBefore + mRadius;
        final float longOffset = longPaddingBefore + mRadius;

        // Shrink the page circles so the stroke fits around them
        float pageRadius = mRadius;
        // The stroke is centred on the circle outline, so half its width lies inside. The fill
        // shrinks by that half so the two do not overlap.
        if (mPaintStroke.getStrokeWidth() > 0) {
            pageRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
        }

        float dX;
        float dY;

        //Draw stroked circles
        for (int iLoop = 0; iLoop < count; iLoop++) {

            float drawLong = longOffset + (iLoop * threeRadius);
            if (mOrientation == 0) {
                dX = shortOffset;
                dY = drawLong;
            } else {
                dX = drawLong;
                dY = shortOffset;
            }
            // Only paint fill if not completely transparent
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageRadius, mPaintPageFill);
            }

            // Only paint stroke if a stroke width was non-zero
            if (pageRadius != mRadius) {
                canvas.drawCircle(dX, dY, mRadius, mPaintStroke);
            }
        }

        // Draw the filled circle according to the current scroll
        float cx = (mSnap ? mSnapPage : mCurrentSlide) * threeRadius;
        if (!mSnap) {
            cx += (mPageOffset * threeRadius);
        }
        if (mOrientation == 0) {
            dX = shortOffset;
            dY = longOffset + cx;
        } else {
            dX = longOffset + cx;
            dY = shortOffset;
        }
        // Drawn last so the current dot covers the page dot beneath it.
        canvas.drawCircle(dX, dY, mRadius, mPaintFill);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Store the scroll state before forwarding, so the redraw and the outer listener see the
        // same position.
        mCurrentSlide = position;
        mPageOffset = positionOffset;
        invalidate();

        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentSlide = position;
        // mSnapPage is only updated here. Snap mode therefore moves the dot once a page is
        // selected, not while dragging.
        mSnapPage = position;
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
        invalidate();
    }

    /**
     * Set the current page of both the DeckViewSlideIndicator and ViewPager to item
     */
    public void setCurrentItem(int item) {
        // A pager must be bound first.
        if (mDeckViewPager == null) {
            throw new IllegalStateException("DeckView has not been bound.");
        }
        mDeckViewPager.setCurrentItem(item);
        mCurrentSlide = item;
        invalidate();
    }

    /**
     * Set the ViewPager for use in conjunction with this DeckViewSlideIndicator
     */
    public void setDeckViewPager(DeckViewPager deckViewPager) {
        // Rebinding the same pager is a no-op, so its listener is not reset.
        if (mDeckViewPager == deckViewPager) {
            return;
        }
        // Unhook from the old pager so it stops driving this view.
        if (mDeckViewPager != null) {
            //Clear us from the old pager.
            mDeckViewPager.setOnPageChangeListener(null);
        }

        // deckViewPager must not be null; it is dereferenced right away. Other components should
        // listen through setOnPageChangedListener, because this view takes the pager's listener
        // slot.
        mDeckViewPager = deckViewPager;
        mDeckViewPager.setOnPageChangeListener(this);
        mCurrentSlide = mDeckViewPager.getCurrentItem();
        invalidate();
    }

    /**
     * Set the fill color of the DeckViewSlideIndicator
     */
    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    /**
     * Set the orientation
     *
     * @param orientation Either HORIZONTAL (0) or VERTICAL (1)
     */
    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted. Anything else throws and leaves the current orientation
        // unchanged.
        switch (orientation) {
            case 0:
            case 1:
                mOrientation = orientation;
                requestLayout();
                break;
            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    /**
     * Set the page color of the DeckViewSlideIndicator
     */
    public void setPageColor(int pageColor) {
        mPaintPageFill.setColor(pageColor);
        invalidate();
    }

    /**
     * Set the radius of the dots in the DeckViewSlideIndicator
     * By default it loads it from R.dimen.default_deckViewIndicator_radius
     */
    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    /**
     * Set whether or not the DeckViewSlideIndicator should lock on screen boundaries
     */
    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    /**
     * Set the stroke color of the DeckViewSlideIndicator
     */
    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    /**
     * Set the stroke width of the DeckViewSlideIndicator
     *
     * @param strokeWidth Stroke width in pixels
     */
    public void setStrokeWidth(float strokeWidth) {
        // A positive width both shrinks the page fill and turns on the stroke ring in onDraw.
        mPaintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * Inflate the DeckViewSlideIndicator from code.
     *
     * @param context Context to init with
     * @param attrs   AttributeSet to read attributes from
     */
    public DeckViewSlideIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Resource defaults apply first. Attributes from XML or the style override them.
     */
    public DeckViewSlideIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = getResources();

        // Load defaults from resources
        final int defaultPageColor = res.getColor(R.color.default_deckViewIndicator_pageColor);
        final int defaultFillColor = res.getColor(R.color.default_deckViewIndicator_fillColor);
        final int defaultOrientation = res.getInteger(R.integer.default_deckViewIndicator_orientation);
        final int defaultStrokeColor = res.getColor(R.color.default_deckViewIndicator_strokeColor);
        final float defaultStrokeWidth = res.getDimension(R.dimen.default_deckViewIndicator_strokeWidth);
        final float defaultRadius = res.getDimension(R.dimen.default_deckViewIndicator_radius);
        final boolean defaultSnap = res.getBoolean(R.bool.default_deckViewIndicator_snap);

        //Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DeckViewSlideIndicator, defStyle, 0);

        // Retrieve the DeckViewSlideIndicator-specific attributes
        mOrientation = a.getInt(R.styleable.DeckViewSlideIndicator_android_orientation, defaultOrientation);

        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(a.getColor(R.styleable.DeckViewSlideIndicator_pageColor, defaultPageColor));

        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(a.getColor(R.styleable.DeckViewSlideIndicator_strokeColor, defaultStrokeColor));
        mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.DeckViewSlideIndicator_strokeWidth, defaultStrokeWidth));

        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(a.getColor(R.styleable.DeckViewSlideIndicator_fillColor, defaultFillColor));

        mRadius = a.getDimension(R.styleable.DeckViewSlideIndicator_radius, defaultRadius);
        mSnap = a.getBoolean(R.styleable.DeckViewSlideIndicator_snap, defaultSnap);

        Drawable background = a.getDrawable(R.styleable.DeckViewSlideIndicator_android_background);
        if (background != null) {
            setBackground(background);
        }

        // Must come after every read from the TypedArray.
        a.recycle();
    }

    /**
     * Binds the paired ViewPager to the DeckViewSlideIndicator.
     * <p/>
     * This convenience method calls:
     * <ol>
     * <li>{@link #setDeckViewPager(DeckViewPager)}</li>
     * <li>{@link #setCurrentItem(int)}</li>
     * </ol>
     */
    public void setDeckViewPager(DeckViewPager deckViewPager, int initialSlide) {
        setDeckViewPager(deckViewPager);
        setCurrentItem(initialSlide);
    }

    public int getFillColor() {
        return mPaintFill.getColor();
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getPageColor() {
        return mPaintPageFill.getColor();
    }

    public float getRadius() {
        return mRadius;
    }

    public int getStrokeColor() {
        return mPaintStroke.getColor();
    }

    public float getStrokeWidth() {
        return mPaintStroke.getStrokeWidth();
    }

    public boolean isSnap() {
        return mSnap;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Single slot: a new listener replaces the old one, and null stops forwarding.
     */
    public void setOnPageChangedListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }
}
