package de.solsarel.svagautomobil.activity.claimform;

import static de.solsarel.svagautomobil.activity.claimform.ClaimFormActivityTest.jpeg;
import static de.solsarel.svagautomobil.activity.claimform.ClaimFormActivityTest.press;
import static de.solsarel.svagautomobil.activity.claimform.ClaimFormActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.persistence.entity.CarDamageData;
import de.solsarel.svagautomobil.persistence.entity.MasterData;
import de.solsarel.svagautomobil.persistence.entity.VehicleData;

/** Sending the claim form: the request's parts and the POST to the claim service. */
@RunWith(RobolectricTestRunner.class)
public class ClaimFormSendTest {

    private Application app;
    private EntityWrapper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = ((PersistenceApplicationContext) app).getEntityWrapper();
        // A vehicle is stored before each test, so its plate appears as licensePlate in the
        // request.
        VehicleData vehicle = new VehicleData();
        vehicle.licenseNumber = "K-AA 1";
        db.saveOrUpdate(vehicle);
    }

    @Test
    public void claimGoesOnceToTheServiceWhoseCertificateThePinRefuses() throws Exception {
        MasterData master = new MasterData();
        master.firstName = "Anna";
        master.lastName = "Alt";
        master.street = "Weg 1";
        master.city = "Bonn";
        master.telephone = "0228 1";
        db.saveOrUpdate(master);
        ClaimFormActivity form = open();
        // A holder name that differs from the master data makes the send ask about replacing them.
        form.insuranceHolderNameTxt.setText("Max"); // differs from the master data
        ((CheckBox) form.findViewById(R.id.sv_consultant_chk1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.sv_consultant_chk2)).setChecked(true);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the send stops at the message and shows no progress dialog. The
        // count at the end relies on this.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(form.sendClaimFormTitle);
        assertEquals(app.getString(R.string.claim_form_no_connection_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The saved network info is restored so the second send gets past the connection check.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Try-with-resources closes the server socket, which ends its accept loop.
        try (TlsServer server = new TlsServer()) {
            tap(form.sendClaimFormTitle);
            // shown() searches every shown dialog by title, because the latest dialog may be a
            // different one.
            press(shown(R.string.damage_card_replace_data_dialog_title), DialogInterface.BUTTON_NEGATIVE); // keeps the master data
            AlertDialog result = awaitResult();
            assertEquals(app.getString(R.string.claim_form_certificate_error_message), shadowOf(result).getMessage());
            // Exactly one connection shows that the refused certificate is not retried.
            assertEquals(1, server.connections.get());
        }
        int sends = 0;
        // The count covers every dialog shown in the test, so both send attempts together show
        // exactly one progress dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            sends += dialog instanceof ProgressDialog ? 1 : 0;
        }
        assertEquals(1, sends);
        // Answering no left the stored first name as it was.
        assertEquals("Anna", db.findById(1, MasterData.class).firstName);
    }

    @Test
    public void requestCarriesTheFormBothCarsDamageAndThePhotos() throws Exception {
        // The holder's car is saved first and gets id 1. The other party's car gets id 2, which is
        // how the form tells the two apart.
        CarDamageData holder = new CarDamageData();
        holder.isInsuranceHoldersCar = true;
        holder.isLeftBackSelected = true;
        holder.isRoofSelected = true;
        holder.isRoadWorth = true;
        holder.note = "Delle hinten";
        db.saveOrUpdate(holder);
        CarDamageData opponent = new CarDamageData();
        opponent.isRightFrontSelected = true;
        db.saveOrUpdate(opponent);
        ClaimFormActivity form = open();
        form.insuranceHolderNameTxt.setText("Max");
        form.opponentLastNameTxt.setText("Özdemir");
        form.accidentDescTxt.setText("Auffahrunfall");
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), jpeg());
        // Slot 0 names a file that is never written and slot 2 a real JPEG. Only photo3 must
        // appear in the body, and photo1 must be left out.
        form.imagePaths[0] = new File(app.getCacheDir(), "gone.jpg").getPath();
        form.imagePaths[2] = photo.getPath();

        // The entity is written to a stream to get the raw multipart body as sent.
        Method build = ClaimFormActivity.class.getDeclaredMethod("getMultipartEntity");
        build.setAccessible(true);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ((HttpEntity) build.invoke(form)).writeTo(body);
        // Decoding as UTF-8 lets a value with an umlaut compare equal.
        String request = body.toString(StandardCharsets.UTF_8);

        assertEquals("Max", part(request, "firstName"));
        assertEquals("Özdemir", part(request, "claimantLastName"));
        assertEquals("Auffahrunfall", part(request, "circumstancesDescription"));
        assertEquals("K-AA 1", part(request, "licensePlate"));
        assertEquals(app.getString(R.string.claim_data_customer_id), part(request, "CID"));
        // The holder's two selected parts appear as their resource strings joined by a comma and a
        // space. The other party's single part appears alone.
        assertEquals(app.getString(R.string.bl_txt) + ", " + app.getString(R.string.top_txt),
                part(request, "carDamageInsuranceHolder"));
        // isRoadWorth true gives Ja. The other party's car, left false, gives Nein.
        assertEquals("Ja", part(request, "carRoadworthyInsuranceHolder"));
        assertEquals("Delle hinten", part(request, "notesInsuranceHolder"));
        assertEquals(app.getString(R.string.fr_txt), part(request, "carDamageOtherParticipant"));
        assertEquals("Nein", part(request, "carRoadworthyOtherParticipant"));
        assertTrue(request.contains("name=\"photo3\"; filename=\"photo.jpg\""));
        assertFalse(request.contains("name=\"photo1\""));
    }

    private ClaimFormActivity open() {
        return Robolectric.buildActivity(ClaimFormActivity.class, new Intent(app, ClaimFormActivity.class)).setup().get();
    }

    /** The text of the request's form part of the given name. */
    private static String part(String request, String name) {
        // A part is found by its name attribute followed directly by a line break, so file parts
        // with a filename after the name do not match. The value runs from after the blank line to
        // the next boundary line. For firstName, that is everything between the first CRLF CRLF
        // after the header and the following CRLF dashes.
        String head = "name=\"" + name + "\"\r\n";
        int start = request.indexOf("\r\n\r\n", request.indexOf(head)) + 4;
        return request.substring(start, request.indexOf("\r\n--", start));
    }

    private AlertDialog shown(int title) {
        // The last dialog shown with that title is returned, or null if none has it.
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (app.getString(title).equals(shadowOf(dialog).getTitle())) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /** The dialog the send ends with, once its thread is done. */
    private static AlertDialog awaitResult() throws InterruptedException {
        // Tries 300 times with a 100 ms pause, about 30 seconds in all. Each round idles the main
        // looper so results posted by the send thread become dialogs.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // A ProgressDialog is also an AlertDialog, so progress dialogs are skipped, as are
            // dialogs no longer showing.
            if (!(latest instanceof ProgressDialog) && latest.isShowing()) {
                return latest;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the send did not end");
    }

    /** The claim service's host on 127.0.0.1:443, with a self-signed certificate that the pin does not know. */
    private static final class TlsServer implements AutoCloseable {
        /**
         * Counted on the accept thread and read on the test thread, hence atomic.
         */
        final AtomicInteger connections = new AtomicInteger();
        private final SSLServerSocket socket;

        TlsServer() throws Exception {
            char[] password = "testpass".toCharArray();
            // The server's key and certificate are loaded from a PKCS12 test resource.
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = TlsServer.class.getResourceAsStream("/tls-server.p12")) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            // Only key managers are given, so the server presents its certificate and uses default
            // trust and randomness.
            tls.init(keyManagers.getKeyManagers(), null, null);
            socket = bind(tls);
            // Each accepted connection is counted before the handshake. A refused handshake ends
            // only that connection, and the loop runs until the socket is closed.
            Thread accept = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        connections.incrementAndGet();
                        ((SSLSocket) client).startHandshake();
                    } catch (Exception refused) {
                        // the client refuses the certificate, or the server is closed
                    }
                }
            });
            // As a daemon, the accept thread cannot keep the test JVM running.
            accept.setDaemon(true);
            accept.start();
        }

        private static SSLServerSocket bind(SSLContext tls) throws Exception {
            // Port 443 may still be held, for example by an earlier test's socket. The bind is
            // tried 101 times, for attempts 0 to 100, 100 ms apart, and the last BindException is
            // rethrown. The backlog is 5 pending connections.
            for (int attempt = 0; ; attempt++) {
                try {
                    return (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(443, 5, InetAddress.getByName("127.0.0.1"));
                } catch (BindException busy) {
                    if (attempt == 100) {
                        throw busy;
                    }
                    Thread.sleep(100);
                }
            }
        }

        @Override
        public void close() throws Exception {
            // Closing the socket makes the blocked accept throw. That is caught, and the loop then
            // sees the socket closed and ends.
            socket.close();
        }
    }
}
