/*
 * The start (run by stubs/start): plays the Android host's part under Robolectric, with the
 * stand-ins. It gives the phone its state (stubs/host/phone.json, the headset attached, the
 * stand-in servers up), launches MainActivity from its launcher intent (or a USB attach), builds
 * each activity the app starts for itself, prints what each screen shows and saves a PNG of it
 * under target/start, then runs the README's client-library example against the real service.
 */
package com.aldero.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldero.config.DloFillConfigUI;
import com.aldero.dataprovider.IService;
import com.aldero.otgdatainterface.DataInstance;
import com.aldero.testing.EventLog;
import com.aldero.testing.Host;
import com.jalvevan.mloader.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final File SHOTS = new File("target/start");
    private Application app;
    private String lastToast = null;
    private int screen = 0;

    @Test
    public void start() throws Exception {
        app = Host.phone();
        JSONObject phone = new JSONObject(new String(Files.readAllBytes(new File(StandInServer.HOME, "phone.json").toPath()), StandardCharsets.UTF_8));
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(phone.getString("deviceId"));
        JSONArray installed = phone.getJSONArray("installed");
        for (int i = 0; i < installed.length(); i++) {
            JSONObject item = installed.getJSONObject(i);
            Host.installHeadsetApp(item.getString("packageName"), item.getString("versionName"), item.getInt("versionCode"), item.getString("label"));
        }
        ComponentName ui = ComponentName.unflattenFromString(phone.getString("headsetUi"));
        Host.installActivity(ui.getPackageName(), ui.getClassName());
        Headset.attach(app);
        SHOTS.mkdirs();

        boolean usb = "usb".equals(System.getProperty("start.mode"));
        Intent launch = new Intent(usb ? UsbManager.ACTION_USB_DEVICE_ATTACHED : Intent.ACTION_MAIN)
                .setClassName(app, MainActivity.class.getName());
        System.out.println("Launching mloader with " + launch.getAction());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Host.idleUntil(() -> null != ShadowAlertDialog.getLatestAlertDialog() || main.isFinishing());
        show("mloader start", main);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (null != dialog && dialog.isShowing()) {
            System.out.println("Pressing \"" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "\"");
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Host.idleUntil(() -> main.isFinishing() || View.VISIBLE == main.findViewById(com.jalvevan.mloader.R.id.btn_update).getVisibility());
            Host.idleUntil(() -> true);
            show("dependency list", main);
        }
        Button update = main.findViewById(com.jalvevan.mloader.R.id.btn_update);
        ProgressBar total = main.findViewById(com.jalvevan.mloader.R.id.totaldownloadprogress);
        if (!main.isFinishing() && update.isEnabled()) {
            System.out.println("Pressing \"" + update.getText() + "\"");
            update.performClick();
            Host.idleUntil(() -> total.getMax() > 0 && total.getProgress() == total.getMax());
            Host.idleUntil(() -> true);
            show("downloads complete", main);
        }

        System.out.println();
        System.out.println("== client-library example against the data service");
        clientExample(app);
        System.out.println("The start has ended.");
    }

    /** The README's example: the steps a client app takes. */
    private void clientExample(Context context) throws Exception {
        DataInstance data = DataInstance.getInstance(context);
        data.setEventCallback(new EventLog(true));
        data.start();
        Host.idleUntil(() -> 0 != data.getPlatformSerial());
        data.setaID("com.example.game");
        System.out.println("IC number: " + data.getIcNumber());
        System.out.println("platform serial: " + data.getPlatformSerial() + ", batch: " + data.getPlatformBatch());
        System.out.println("software version: " + data.getSoftwareVersion());
        System.out.println("permission: " + data.hasPermission());
        System.out.println("quaternion: " + Arrays.toString(data.getQuaternion()));

        IService service = IService.Stub.asInterface(Host.bindDataService(context));
        System.out.println("device config: " + service.getDeviceConfig());
        Thread.sleep(1500); // the handshake the app id started
        Host.idleUntil(() -> true);
        show("after setting the app id", null);
        System.out.println("permission: " + data.hasPermission());
        data.stop();
    }

    private void show(String title, Activity activity) throws Exception {
        System.out.println();
        System.out.println("== screen: " + title);
        if (null != activity && !activity.isFinishing()) {
            print(activity.getWindow().getDecorView(), "  ");
            shoot(title, activity.getWindow().getDecorView());
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (null != dialog && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getTitle());
            System.out.println("    " + shadowOf(dialog).getMessage());
            System.out.println("    [button] " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + "  [button] " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
            shoot(title + " dialog", dialog.getWindow().getDecorView());
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (null != toast && !toast.equals(lastToast)) {
            System.out.println("  toast: " + toast);
            lastToast = toast;
        }
        for (Intent next = shadowOf(app).getNextStartedActivity(); null != next; next = shadowOf(app).getNextStartedActivity()) {
            if (null != next.getComponent() && DloFillConfigUI.class.getName().equals(next.getComponent().getClassName())) {
                System.out.println("  the app starts its setup screen");
                setupScreen();
            } else {
                System.out.println("  handed to another app: " + (null != next.getComponent() ? next.getComponent().flattenToShortString()
                        : next.getAction() + " " + next.getData() + " " + next.getType()));
            }
        }
        if (null != activity && activity.isFinishing()) {
            System.out.println("  " + activity.getClass().getSimpleName() + " has finished");
        }
    }

    /** Builds the setup screen as Android would, shows it, and confirms its suggested value. */
    private void setupScreen() throws Exception {
        DloFillConfigUI setup = Robolectric.buildActivity(DloFillConfigUI.class).setup().get();
        Host.idleUntil(() -> true);
        show("screen-size setup", setup);
        Button confirm = setup.findViewById(com.aldero.dataprovider.R.id.screen_diagonal_btn);
        System.out.println("  pressing \"" + confirm.getText() + "\" with the field left empty");
        confirm.performClick();
        System.out.println("  setup screen finished: " + setup.isFinishing());
    }

    private static void print(View view, String indent) {
        if (View.VISIBLE != view.getVisibility()) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; null != adapter && i < adapter.getCount(); i++) {
                System.out.println(indent + "row " + (i + 1) + ":");
                print(i < list.getChildCount() ? list.getChildAt(i) : adapter.getView(i, null, list), indent + "  ");
            }
            return;
        }
        if (view instanceof Button) {
            System.out.println(indent + "[button] " + ((Button) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof EditText) {
            System.out.println(indent + "[field] \"" + ((EditText) view).getText() + "\" hint: " + ((EditText) view).getHint());
        } else if (view instanceof TextView && 0 < ((TextView) view).getText().length()) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            System.out.println(indent + (bar.isIndeterminate() ? "[busy]" : "[progress " + bar.getProgress() + "/" + bar.getMax() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void shoot(String title, View view) throws Exception {
        if (0 == view.getWidth() || 0 == view.getHeight()) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(SHOTS, String.format("%02d-%s.png", ++screen, title.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (saved " + file + ")");
    }
}
