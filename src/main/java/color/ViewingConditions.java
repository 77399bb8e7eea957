/*
 * Holds the precomputed factors used in Cam16 colour conversions, and builds a single shared
 * DEFAULT instance in the static block. The block derives every factor from the first three values
 * of a_2.d and from a_2.k(). It maps that white point through Cam16.XYZ_TO_CAM16RGB and computes a
 * clamped degree of adaptation and per-channel factors. It then computes luminance adaptation, the
 * background ratio, z and the achromatic response. All fields are final, but the rgbFactors array
 * is stored as passed, not copied.
 */
package color;

import androidx.collection.a_2;

import java.util.Arrays;

public final class ViewingConditions {
   public static final ViewingConditions DEFAULT;
   public final float backgroundRatio; //n
   public final float backgroundBrightnessFactor; //nbb
   public final float surroundFactor; //ncb
   public final float achromaticResponse; //aw
   public final float impactFactor; //c
   public final float chromaticInduction; //nc
   public final float[] rgbFactors; //rgbD
   public final float luminanceAdaptation; //fl
   public final float luminanceAdaptationRoot; //flrootPow4
   public final float zFactor; //z

   /**
    * The parameter order differs from the field order: achromaticResponse comes second, before
    * backgroundBrightnessFactor, so positional calls must follow this signature.
    */
   public ViewingConditions(float backgroundRatio, float achromaticResponse, float backgroundBrightnessFactor,
                            float surroundFactor, float impactFactor, float chromaticInduction, float[] rgbFactors,
                            float luminanceAdaptation, float luminanceAdaptationRoot, float zFactor) {
      super();
      this.backgroundRatio = backgroundRatio;
      this.achromaticResponse = achromaticResponse;
      this.backgroundBrightnessFactor = backgroundBrightnessFactor;
      this.surroundFactor = surroundFactor;
      this.impactFactor = impactFactor;
      this.chromaticInduction = chromaticInduction;
      this.rgbFactors = rgbFactors;
      this.luminanceAdaptation = luminanceAdaptation;
      this.luminanceAdaptationRoot = luminanceAdaptationRoot;
      this.zFactor = zFactor;
   }

   static {
      // Only the first three entries of a_2.d are copied, into a new array that the block owns.
      float[] whitePoint = Arrays.copyOf(a_2.d, 3);
      float adaptingLuminance = (float) (a_2.k() * 63.66197723675813 / 100.0);
      // Each rgbW channel is one row of XYZ_TO_CAM16RGB dotted with the white point.
      float rgbW0 = whitePoint[0] * Cam16.XYZ_TO_CAM16RGB[0][0] + whitePoint[1] * Cam16.XYZ_TO_CAM16RGB[0][1] + whitePoint[2] * Cam16.XYZ_TO_CAM16RGB[0][2];
      float rgbW1 = whitePoint[0] * Cam16.XYZ_TO_CAM16RGB[1][0] + whitePoint[1] * Cam16.XYZ_TO_CAM16RGB[1][1] + whitePoint[2] * Cam16.XYZ_TO_CAM16RGB[1][2];
      float rgbW2 = whitePoint[0] * Cam16.XYZ_TO_CAM16RGB[2][0] + whitePoint[1] * Cam16.XYZ_TO_CAM16RGB[2][1] + whitePoint[2] * Cam16.XYZ_TO_CAM16RGB[2][2];

      // The test compares two constants, so impact is 0.69000006 every time.
      float impact = 1.0F >= 0.9 ? 0.69000006F : 0.6549999F;
      float surroundFactor = 1.0F;

      // 计算 degreeOfAdaptation，即适应度
      float degreeOfAdaptation = surroundFactor * (1.0F - 0.2777778F * (float) Math.exp((-adaptingLuminance - 42.0F) / 92.0F));
      surroundFactor = degreeOfAdaptation;
      // The degree is clamped into 0 to 1, and from here on surroundFactor holds this clamped
      // value, which weights each channel below.
      if (degreeOfAdaptation > 1.0) {
         surroundFactor = 1.0F;
      } else if (degreeOfAdaptation < 0.0) {
         surroundFactor = 0.0F;
      }

      // Each channel factor blends 100/rgbW with 1 by the degree; for example, a degree of 0.8 and
      // an rgbW0 of 95 give 0.8 * 1.0526 + 0.2, about 1.042.
      float rgbDR = surroundFactor * (100.0F / rgbW0) + 1.0F - surroundFactor;
      float rgbDG = surroundFactor * (100.0F / rgbW1) + 1.0F - surroundFactor;
      float rgbDB = surroundFactor * (100.0F / rgbW2) + 1.0F - surroundFactor;

      float[] rgbFactors = new float[] { rgbDR, rgbDG, rgbDB };

      // k is 1/(5L+1); for example, L = 10 gives k = 1/51, so k4 is tiny and luminanceAdaptation
      // comes out near 0.1 times the cube root of 50, about 0.368.
      float k = 1.0F / (5.0F * adaptingLuminance + 1.0F);
      float k4 = k * k * k * k;
      float oneMinusK4 = 1.0F - k4;
      float luminanceAdaptation = 0.1F * oneMinusK4 * oneMinusK4 * (float) Math.cbrt(adaptingLuminance * 5.0) + k4 * adaptingLuminance;
      float backgroundRatio = a_2.k() / whitePoint[1];
      float zFactor = (float) Math.sqrt(backgroundRatio) + 1.48F;
      float backgroundBrightnessFactor = 0.725F / (float) Math.pow(backgroundRatio, 0.2);

      // Each channel is adapted with exponent 0.42 and then compressed as 400p/(p+27.13); for
      // example, p = 27.13 gives 200.
      float rgbP0 = (float) Math.pow(rgbFactors[0] * luminanceAdaptation * rgbW0 / 100.0, 0.42);
      float rgbP1 = (float) Math.pow(rgbFactors[1] * luminanceAdaptation * rgbW1 / 100.0, 0.42);
      float rgbP2 = (float) Math.pow(rgbFactors[2] * luminanceAdaptation * rgbW2 / 100.0, 0.42);
      float rgbA0 = 400.0F * rgbP0 / (rgbP0 + 27.13F);
      float rgbA1 = 400.0F * rgbP1 / (rgbP1 + 27.13F);
      float rgbA2 = 400.0F * rgbP2 / (rgbP2 + 27.13F);

      float[] rgbAFactors = new float[] { rgbA0, rgbA1, rgbA2 };

      // Channels are weighted 2, 1 and 0.05, then scaled by backgroundBrightnessFactor.
      float achromaticResponse = ((2.0F * rgbAFactors[0] + rgbAFactors[1] + 0.05F * rgbAFactors[2])) * backgroundBrightnessFactor;


      // backgroundBrightnessFactor is passed for both its own slot and surroundFactor, so
      // DEFAULT.surroundFactor equals it, not the local degree. chromaticInduction is fixed at 1,
      // and the root slot gets luminanceAdaptation raised to 0.25.
      DEFAULT = new ViewingConditions(backgroundRatio, achromaticResponse, backgroundBrightnessFactor, backgroundBrightnessFactor, impact, 1.0F, rgbFactors, luminanceAdaptation, (float) Math.pow(luminanceAdaptation, 0.25), zFactor);
   }
}
