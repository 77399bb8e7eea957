package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.utils.ClickableAreaSingleton;

import java.util.Collection;
import java.util.LinkedList;

/**
 * An image that can be pinched to zoom and dragged to pan. Zoom 1 shows the image fitted to the
 * view by the chosen scale type (FIT_CENTER unless set); zooms are kept between the min and max
 * zoom. A single tap clicks the view, or, with clickable areas on the panned image, fires the area
 * of the image (in image pixels, stored under the image's uri in ClickableAreaSingleton) under it.
 * With touch disabled it is a plain image.
 */
public class TouchImageView extends ImageView {

    private static final float DEFAULT_MAX_ZOOM = 3f;

    private final Matrix mMatrix = new Matrix();
    private ScaleType mFitScaleType = ScaleType.FIT_CENTER;
    private float mZoom = 1f;
    private float mMinZoom = 1f;
    private float mMaxZoom = DEFAULT_MAX_ZOOM;
    /**
     * 0 means no extra limit. Only a positive value below the max zoom lowers the cap.
     */
    private float mMaxZoomAllowed = 0f;
    /**
     * The focus is a fraction of the image's size, so 0.5 and 0.5 put the image's middle in the
     * view's middle.
     */
    private float mFocusX = 0.5f;
    private float mFocusY = 0.5f;
    private float mTransX;
    private float mTransY;
    private float mLastX;
    private float mLastY;
    private boolean mDisableTouch;
    private boolean mClickableAreaWithPanning;
    private boolean mClickableAreaWithPanningAndZoom;
    private Uri mUri;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image is always drawn through mMatrix. super is called directly because the override
        // below would not pass MATRIX on once the detectors exist.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new TapListener());
    }

    /**
     * The scale type sets how the image fits the view at zoom 1; the view itself always draws with
     * its own matrix.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // mScaleDetector is null only while ImageView's own constructor runs, before this class's
        // fields exist. Scale types set from there go straight to ImageView.
        if (mScaleDetector == null || scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
            return;
        }
        mFitScaleType = scaleType;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // This has the same guard against calls from ImageView's constructor. The current zoom and
        // focus are kept for the new image.
        if (mScaleDetector != null) {
            updateMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit scale depends on the view's size, so the image is placed again at the set focus,
        // and any pan is dropped.
        updateMatrix();
    }

    public void setDisableTouch(boolean disableTouch) {
        mDisableTouch = disableTouch;
    }

    public boolean disableTouch() {
        return mDisableTouch;
    }

    public void setClickableAreaWithPanning(boolean clickableAreaWithPanning) {
        mClickableAreaWithPanning = clickableAreaWithPanning;
    }

    public boolean isClickableAreaWithPanning() {
        return mClickableAreaWithPanning;
    }

    public void setClickableAreaWithPanningAndZoom(boolean clickableAreaWithPanningAndZoom) {
        mClickableAreaWithPanningAndZoom = clickableAreaWithPanningAndZoom;
    }

    public boolean isClickableAreaWithPanningAndZoom() {
        return mClickableAreaWithPanningAndZoom;
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setMinZoom(float minZoom) {
        mMinZoom = minZoom;
    }

    /**
     * A further limit for pinching, on top of the max zoom.
     */
    public void setMaxZoomAllowed(float maxZoomAllowed) {
        mMaxZoomAllowed = maxZoomAllowed;
    }

    /**
     * The uri the image's clickable areas are stored under.
     */
    public void setUri(Uri uri) {
        mUri = uri;
    }

    /**
     * Shows the image fitted by scaleType at the given zoom (kept within min and max zoom), with the
     * point (focusX, focusY), in fractions of the image's width and height, in the middle of the
     * view as far as the image reaches.
     */
    public void setZoom(float zoom, float focusX, float focusY, ScaleType scaleType) {
        mFitScaleType = scaleType;
        mZoom = limitZoom(zoom);
        mFocusX = focusX;
        mFocusY = focusY;
        updateMatrix();
    }

    private float limitZoom(float zoom) {
        float max = mMaxZoom;
        // Example: a max zoom of 3 with an allowed zoom of 2 caps at 2, while an allowed zoom of 0
        // or 4 leaves the cap at 3. If the min zoom is above the cap, the min zoom wins.
        if (mMaxZoomAllowed > 0f && mMaxZoomAllowed < max) {
            max = mMaxZoomAllowed;
        }
        return Math.max(mMinZoom, Math.min(zoom, max));
    }

    private float[] fitScale() {
        Drawable drawable = getDrawable();
        // Callers must make sure hasImage holds. A 500 x 1000 image in a 1000 x 1000 view gives 2
        // and 1: CENTER_CROP takes 2, FIT_XY keeps both, and every other type takes 1.
        float scaleX = (float) getWidth() / drawable.getIntrinsicWidth();
        float scaleY = (float) getHeight() / drawable.getIntrinsicHeight();
        if (mFitScaleType == ScaleType.FIT_XY) {
            return new float[]{scaleX, scaleY};
        }
        float scale = mFitScaleType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        return new float[]{scale, scale};
    }

    private boolean hasImage() {
        Drawable drawable = getDrawable();
        // A drawable without an intrinsic size reports -1, and the view has no size before layout.
        // All matrix math is skipped in both cases.
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    /**
     * Places the image at the zoom and focus set, within the bounds.
     */
    private void updateMatrix() {
        if (!hasImage()) {
            return;
        }
        float[] scale = fitScale();
        float imageWidth = getDrawable().getIntrinsicWidth() * scale[0] * mZoom;
        float imageHeight = getDrawable().getIntrinsicHeight() * scale[1] * mZoom;
        // This puts the focus point in the view's middle. Focus 0.5 of a 2000 px wide image in a
        // 1000 px view gives transX 500 - 1000 = -500.
        mTransX = getWidth() / 2f - mFocusX * imageWidth;
        mTransY = getHeight() / 2f - mFocusY * imageHeight;
        applyMatrix();
    }

    /**
     * Keeps the image over the whole view where it is larger, centred where it is smaller.
     */
    private void applyMatrix() {
        float[] scale = fitScale();
        float imageWidth = getDrawable().getIntrinsicWidth() * scale[0] * mZoom;
        float imageHeight = getDrawable().getIntrinsicHeight() * scale[1] * mZoom;
        // An image larger than the view keeps its translation between view minus image and 0, so
        // no gap shows at either edge. A smaller one is centred. Example: a 2000 px image in a
        // 1000 px view keeps transX within -1000 to 0.
        mTransX = imageWidth <= getWidth() ? (getWidth() - imageWidth) / 2f
                : Math.max(getWidth() - imageWidth, Math.min(0f, mTransX));
        mTransY = imageHeight <= getHeight() ? (getHeight() - imageHeight) / 2f
                : Math.max(getHeight() - imageHeight, Math.min(0f, mTransY));
        // Scale comes first, then translation, so mTransX and mTransY are the view position of the
        // image's top left corner.
        mMatrix.setScale(scale[0] * mZoom, scale[1] * mZoom);
        mMatrix.postTranslate(mTransX, mTransY);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mDisableTouch || !hasImage()) {
            return false;
        }
        float imageWidth = getDrawable().getIntrinsicWidth() * fitScale()[0] * mZoom;
        if (direction < 0) {
            // Scrolling left is possible while the image's left edge is off screen, and scrolling
            // right while its right edge lies past the view. A parent pager therefore leaves the
            // drag to the image until an edge is reached.
            return mTransX < 0f;
        }
        return mTransX > getWidth() - imageWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDisableTouch || !hasImage()) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, so pinches and taps are recognised alongside the panning
        // below.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // There is no pan during a pinch, because onScale moves the image then. The last
                // position is still updated so the pan resumes without a jump.
                if (!mScaleDetector.isInProgress()) {
                    mTransX += event.getX() - mLastX;
                    mTransY += event.getY() - mLastY;
                    applyMatrix();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        // The touch is always consumed so the rest of the gesture comes here.
        return true;
    }

    /**
     * Fires the clickable area of the image under the tap; false when there is none.
     */
    private boolean triggerClickableArea(MotionEvent event) {
        Collection<LinkedList<ClickableAreaBlock>> areaLists = ClickableAreaSingleton.getInstance().getListBlock().get(mUri);
        Matrix inverse = new Matrix();
        // The tap is mapped back through the current scale and pan into image pixels, where the
        // areas are stored.
        mMatrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        for (LinkedList<ClickableAreaBlock> areas : areaLists) {
            for (ClickableAreaBlock area : areas) {
                // Left and top edges are inclusive, right and bottom exclusive. Only the first
                // matching area fires.
                if (point[0] >= area.getX() && point[0] < area.getX() + area.getWidth()
                        && point[1] >= area.getY() && point[1] < area.getY() + area.getHeight()) {
                    area.trigger(getContext());
                    return true;
                }
            }
        }
        return false;
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Limiting comes first, so the factor is 1 once a bound is reached and the image stops
            // moving as well.
            float zoom = limitZoom(mZoom * detector.getScaleFactor());
            float factor = zoom / mZoom;
            // The image point under the pinch focus stays fixed. Going from zoom 2 to 3 (factor
            // 1.5) with focus 400 and transX 100 gives 400 - 300 * 1.5 = -50.
            mTransX = detector.getFocusX() - (detector.getFocusX() - mTransX) * factor;
            mTransY = detector.getFocusY() - (detector.getFocusY() - mTransY) * factor;
            mZoom = zoom;
            applyMatrix();
            return true;
        }
    }

    private final class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A hit on an area takes the place of the view's click. A tap outside every area still
            // clicks the view.
            if ((mClickableAreaWithPanning || mClickableAreaWithPanningAndZoom) && triggerClickableArea(e)) {
                return true;
            }
            performClick();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            performLongClick();
        }
    }
}
