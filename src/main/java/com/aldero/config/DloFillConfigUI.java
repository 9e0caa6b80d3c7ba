/*
 * An activity that asks for the screen diagonal in inches and passes it to a bound IService.
 * onCreate binds by action and package and then fills the input hint and a default value with a
 * diagonal computed from display metrics. The confirm listener submits the typed value, or the
 * default when the field is empty, then unbinds, clears serviceConnection and finishes. The back
 * key is consumed, and onDestroy unbinds only when serviceConnection is still set.
 */
package com.aldero.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.aldero.dataprovider.IService;
import com.aldero.dataprovider.R;

import java.math.BigDecimal;

public class DloFillConfigUI extends Activity{

    EditText diagonalEditText = null;
    private Button confirmButton = null;
    IService service = null;
    /**
     * Set to this in onCreate before the bind call and initViews, both of which read it.
     */
    Context activity = null;//this Activity
    /**
     * The rounded computed diagonal as text; it is shown in the hint and submitted when the field
     * is left empty.
     */
    String defaultDiagonal = "";
    ServiceConnection serviceConnection =
            new DiagonalServiceConnection(this);

    /**
     * calc diagonal size with metrics
     * @param context 获取wmanager
     * @return diagonal in inches, 0 if the metrics are invalid
     */
    private float computeScreenDiagonal(Context context){
        WindowManager wmanager = (WindowManager)
                context.getSystemService(WINDOW_SERVICE);
        Display display = wmanager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            display.getRealMetrics(displayMetrics);
        }catch (NoSuchMethodError e){
            e.printStackTrace();
            display.getMetrics(displayMetrics);
        }

        // Pixels times centimetres per pixel, divided by 2.54, gives inches. For example,
        // 1080x1920 at 400 dpi gives 2.7 by 4.8 in and a diagonal of about 5.51.
        float cmPerPixelX = DloConfig.CENTIMETERS_PER_INCH/
                displayMetrics.xdpi;
        float cmPerPixelY = DloConfig.CENTIMETERS_PER_INCH/
                displayMetrics.ydpi;
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        if (0 < widthPixels && 0 < heightPixels) {
            float tempWidth = cmPerPixelX*widthPixels;
            float tempHeight = cmPerPixelY*heightPixels;
            return (float)Math.sqrt(
                    (tempWidth/DloConfig.CENTIMETERS_PER_INCH) *
                            (tempWidth/DloConfig.CENTIMETERS_PER_INCH) +
                    (tempHeight/DloConfig.CENTIMETERS_PER_INCH) *
                            (tempHeight/DloConfig.CENTIMETERS_PER_INCH));
        }
        // Zero marks unusable metrics, and the default text then becomes "0.0".
        return 0;
    }

    private void initViews(){
        diagonalEditText = (EditText) findViewById(R.id.screen_diagonal_et);
        confirmButton = (Button) findViewById(R.id.screen_diagonal_btn);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        float diagonal = computeScreenDiagonal(activity);
        // Rounds half up to two places, and floatValue drops trailing zeros, so 5.507 becomes
        // "5.51" and 5.5 becomes "5.5".
        defaultDiagonal = ""+ new BigDecimal(diagonal).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

        diagonalEditText.setHint(activity.getString(R.string.screen_diagonal_default_text)+defaultDiagonal+activity.getString(R.string.unit));
    }

    void submitDiagonal(String diagonalString) {
        float diagonal = .0f;
        try {
            diagonal = Float.parseFloat(diagonalString);

            // A parse failure skips the remote call. Both exceptions are only printed, so the
            // confirm listener still unbinds and finishes.
            service.setDiagonalLength(diagonal);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlo_fill_config_activity);
        activity = this;

        // The explicit package makes this an explicit service intent, which Android requires for
        // binding. The action string is the IService interface name.
        Intent service = new Intent("com.aldero.dataprovider.IService");
        service.setPackage("com.aldero.dataprovider");
        // Binding is asynchronous, so service stays null until DiagonalServiceConnection receives
        // the proxy.
        activity.bindService(service,serviceConnection, BIND_AUTO_CREATE);
        this.initViews();
    }

    /**
     * Unbinds when the activity goes without the confirm button, e.g. when it is recreated.
     */
    @Override
    protected void onDestroy() {
        if (null != serviceConnection) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish on back never runs and the
        // confirm button is the path that closes the screen.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
