package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * Touch tests on rendered issue content and the paths of an issue's image variants.
 */
public class MIBUtils {

    private static final String[] THUMBNAIL_VARIANTS = {".jpg", "@2x.jpg", "@3x.jpg", ".png"};

    /**
     * The topmost visible view of the given class under the touch, searched through the whole
     * tree below parent, or null. Positions are compared on screen, with the raw touch position,
     * and each view's rectangle grown by margin on every side.
     */
    public static View checkTouchArea(ViewGroup parent, MotionEvent event, Class<?> viewClass, int margin) {
        // Goes backwards because later children draw on top, so the topmost match wins.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            // An invisible or gone view is skipped together with its whole subtree.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // A matching view is returned before its own children are searched.
            if (viewClass.isInstance(child) && isTouchOnView(child, event, margin)) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = checkTouchArea((ViewGroup) child, event, viewClass, margin);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean isTouchOnView(View view, MotionEvent event, int margin) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Rect rect = new Rect(location[0] - margin, location[1] - margin,
                location[0] + view.getWidth() + margin, location[1] + view.getHeight() + margin);
        // Raw touch coordinates are screen coordinates, as getLocationOnScreen is. A view at (100,
        // 200), 50×40, with margin 10 gives Rect(90, 190, 160, 250); the right and bottom edges
        // are outside.
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Whether the pixel of the image under the touch is not fully transparent. A touch outside the
     * image, or on an image without a bitmap, counts as transparent.
     */
    public static boolean touchOnOpaque(ImageView imageView, MotionEvent event) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Rect bounds = drawable.getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return false;
        }
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        // Screen position to the view's content area. The image matrix maps drawable coordinates
        // into the area inside the padding.
        float[] point = {event.getRawX() - location[0] - imageView.getPaddingLeft(),
                event.getRawY() - location[1] - imageView.getPaddingTop()};
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        // drawable bounds to bitmap pixels
        int x = (int) ((point[0] - bounds.left) * bitmap.getWidth() / bounds.width());
        int y = (int) ((point[1] - bounds.top) * bitmap.getHeight() / bounds.height());
        if (x < 0 || y < 0 || x >= bitmap.getWidth() || y >= bitmap.getHeight()) {
            return false;
        }
        // Alpha is the top byte of the ARGB pixel; the unsigned shift gives 0–255.
        return (bitmap.getPixel(x, y) >>> 24) != 0;
    }

    /**
     * The suffix of an issue's image variants: "@2x" for issues made for iOS devices ("ipad",
     * "iphone") from format version 2 on, "" for all others.
     */
    public static String getAtX(String device, int version) {
        // A version below 2, or any other device, gets "".
        if (version >= 2 && ("ipad".equalsIgnoreCase(device) || "iphone".equalsIgnoreCase(device))) {
            return "@2x";
        }
        return "";
    }

    /**
     * The path with the variant suffix put before its extension, e.g. "a_stwt_00.jpg" and "@2x"
     * give "a_stwt_00@2x.jpg".
     */
    public static String getCorrectImagePath(String path, String atX) {
        if (atX == null || atX.isEmpty()) {
            return path;
        }
        int dot = path.lastIndexOf('.');
        // There is no extension in the last segment, e.g. "dir.v/file" (both indexes -1 counts
        // too). The suffix is appended: "dir.v/file@2x".
        if (dot <= path.lastIndexOf(File.separatorChar)) {
            return path + atX;
        }
        return path.substring(0, dot) + atX + path.substring(dot);
    }

    /**
     * The first existing thumbnail among the variants of path (.jpg, @2x.jpg, @3x.jpg, .png), with
     * the last extensionLength characters of path taken as its extension; the .png variant when
     * none exists.
     */
    public static String thumbnailValidate(String path, int extensionLength) {
        String base = path.substring(0, path.length() - extensionLength);
        if (base.endsWith("@2x") || base.endsWith("@3x")) {
            base = base.substring(0, base.length() - 3);
        }
        for (String variant : THUMBNAIL_VARIANTS) {
            if (new File(base + variant).exists()) {
                return base + variant;
            }
        }
        // The .png path is returned even when that file doesn't exist either.
        return base + THUMBNAIL_VARIANTS[THUMBNAIL_VARIANTS.length - 1];
    }

    /**
     * The last path segment of url, "" when it has none.
     */
    public static String lastSegmentFromUrl(String url) {
        String segment = Uri.parse(url).getLastPathSegment();
        return segment == null ? "" : segment;
    }

    public static boolean hasParameters(String url) {
        return Uri.parse(url).getQuery() != null;
    }

    /**
     * Large and extra large screens are tablets.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size classes are ordered numerically, so LARGE and XLARGE pass. UNDEFINED (0), SMALL and
        // NORMAL don't.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
