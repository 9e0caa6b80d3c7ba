/*
 * Constants shared by the config classes: JSON and preference key strings, plus two sets of
 * optical defaults. DloConfig.getConfig uses the H1_ values when the platform serial equals
 * H1_PLATFORM_SERIAL and the V1_ values otherwise. Every V1_ float is 1.0f.
 */
package com.aldero.config;

public class ConfigKeyTag{
  public static final int V1_VERSION =11;
  public static final float V1_SCREEN_CENTER_SEPARATION =1.0f;
  public static final float V1_SCREEN_DISTANCE =1.0f;
  public static final float V1_BOTTOM_OFFSET =1.0f;
  public static final float V1_FOV_LEFT =1.0f;
  public static final float V1_FOV_RIGHT =1.0f;
  public static final float V1_FOV_TOP =1.0f;
  public static final float V1_FOV_DOWN =1.0f;
  /**
   * Within each set, the three colour channels share the same K1 value and the same K2 value.
   */
  public static final float V1_R_K1 =1.0f;
  public static final float V1_G_K1 =1.0f;
  public static final float V1_B_K1 =1.0f;
  public static final float V1_R_K2 =1.0f;
  public static final float V1_G_K2 =1.0f;
  public static final float V1_B_K2 =1.0f;
  /**
   * getConfig uses these strings as JSON field names. SCREEN_DIAGONAL_LENGTH and IS_USER_SETUP
   * instead serve as SharedPrefsUtil keys in DloConfig.
   */
  public static final String SCREEN_CENTER_SEPARATION="separation";
  public static final String SCREEN_DISTANCE="screenDistance";
  public static final String BOTTOM_OFFSET="bottomOffset";
  public static final String FOV_LEFT="fovLeft";
  public static final String FOV_RIGHT="fovRight";
  public static final String FOV_TOP="fovTop";
  public static final String FOV_DOWN="fovDown";
  public static final String R_K1="r_k1";
  public static final String G_K1="g_k1";
  public static final String B_K1="b_k1";
  public static final String R_K2="r_k2";
  public static final String G_K2="g_k2";
  public static final String B_K2="b_k2";
  public static final String SCREEN_DIMENSION_WIDTH="screenDimensionWidth";
  public static final String SCREEN_DIMENSION_HEIGHT="screenDimensionHeight";
  public static final String SCREEN_DIAGONAL_LENGTH="screenDiagonalLength";
  public static final String SCREEN_WIDTH_PIXELS="screenWidthPixels";
  public static final String SCREEN_HEIGHT_PIXELS="screenHeightPixels";
  public static final String IS_USER_SETUP="isUserSetup";
  /**
   * Units follow the DloConfig field docs: centimetres for separation and distance, degrees for
   * FOV. getConfig ignores the BOTTOM_OFFSET constants and uses half the screen height instead.
   */
  public static final float H1_SCREEN_CENTER_SEPARATION =6.2f;
  public static final float H1_SCREEN_DISTANCE =3.6293287f;
  public static final float H1_BOTTOM_OFFSET =1.0f;
  public static final float H1_FOV_LEFT =46.0f;
  public static final float H1_FOV_RIGHT =46.0f;
  public static final float H1_FOV_TOP =46.0f;
  public static final float H1_FOV_DOWN =46.0f;
  public static final float H1_R_K1 =0.0123f;
  public static final float H1_G_K1 =0.0123f;
  public static final float H1_B_K1 =0.0123f;
  public static final float H1_R_K2 =0.002329f;
  public static final float H1_G_K2 =0.002329f;
  public static final float H1_B_K2 =0.002329f;
  /**
   * getConfig compares the serial from setPlatformInfo against this value; it never compares the
   * batch.
   */
  public static final int H1_PLATFORM_SERIAL =1;
  public static final int H1_PLATFORM_BATCH =1;
}
