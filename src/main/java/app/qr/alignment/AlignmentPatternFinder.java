package app.qr.alignment;

import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.AlignmentPattern;

import java.util.ArrayList;

/**
 * This class attempts to find alignment patterns in a QR Code. Alignment patterns look like finder
 * patterns but are smaller and appear at regular intervals throughout the image.
 *
 * <p>The state count array is shared between calls, so an instance must not be used by several
 * threads at once.
 */
public final class AlignmentPatternFinder {
    public final int startX;
    public final int startY;
    public final int width;
    public final int height;
    public final BitMatrix image;
    public final ArrayList<AlignmentPattern> possibleCenters;
    public final int[] stateCount;
    public final ResultPointCallback resultPointCallback;
    public final float moduleSize;

    public AlignmentPatternFinder(BitMatrix image, int startX, int startY, int width, int height,
                           float moduleSize, ResultPointCallback resultPointCallback) {
        this.image = image;
        this.possibleCenters = new ArrayList<>(5);
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
        this.moduleSize = moduleSize;
        this.stateCount = new int[3];
        this.resultPointCallback = resultPointCallback;
    }

    /**
     * All three runs must be within half a module of moduleSize. For example, moduleSize 4 accepts
     * runs of 3 to 5, and rejects 6 because a difference of 2 is not below 2.
     */
    public boolean isNearModuleSize(int[] stateCount) {
        final float maxVariance = moduleSize / 2.0f;

        for (int i = 0; i < 3; i++) {
            if (Math.abs(moduleSize - stateCount[i]) >= maxVariance) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cross-checks a possible center vertically. Returns the combined estimate when a matching
     * pattern was already known; a newly found pattern is only recorded and null is returned.
     */
    public AlignmentPattern handlePossibleCenter(int[] stateCount, int i, int j) {
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
        // j lies just past the third run, so stepping back over it and half the middle run gives
        // the center. For example, j=20 with counts {2,3,2} gives 20-2-1.5=16.5.
        float centerJ = j - stateCount[2] - stateCount[1] / 2.0f;
        int centerI = (int) centerJ;
        // If any vertical run grows past twice the horizontal middle run, the candidate is
        // rejected early.
        final int maxCount = stateCount[1] * 2;
        final BitMatrix image = this.image;
        int maxI = image.getHeight();

        // Start in middle and count center cross
        int[] stateCount2 = this.stateCount;
        stateCount2[0] = 0;
        stateCount2[1] = 0;
        stateCount2[2] = 0;

        // Start counting up, skipping the actual center of the pattern!
        // This is to evaluate a possible point as soon as possible
        int i2 = i;
        while (i2 >= 0 && image.get(centerI, i2) && stateCount2[1] <= maxCount) {
            stateCount2[1]++;
            i2--;
        }
        // If already too many modules in this state or ran off the edge:
        if (i2 < 0 || stateCount2[1] > maxCount) {
            return null;
        }

        while (i2 >= 0 && !image.get(centerI, i2) && stateCount2[0] <= maxCount) {
            stateCount2[0]++;
            i2--;
        }
        if (stateCount2[0] > maxCount) {
            return null;
        }

        // Now also count down
        i2 = i + 1;
        while (i2 < maxI && image.get(centerI, i2) && stateCount2[1] <= maxCount) {
            stateCount2[1]++;
            i2++;
        }
        if (i2 == maxI || stateCount2[1] > maxCount) {
            return null;
        }

        while (i2 < maxI && !image.get(centerI, i2) && stateCount2[2] <= maxCount) {
            stateCount2[2]++;
            i2++;
        }
        if (stateCount2[2] > maxCount) {
            return null;
        }

        int stateCountTotal2 = stateCount2[0] + stateCount2[1] + stateCount2[2];
        // The vertical total must be within 40% of the horizontal total. For example, a total of 9
        // allows a difference of 3 (15<18) but not 4 (20>=18).
        if (5 * Math.abs(stateCountTotal2 - stateCountTotal) >= 2 * stateCountTotal) {
            return null;
        }

        if (!isNearModuleSize(stateCount2)) {
            return null;
        }
        float centerI2 = i2 - stateCount2[2] - stateCount2[1] / 2.0f;

        // The module size is estimated from the horizontal runs only.
        float estimatedModuleSize = stateCountTotal / 3.0f;
        for (AlignmentPattern center : possibleCenters) {
            // Look for about the same center and module size:
            if (center.aboutEquals(estimatedModuleSize, centerI2, centerJ)) {
                return center.combineEstimate(centerI2, centerJ, estimatedModuleSize);
            }
        }
        // Hadn't found this before; save it
        AlignmentPattern result = new AlignmentPattern(centerJ, centerI2, estimatedModuleSize);
        possibleCenters.add(result);
        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(result);
        }
        // A first sighting returns null. A later call with about the same center and size returns
        // the combined estimate.
        return null;
    }
}
