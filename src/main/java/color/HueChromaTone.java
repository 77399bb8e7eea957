/*
 * Holds a hue, chroma and tone triple, and finds a colour int that comes as close as it can to a
 * requested triple. The constructor first solves the request with solveToInt, then stores the hue
 * and chroma that Cam16 reads back from that int and a_2.j of it as tone. The stored fields
 * therefore describe the colour actually reached, which can differ from the arguments. solveToInt
 * binary-searches chroma downward from the request, and for each candidate chroma findCamByJ
 * binary-searches J for a colour whose a_2.j value lands within 0.2 of tone. Every viewed call
 * here passes ViewingConditions.DEFAULT.
 */
package color;

import androidx.collection.a_2;

public final class HueChromaTone {
    public float hue;
    public float chroma;
    public float tone;

    public HueChromaTone(float hue, float chroma, float tone) {
        int argb = solveToInt(hue, chroma, tone);

        Cam16 cam = Cam16.fromInt(argb);
        float lstar = a_2.j(argb);
        this.hue = cam.hue;
        this.chroma = cam.chroma;
        this.tone = lstar;
    }

    /**
     * The int's own hue, chroma and a_2.j value go back through the constructor, so the colour is
     * solved again rather than copied.
     */
    public static HueChromaTone fromInt(int argb) {
        Cam16 cam16 = Cam16.fromInt(argb);
        return new HueChromaTone(cam16.hue,
                cam16.chroma,
                a_2.j(argb));
    }

    public static int solveToInt(float hue, float chroma, float tone){
        final ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        // Chroma below 1, or a tone that rounds to 0 or below or to 100 or above, skips the search
        // and returns a_2.g(tone) directly; for example, tone 99.6 rounds to 100.
        if (chroma < 1.0 || Math.round(tone) <= 0.0 || Math.round(tone) >= 100.0) {
            return a_2.g(tone);
        }
        // normalize the hue into [0, 360)
        float hueRadians = hue;
        // A negative hue gets 360 added after the remainder, so -30 becomes 330; a hue of 360 or
        // more is reduced, so 725 becomes 5.
        if(hue < 0){
            hueRadians = (hue%360) + 360;
        }else if(hue >= 360){
            hueRadians = (hue%360);
        }
        // high and mid both start at the requested chroma, so the first probe tries the exact
        // request.
        float high = chroma;
        float mid = chroma;
        float low = 0.0F;
        boolean isFirstLoop = true;

        Cam16 answer = null;

        // binary search on chroma: a hit raises the lower bound, a miss lowers the upper bound
        while(Math.abs(low - high) >= 0.4F){
            Cam16 possibleAnswer = findCamByJ(hueRadians, mid, tone);
            // On the first pass, a hit at the full requested chroma returns at once; only a miss
            // opens the search between 0 and the request, and later passes move the bracket.
            if (isFirstLoop) {
                if (!(possibleAnswer == null)) {
                    return possibleAnswer.viewed(viewingConditions);
                } else {
                    isFirstLoop = false;
                }
            } else if (!(possibleAnswer == null)) {
                low = mid;
                answer = possibleAnswer;
            } else {
                high = mid;
            }

            mid = low + (high - low) / 2.0F;
        }

        // If no probed chroma produced a match, this falls back to a_2.g(tone), the same result as
        // the early exit.
        if (answer == null) {
            return a_2.g(tone);
        } else {
            return answer.viewed(viewingConditions);
        }
    }

    /**
     * Bisects J over 0 to 100 until the bracket is 0.01 wide, steering by whether the a_2.j value
     * of the viewed colour is below or above tone. A candidate is kept only when that value is
     * within 0.2 of tone and its dEStar is at most 1. Among those, the smallest dEStar wins, with
     * ties going to the later one. Returns null when no candidate qualifies.
     */
    private static Cam16 findCamByJ(float hueRadians, float chroma, float tone) {
        float low = 0.0F;
        float high = 100.0F;
        float bestDl = 1000.0F;
        float bestDe = 1000.0F;

        Cam16 bestCam = null;

        while(Math.abs(low - high) > 0.01F) {
            float mid = low + (high - low) / 2.0F;
            Cam16 camBeforeClip = Cam16.fromJch(mid, chroma, hueRadians);
            int clipped = camBeforeClip.viewed(ViewingConditions.DEFAULT);
            float clippedLstar = a_2.j(clipped);
            float dL = Math.abs(tone - clippedLstar);
            if (dL < 0.2F) {
                Cam16 camClipped = Cam16.fromInt(clipped);
                // This rebuilds the colour from the clipped colour's own J and chroma but at the
                // requested hue, so the distance below compares the reached colour with that
                // colour.
                Cam16 camClippedAsCam16 = Cam16.fromJch(camClipped.j, camClipped.chroma, hueRadians);
                float dE = camClippedAsCam16.jstar - camClipped.jstar;
                float dA = camClippedAsCam16.astar - camClipped.astar;
                float dB = camClippedAsCam16.bstar - camClipped.bstar;
                double dEuclidean = Math.sqrt(dE * dE + dA * dA + dB * dB);
                // dEStar is 1.41 times the distance raised to 0.63; a distance of 1 gives 1.41 and
                // is rejected, so only distances below about 0.58 pass.
                float dEStar = (float) (1.41 * Math.pow(dEuclidean, 0.63));
                if (dEStar <= 1.0F && dEStar <= bestDe) {
                    bestDe = dEStar;
                    bestDl = dL;
                    bestCam = camClipped;
                }
            }

            // bestDl starts at 1000 and is only ever set to a value under 0.2, so this exit needs
            // an exact tone and a near-zero dEStar.
            if (bestDl == 0.0F && bestDe < 1.0E-9F) {
                break;
            }

            if (clippedLstar < tone) {
                low = mid;
            } else {
                high = mid;
            }
        }

        return bestCam;
    }
}
