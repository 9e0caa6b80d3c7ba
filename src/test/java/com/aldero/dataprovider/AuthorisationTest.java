/*
 * Exercises the authorisation flow through IService as another process would see it, with the stub
 * and the callback each wrapped in RemoteBinder. setApplicationID starts the handshake with the
 * headset. The cases then check the frames the headset received (identified by their first byte),
 * the callbacks recorded, the config broadcast and the activity started. Further cases cover
 * storing keys and per-application digests, reading them back, and the requests StandInServer
 * receives. A handshake can still be running after a case's assertions end, which is why tearDown
 * waits.
 */
package com.aldero.dataprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.aldero.config.DloFillConfigUI;
import com.aldero.host.Headset;
import com.aldero.host.StandInServer;
import com.aldero.testing.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The authorisation handshake, keys and stored digests, and the key server sync. */
@RunWith(RobolectricTestRunner.class)
public class AuthorisationTest {
    /**
     * The package name used as the application ID. Host.digestKey turns it into the key under
     * which its digest is saved and announced.
     */
    private static final String APP = "com.example.game";

    private Application app;
    private OtgService otg;
    private IService service;
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() throws Exception {
        app = Host.phone();
        Headset.attach(app);
        // The raw OtgServiceStub gives direct access to its OtgService for state checks, while
        // service below sees only the proxy.
        OtgServiceStub binder = (OtgServiceStub) Host.bindDataService(app);
        otg = binder.service;
        service = IService.Stub.asInterface(new RemoteBinder(binder));
        service.registerCallback(IServiceCallback.Stub.asInterface(new RemoteBinder(callback)));
    }

    /** Lets a handshake that a test started end before the next test. */
    @After
    public void tearDown() throws InterruptedException {
        Thread.sleep(1100);
    }

    private boolean headsetGot(int tag) {
        // Frames are byte arrays and Java bytes are signed, so the first byte is masked with 0xff
        // before comparing. Without the mask, a tag such as 0xca would read as -54.
        return Headset.current().commands().stream().anyMatch(c -> (c[0] & 0xff) == tag);
    }

    private Intent configBroadcast() {
        // Returns the first broadcast with the config update action, or null until one has been
        // sent.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "dlo.update.config.action".equals(i.getAction())).findFirst().orElse(null);
    }

    @Test
    public void withoutStoredDigestAsksForConfigAndSetup() throws Exception {
        service.setApplicationID(APP);
        // With no digest saved, choosing the application broadcasts a request for its config,
        // keyed by the digest key.
        Host.idleUntil(() -> null != configBroadcast());

        assertEquals(Host.digestKey(APP), configBroadcast().getStringExtra("dlo_update_config_key"));
        // No diagonal was set in this case, so the choice also opens DloFillConfigUI.
        assertEquals(DloFillConfigUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(headsetGot(0xc9));
        byte[] none = Headset.current().commands().stream().filter(c -> (c[0] & 0xff) == 0xca).findFirst().get();
        // The 0xca frame sent without a digest starts with these four bytes. The next case checks
        // that a stored digest gives a different payload.
        assertArrayEquals(new byte[] {(byte) 0xca, 0x01, 0x31, 0x00}, Arrays.copyOf(none, 4));
        assertFalse(service.hasPermission());
    }

    @Test
    public void headsetRefusesStoredDigestAndNoticeShows() throws Exception {
        // A digest saved before the application is chosen gets sent. The headset refuses it, and
        // the refusal shows up as a false permission callback and a visible notice.
        assertTrue(service.saveCfgFile(Host.digestKey(APP), Host.DIGEST));
        service.setApplicationID(APP);
        Host.idleUntil(() -> callback.calls.contains("permission false"));
        Host.idleUntil(() -> View.VISIBLE == otg.noticeLayout.getVisibility());

        byte[] digest = Headset.current().commands().stream().filter(c -> (c[0] & 0xff) == 0xca).findFirst().get();
        // This array is 32 bytes holding the no-digest pattern, 0x01 and 0x31 followed by zeros;
        // the sent payload must differ from it.
        byte[] noneDigest = new byte[32];
        noneDigest[0] = 0x01;
        noneDigest[1] = 0x31;
        assertFalse(Arrays.equals(noneDigest, Arrays.copyOfRange(digest, 1, 33)));
        assertFalse(service.hasPermission());
        // Without permission, the quaternion stays zero.
        assertEquals(0f, service.getQuaternion().getValue()[0], 0f);
    }

    @Test
    public void permissionObtainSendsHmacOnlyWithStoredDigest() throws Exception {
        service.setApplicationID(APP);
        Host.idleUntil(() -> headsetGot(0xca));
        // Without a saved digest, permissionObtain returns false and sends no 0xc3 frame.
        assertFalse(service.permissionObtain(Host.digestKey(APP)));
        assertFalse(headsetGot(0xc3));

        service.saveCfgFile(Host.digestKey(APP), Host.DIGEST);
        // Once a digest is saved, the call returns true whatever string it is given, and both the
        // 0xc3 and 0xc1 frames follow.
        assertTrue(service.permissionObtain("not the token"));
        Host.idleUntil(() -> headsetGot(0xc3) && headsetGot(0xc1));
    }

    @Test
    public void keysAndDigestsAreStoredAndRead() throws Exception {
        service.setApplicationID(APP);
        assertTrue(service.updateKey("va-1", "0a0b0c"));

        assertEquals("va-1", service.getvA());
        assertEquals(Host.digestKey(APP), service.getaID());
        assertEquals(Host.digestKey(Host.DEVICE_ID), service.getpID());
        // getvS returns 64 hex characters: eight for the value 1, followed by 56 zeros.
        assertEquals("00000001" + "0".repeat(56), service.getvS());
        String sig = service.getSig();
        // The signature is 64 characters long, and it changes when the key bytes change from
        // 0a0b0c to 0a0b0d.
        assertEquals(64, sig.length());
        service.updateKey("va-1", "0a0b0d");
        assertNotEquals(sig, service.getSig());
        // updateKey stores under va_key and ka_key, and getAllAIDs lists both.
        assertTrue(Arrays.asList(service.getAllAIDs()).containsAll(Arrays.asList("va_key", "ka_key")));

        // Reads the IC number first, then sends 32 bytes led by 0x55 and waits for the resulting
        // 0xc6 frame.
        service.getIcNumber();
        byte[] info = new byte[32];
        info[0] = 0x55;
        service.setAuthInfo(info);
        Host.idleUntil(() -> headsetGot(0xc6));
    }

    @Test
    public void keyServerRefusesKeysAndAuth() throws Exception {
        // Binding alone already makes a key request; this wait confirms it reached StandInServer.
        Host.idleUntil(() -> StandInServer.requests.stream().anyMatch(r -> r.startsWith("/keyserver/key")));
        service.setApplicationID(APP);
        // The dependencies broadcast supplies a MAC, which appears URL-encoded in the auth
        // request, with each colon as %3A.
        app.sendBroadcast(new Intent("dlo.dependencies.update.action").putExtra("dlo.dependencies.update.key", "00:1a:2b"));
        Host.idleUntil(() -> StandInServer.requests.stream().anyMatch(r -> r.startsWith("/keyserver/auth") && r.contains("mac=00%3A1a%3A2b")));
        // A short pause lets the refusing replies be handled before checking that no key and no
        // stored ID remain.
        Thread.sleep(200);

        assertEquals("", service.getvA());
        assertNull(service.getAllAIDs());
    }
}
