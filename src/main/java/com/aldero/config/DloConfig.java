/*
 * Turns display metrics, plus an optional user-entered diagonal, into a JSON block of screen and
 * lens parameters. The constructor runs initScreenMetrics, which fills pixel counts and physical
 * size in centimetres, with width as the longer side. When the persisted IS_USER_SETUP flag is
 * true, the physical size comes from the stored diagonal rather than from DPI. setScreenDiagonal
 * writes that flag and value and recomputes the metrics. setPlatformInfo picks the parameter set,
 * and both calls take effect only if made before getConfig. The remaining setters and getters just
 * hold values.
 */
package com.aldero.config;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.aldero.handshake.SharedPrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

import static com.aldero.config.ConfigKeyTag.*;

/**
 * 获取配置信息的类，使用前需要setPlatformInfo编号和批次，setIcNumber IC编号，以及使用setScreenDiagonal重置手机屏幕尺寸
 * 最终调用getConfig获取参数
 *
 */
public class DloConfig{
    /**
     * DloFillConfigUI also uses this constant to turn centimetres back into inches.
     */
    public static final float CENTIMETERS_PER_INCH = 2.54f;
    /**
     * 每像素对应的厘米数，从屏幕参数中获取
     */
    private float cmPerPixelX;
    /**
     * Swapped together with cmPerPixelX whenever the pixel counts are swapped, so each scale stays
     * paired with its axis.
     */
    private float cmPerPixelY;
    /**
     * 获取屏幕中心间隔，单位为厘米
     * @return {@link #separation}
     */
    private float separation = 0;
    /**
     * 获取屏幕距离，单位为厘米
     * @return {@link #screenDistance}
     */
    private float screenDistance = 0;
    /**
     * 获取底部边距，单位为厘米
     * @return {@link #bottomOffset}
     */
    private float bottomOffset = 0;
    /**
     * 获取左FOV，单位为度
     * @return {@link #fovLeft}
     */
    private float fovLeft = 0;
    /**
     * 获取右FOV，单位为度
     * @return {@link #fovRight}
     */
    private float fovRight = 0;
    /**
     * 获取上FOV，单位为度
     * @return {@link #fovTop}
     */
    private float fovTop = 0;
    /**
     * 获取下FOV，单位为度
     * @return {@link #fovDown}
     */
    private float fovDown = 0;
    /**
     * 获取红色R_K1
     * @return {@link #rK1}
     */
    private float rK1 = 0;
    /**
     * 获取绿色G_K1
     * @return {@link #gK1}
     */
    private float gK1 = 0;
    /**
     * 获取蓝色B_K1
     * @return {@link #bK1}
     */
    private float bK1 = 0;
    /**
     * 获取红色R_K2
     * @return {@link #rK2}
     */
    private float rK2 = 0;
    /**
     * 获取绿色G_K2
     * @return {@link #gK2}
     */
    private float gK2 = 0;
    /**
     * 获取蓝色B_K2
     * @return {@link #bK2}
     */
    private float bK2 = 0;
    /**
     * 获取屏幕宽度，单位为像素
     * @return {@link #widthPixels}
     */
    private int widthPixels = 0;
    /**
     * 获取屏幕高度，单位为像素
     * @return {@link #heightPixels}
     */
    private int heightPixels = 0;
    /**
     * 获取屏幕实际宽度，单位为厘米
     * @return {@link #screenDimensionWidth}
     */
    private float screenDimensionWidth = 0;
    /**
     * 获取屏幕实际高度，单位为厘米
     * @return {@link #screenDimensionHeight}
     */
    private float screenDimensionHeight = 0;

    /**
     * 获取屏幕对角线长度
     * @return {@link #screenDiagonalLength} 值小于0表示屏幕参数有误
     */
    private float screenDiagonalLength = ERROR_FLOAT;

    /**
     * Also serves as the fallback when reading the stored diagonal. A negative diagonal there
     * makes both computed dimensions negative.
     */
    public static final float ERROR_FLOAT = -1.0F;
    private Context context = null;

    /**
     * IC 编号
     */
    private String icNumber = "";
    /**
     * 平台编号
     */
    private int platformSerial = 0;
    /**
     * 平台批次，配合 platform serial number
     */
    private int platformBatch = 0;
    /**
     * MCU 软件版本
     */
    private int softVersion = 0;


    /**
     * Metrics are computed once here. Afterwards, only setScreenDiagonal with a positive value
     * recomputes them.
     */
    public DloConfig(Context context){
        this.context = context;
        initScreenMetrics(this.context);
    }

    /**
     *
     * @param context 获取必要的屏幕尺寸信息
     */
    private void initScreenMetrics(Context context){
        Display display = ((WindowManager)context.
                getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics includes system decorations. Where the method is missing, the
        // NoSuchMethodError path uses getMetrics, which reports the app window area.
        try {
            display.getRealMetrics(displayMetrics);
        }catch (NoSuchMethodError e){
            e.printStackTrace();
            display.getMetrics(displayMetrics);
        }
        // 2.54 divided by the dpi gives centimetres per pixel; for example, an xdpi of 400 gives
        // 0.00635 cm.
        cmPerPixelX = CENTIMETERS_PER_INCH/displayMetrics.xdpi;
        cmPerPixelY = CENTIMETERS_PER_INCH/displayMetrics.ydpi;
        widthPixels = displayMetrics.widthPixels;
        heightPixels = displayMetrics.heightPixels;
        //维护widthPixels>=heightPixels
        if (0 < widthPixels && 0 < heightPixels) {
            if(heightPixels > widthPixels){
                // Swaps without a temporary variable; for example, 1080x1920 becomes width 1920
                // and height 1080.
                widthPixels = widthPixels + heightPixels;
                heightPixels = widthPixels - heightPixels;
                widthPixels = widthPixels - heightPixels;
                cmPerPixelX = cmPerPixelX + cmPerPixelY;
                cmPerPixelY = cmPerPixelX - cmPerPixelY;
                cmPerPixelX = cmPerPixelX - cmPerPixelY;
            }
            //获取实际完整尺寸

            if(hasUserSetup()){

                // The diagonal is stored in inches, and the angle is atan(h/w). For 1920x1080 and
                // 6.0 in, sin is about 0.490 and cos about 0.872, so width gets 7.47 cm and height
                // 13.28 cm. The swap below then puts the longer side back in width.
                screenDiagonalLength = SharedPrefsUtil.getValue(context,
                        SCREEN_DIAGONAL_LENGTH,
                        ERROR_FLOAT);
                //get the real size from aspect ratio with widthPixels and heightPixels
                double angle = Math.atan(
                        (double)heightPixels/widthPixels);
                //将英寸转换为厘米所以*CENTIMETERS_PER_INCH
                screenDimensionWidth = screenDiagonalLength*
                        (float)Math.sin(angle);
                screenDimensionHeight = screenDiagonalLength*
                        (float)Math.cos(angle);
                //转换为厘米
                screenDimensionWidth = screenDimensionWidth*CENTIMETERS_PER_INCH;
                screenDimensionHeight = screenDimensionHeight*CENTIMETERS_PER_INCH;
            }else{
                //get the real size from display metrics
                screenDimensionWidth = widthPixels*cmPerPixelX;
                screenDimensionHeight = heightPixels*cmPerPixelY;
            }
            //维护screenDimensionWidth >= screenDimensionHeight
            if(screenDimensionHeight > screenDimensionWidth){
                screenDimensionWidth = screenDimensionWidth +
                        screenDimensionHeight;
                screenDimensionHeight = screenDimensionWidth -
                        screenDimensionHeight;
                screenDimensionWidth = screenDimensionWidth -
                        screenDimensionHeight;
            }
        }

    }

    /**
     * 按照平台编号填充参数并以JSON字符串返回
     * @return fail return "" else the JSON string
     */
    public String getConfig(){
        String configInfo = "";
        // Only the serial chooses the set; batch, IC number and soft version never reach the
        // output. bottomOffset is half the physical height in both branches, so a 7.47 cm height
        // gives 3.735.
        if (ConfigKeyTag.H1_PLATFORM_SERIAL == platformSerial) {
            bottomOffset = screenDimensionHeight / 2;
            separation = ConfigKeyTag.H1_SCREEN_CENTER_SEPARATION;
            screenDistance = ConfigKeyTag.H1_SCREEN_DISTANCE;
            fovLeft = ConfigKeyTag.H1_FOV_LEFT;
            fovRight = ConfigKeyTag.H1_FOV_RIGHT;
            fovTop = ConfigKeyTag.H1_FOV_TOP;
            fovDown = ConfigKeyTag.H1_FOV_DOWN;
            rK1 = ConfigKeyTag.H1_R_K1;
            gK1 = ConfigKeyTag.H1_G_K1;
            bK1 = ConfigKeyTag.H1_B_K1;
            rK2 = ConfigKeyTag.H1_R_K2;
            gK2 = ConfigKeyTag.H1_G_K2;
            bK2 = ConfigKeyTag.H1_B_K2;
        } else {
            bottomOffset = screenDimensionHeight / 2;
            separation = ConfigKeyTag.V1_SCREEN_CENTER_SEPARATION;
            screenDistance = ConfigKeyTag.V1_SCREEN_DISTANCE;
            fovLeft = ConfigKeyTag.V1_FOV_LEFT;
            fovRight = ConfigKeyTag.V1_FOV_RIGHT;
            fovTop = ConfigKeyTag.V1_FOV_TOP;
            fovDown = ConfigKeyTag.V1_FOV_DOWN;
            rK1 = ConfigKeyTag.V1_R_K1;
            gK1 = ConfigKeyTag.V1_G_K1;
            bK1 = ConfigKeyTag.V1_B_K1;
            rK2 = ConfigKeyTag.V1_R_K2;
            gK2 = ConfigKeyTag.V1_G_K2;
            bK2 = ConfigKeyTag.V1_B_K2;
        }
        try {
            // Floats are widened to double, so values such as 0.0123f appear with float rounding
            // digits. A NaN or infinite value, for example from a dpi of 0, throws JSONException
            // and the method returns the empty string.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SCREEN_CENTER_SEPARATION,separation);
            jsonObject.put(SCREEN_DISTANCE,screenDistance);
            jsonObject.put(BOTTOM_OFFSET,bottomOffset);
            jsonObject.put(FOV_LEFT,fovLeft);
            jsonObject.put(FOV_RIGHT,fovRight);
            jsonObject.put(FOV_TOP,fovTop);
            jsonObject.put(FOV_DOWN,fovDown);
            jsonObject.put(R_K1,rK1);
            jsonObject.put(G_K1,gK1);
            jsonObject.put(B_K1,bK1);
            jsonObject.put(R_K2,rK2);
            jsonObject.put(G_K2,gK2);
            jsonObject.put(B_K2,bK2);
            jsonObject.put(SCREEN_WIDTH_PIXELS, widthPixels);
            jsonObject.put(SCREEN_HEIGHT_PIXELS, heightPixels);
            jsonObject.put(SCREEN_DIMENSION_WIDTH, screenDimensionWidth);
            jsonObject.put(SCREEN_DIMENSION_HEIGHT, screenDimensionHeight);
            configInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            configInfo = "";
        }

        return configInfo;

    }

    /**
     *
     * @return icNumber
     */
    public String getIcNumber(){
        return icNumber;
    }
    /**
	 *	@return {@link #platformBatch}
	 */
    public int getPlatformBatch()
    {
        return platformBatch;
    }

    /**
	 *	@return {@link #platformSerial}
	 */
    public int getPlatformSerial()
    {
        return platformSerial;
    }

    /**
     * 值小于0表示屏幕参数有误
     *
     * @return {@link #screenDiagonalLength}
     */
    public float getScreenDiagonalLength()
    {
        return screenDiagonalLength;
    }

    /**
	 *	@return {@link #softVersion}
	 */
    public int getSoftVersion()
    {
        return softVersion;
    }

    /**
     * Reads the persisted flag on every call, with false as the fallback, so a change made by
     * setScreenDiagonal shows up without caching.
     */
    public boolean hasUserSetup(){
       return
               SharedPrefsUtil.getValue(
                       context,IS_USER_SETUP,false);
    }


    /**
	 *	@param icNumber IC编号
	 */
    public void setIcNumber(String icNumber){
        this.icNumber = icNumber;
    }

    /**
	 *	@param softVersion MCU 软件版本
	 */
    public void setMcuSoftVersion(int softVersion){
        this.softVersion = softVersion;
    }

    /**
     * Only stores the values; getConfig reads the serial when it is called.
     */
    public void setPlatformInfo(int serial, int batch){
        platformSerial = serial;
        platformBatch = batch;
    }
    /**
     * This will try to set screen diagonal and doesn't affect ScreenDiagonalLength if
     * param is not greater than zero
     * @param diagonal
     */
    public void setScreenDiagonal(float diagonal){
        // A zero or negative value only clears the flag. The current dimensions and
        // screenDiagonalLength stay as they are until the next construction.
        if(0 >= diagonal){
            SharedPrefsUtil.putValue(context,
                    IS_USER_SETUP,
                    false);
        }else{
            SharedPrefsUtil.putValue(context,
                    IS_USER_SETUP,
                    true);
            SharedPrefsUtil.putValue(context,
                    SCREEN_DIAGONAL_LENGTH,
                    diagonal);

            // Re-reads the stored diagonal and recomputes sizes, so getConfig and
            // getScreenDiagonalLength reflect the new value right away.
            initScreenMetrics(context);
        }
    }
}
