/*
 * Runs ZantrioApi against the StubServer held in the inherited server field. One test reads the
 * list endpoints, then points baseUrl at a closed port. One walks through the point calls,
 * checking the point total after each success and the toast after each refusal. One restarts the
 * server with an edited data file to check what login sets for a net-control account and for a
 * warga account.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnetro.RalneTro;
import com.ralnetro.StubCase;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ZantrioApiTest extends StubCase {

    /** The main screen for showMessage, kept from connecting by itself. */
    private void app() {
        startMain();
        RalneTro.powerOn = false;
        // A reconnect that a tick began before would log in and join once register succeeds:
        // it waits a second, then finds no account.
        runFor(1100);
    }

    /**
     * Success, with the app's point total now at the given value.
     */
    private static void ok(boolean result, int points) {
        assertTrue(result);
        assertEquals(points, RalneTro.points);
    }

    /**
     * A refusal returns false and shows the server's message. The main looper is idled first, so
     * any toast queued there is shown before the latest one is read.
     */
    private static void refused(boolean result, String message) {
        assertFalse(result);
        ShadowLooper.idleMainLooper();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsComeFromTheServerAndFailEmptyWithoutIt() {
        assertTrue(ZantrioApi.loadChannels());
        // Channel names and net-control flags are indexed by channel number.
        assertEquals("Obrolan Santai", RalneTro.channelNames[251]);
        assertTrue(RalneTro.netControlFlags[260]);
        assertFalse(RalneTro.netControlFlags[251]);

        RalneTro.statusId = "2";
        assertEquals(3, ZantrioApi.getStatusList().size());
        assertEquals("Sibuk", RalneTro.statusName);
        assertEquals(1, RalneTro.statusIndex);
        // An id that is not in the list falls back to status 1, Online.
        RalneTro.statusId = "9";
        ZantrioApi.getStatusList();
        assertEquals("1", RalneTro.statusId);
        assertEquals("Online", RalneTro.statusName);

        assertArrayEquals(new String[]{"Selamat datang", "Server uji lokal RalneTro berjalan."},
                ZantrioApi.getMessages());
        assertEquals("Siaran", ZantrioApi.getBroadcast()[0]);
        List<RadioChannel> radio = ZantrioApi.getRadioChannels();
        assertEquals(3, radio.size());
        assertEquals("Radio Dua", radio.get(1).title);
        assertEquals("95.5 FM", radio.get(1).subtitle);
        assertEquals("http://127.0.0.1:8000/radio2", radio.get(1).url);

        // Nothing listens on port 1, so each list call takes its failure value: false, null, or a
        // two-element array of nulls.
        ZantrioApi.baseUrl = "http://127.0.0.1:1/";
        assertFalse(ZantrioApi.loadChannels());
        assertNull(ZantrioApi.getStatusList());
        assertArrayEquals(new String[2], ZantrioApi.getMessages());
        assertArrayEquals(new String[2], ZantrioApi.getBroadcast());
        assertNull(ZantrioApi.getRadioChannels());
    }

    @Test
    public void pointCallsFollowTheServerAndShowItsRefusals() throws IOException {
        app();
        assertTrue(ZantrioApi.register("Budi", "budi@contoh.id"));
        refused(ZantrioApi.register("Budi", "budi@contoh.id"), "ID sudah terdaftar");
        assertTrue(ZantrioApi.login());
        assertEquals("", RalneTro.updateMessage);

        // The account starts at 0 points, and the total then goes 30, 25, 15, 5, 15, 5. So poke
        // costs 5, setPrivate and sendPoints cost 10 each, and receivePoints adds 10.
        refused(ZantrioApi.poke(), "Poin tidak cukup (0 dari 5)");
        ok(ZantrioApi.claimBonus(30), 30);
        refused(ZantrioApi.claimBonus(-1), "Jumlah poin tidak sah");
        ok(ZantrioApi.poke(), 25);
        ok(ZantrioApi.setPrivate(), 15);
        ok(ZantrioApi.sendPoints(), 5);
        ok(ZantrioApi.receivePoints(), 15);
        ok(ZantrioApi.levelUp(10), 5);
        assertEquals(1, RalneTro.grade);
        refused(ZantrioApi.levelUp(10), "Poin tidak cukup (5 dari 10)");
        // The price is taken off here, not read back.
        ok(ZantrioApi.updateStatus("2", 4), 1);
        refused(ZantrioApi.updateStatus("3", 10), "Poin tidak cukup untuk status ini");
        // The PIN is sent with a space after its first two characters, and the check still
        // succeeds.
        assertTrue(ZantrioApi.checkWarga("251", RalneTro.pin.substring(0, 2) + " " + RalneTro.pin.substring(2)));
        assertEquals("251", RalneTro.warga);
        refused(ZantrioApi.checkWarga("252", "x"), "PIN salah");
        // A refused check leaves warga unchanged.
        assertEquals("251", RalneTro.warga);
        ok(ZantrioApi.logout(120), 0);
        RalneTro.userId = "nobody";
        refused(ZantrioApi.logout(120), "ID tidak terdaftar");

        // A register answered OK with an empty body fails.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 sends the 200 status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        ZantrioApi.baseUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        assertFalse(ZantrioApi.register("Sari", "sari@contoh.id"));
        empty.stop(0);
    }

    @Test
    public void loginTakesNetControlWargaAndUpdateMessage() throws Exception {
        // Makes a copy of the data file with the build raised to 98 and two users: nc, with akun
        // nc_admin on channel 260, and wg, a warga of 251.
        Path data = Files.createTempFile("data", ".json");
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8")
                .replace("\"build\": 97", "\"build\": 98")
                .replace("\"users\": []", "\"users\": [{\"id\": \"nc\", \"nama\": \"Pak NC\", \"poin\": 20,"
                        + " \"ch\": \"260\", \"akun\": \"nc_admin\"}, {\"id\": \"wg\", \"nama\": \"Sari\","
                        + " \"warga\": \"251\", \"ch\": \"251\"}]").getBytes("UTF-8"));
        app();
        // The stub server is restarted on the edited file, and baseUrl follows it to the new port.
        server.stop();
        server = StubServer.start(0, 0, data);
        ZantrioApi.baseUrl = server.apiUrl();
        // This names nc_admin, the akun given to nc.
        RalneTro.netControlAccounts = "korlap:nc_admin";

        RalneTro.userId = "nc";
        assertTrue(ZantrioApi.login());
        assertEquals("Pak NC", RalneTro.userName);
        // The relay port in the login answer is the stub's own relay port.
        assertEquals(server.relayPort(), RalneTro.mport);
        assertEquals(201, RalneTro.minChannel);
        assertEquals(301, RalneTro.maxChannel);
        assertEquals(260, RalneTro.netControlChannel);
        assertEquals(260, RalneTro.currentChannel);
        assertEquals("260", RalneTro.warga);
        // With build 98 in the data, login sets an update notice; in the point test, with the
        // unedited file, it stayed empty.
        assertEquals("Silahkan update aplikasi RalneTro Versi 1.0.97 melalui playstore", RalneTro.updateMessage);

        // A three-digit channel on an account that is not net control: its warga channel, and a notice.
        RalneTro.netControlChannel = 0;
        RalneTro.userId = "wg";
        assertTrue(ZantrioApi.login());
        assertEquals(200, RalneTro.minChannel);
        assertEquals(251, RalneTro.currentChannel);
        assertEquals("251", RalneTro.warga);
        // refused(false, ...) is used here only to read the notice toast left by the second login.
        refused(false, "2. Gagal memuat akun net control");

        RalneTro.userId = "nobody";
        // An unknown id fails login and leaves the app logged out.
        assertFalse(ZantrioApi.login());
        assertFalse(RalneTro.loggedIn);
    }
}
