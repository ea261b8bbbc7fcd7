/*
 * Drives the automatic test screen end to end through its TCP server. A real localhost socket
 * sends JSON lines, while FakeOtaDevice instances advertise and firmware files sit in the upgrade
 * folder. Each request is an api/payload envelope, and reply() idles the main looper until the
 * next answer line arrives, then checks its api. Tests cover scan and search answers, a two-run
 * upgrade, a failing run, and the stop, start and clear buttons. tearDown closes the client and
 * the server so the next test can bind PORT again.
 */
package com.galnodor.ota.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.galnodor.ota.R;
import com.galnodor.ota.TestEnv;
import com.galnodor.ota.utils.FileUtil;
import com.galnodor.otalib.TestFiles;
import com.galnodor.stubs.FakeOtaDevice;
import com.galnodor.tcplib.ParseData;
import com.galnodor.tcplib.ParseUtils;
import com.galnodor.tcplib.TcpServer;
import com.galnodor.tcplib.TcpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AutoTestOtaActivityTest {
    private static final String A = "C0:11:22:33:44:50";
    /**
     * Holds bytes read but not yet consumed. A read may end mid-line or hold several lines, and
     * reply() takes one line at a time from the front.
     */
    private final StringBuilder input = new StringBuilder();
    private Application app;
    private AutoTestOtaActivity activity;
    private Socket client;

    @After
    public void tearDown() throws IOException {
        if (client != null) client.close();
        TcpServer.shutDown();
    }

    private void start() {
        app = TestEnv.ready();
        activity = Robolectric.buildActivity(AutoTestOtaActivity.class).setup().get();
    }

    private void connect() throws IOException {
        client = new Socket("127.0.0.1", TcpServer.PORT);
        // A 10 ms read timeout keeps reply() from blocking, so it can keep idling the looper
        // between reads.
        client.setSoTimeout(10);
    }

    /** Lenient JSON with ' for ". */
    private static JsonElement json(String text) {
        // Every apostrophe becomes a double quote, so test texts cannot contain a literal
        // apostrophe.
        return JsonParser.parseString(text.replace('\'', '"'));
    }

    private void send(String message) throws IOException {
        // Reserializing through Gson sends compact JSON, and the trailing newline ends the line
        // the server reads.
        client.getOutputStream().write((json(message) + "\n").getBytes(UTF_8));
    }

    /** Idles the main looper until the next reply line arrives; checks its api, returns its payload. */
    private JsonObject reply(String api) throws Exception {
        byte[] buffer = new byte[4096];
        // Runs at most 600 rounds, each of 100 ms looper time plus a 10 ms sleep and up to 10 ms
        // of read wait, which is about 60 s simulated. It stops once a full line is buffered.
        for (int i = 0; i < 600 && input.indexOf("\n") < 0; i++) {
            TestEnv.idle(100);
            Thread.sleep(10);
            try {
                int n = client.getInputStream().read(buffer);
                if (n > 0) input.append(new String(buffer, 0, n, UTF_8));
            } catch (SocketTimeoutException ignored) {
            }
        }
        int end = input.indexOf("\n");
        assertTrue("no reply " + api, end >= 0);
        ParseData data = ParseUtils.parseReceiveData(input.substring(0, end));
        // Drops the line and its newline, keeping any later lines for the next call.
        input.delete(0, end + 1);
        assertEquals(api, data.getApi());
        return data.getPayload();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scanSearchAndUpgradeTwiceOverTheSocket() throws Exception {
        start();
        FakeOtaDevice device = new FakeOtaDevice("Dev1", A, -50).start();
        new FakeOtaDevice("Dev2", "C0:11:22:33:44:60", -60).start();
        TestFiles.write(FileUtil.getInstance(app).createFolder(), "fw.hex16",
                TestFiles.hex(Collections.singletonMap(0x1000L, new byte[600])));
        // The IP label must show what TcpUtils.getIp reports.
        assertEquals(app.getString(R.string.ip_address_value, TcpUtils.getIp(app)), text(R.id.tv_ip));
        connect();

        // With dev_name 'none', the expected answer is code 'null' rather than a device list.
        send("{'api':'OTA_SCAN','payload':{'rssi':-100,'dev_name':'none','timeout':2}}");
        assertEquals(json("{'code':'null'}"), reply("OTA_SCAN"));
        send("{'api':'OTA_Search','payload':{'mac_addr':'C0:11:22:33:44:99'}}");
        assertEquals(json("{'code':'Not Found'}"), reply("OTA_Search"));
        send("{'api':'OTA_Search','payload':{'mac_addr':'C0:11:22:33:44:60'}}");
        assertEquals(json("{'name':'Dev2'}"), reply("OTA_Search"));
        send("{'api':'OTA_SCAN','payload':{'rssi':-100,'dev_name':'','timeout':2}}");
        JsonArray found = reply("OTA_SCAN").getAsJsonArray("dev_info");
        assertEquals(2, found.size());
        assertTrue(found.contains(json("{'name':'Dev1','mac_addr':'C0:11:22:33:44:50'}")));
        assertTrue(found.contains(json("{'name':'Dev2','mac_addr':'C0:11:22:33:44:60'}")));

        // OTA_PRE only echoes the chosen devices and file. The three-second idle then confirms
        // that no upgrade begins before OTA_START.
        send("{'api':'OTA_PRE','payload':{'mac_addr':['C0:11:22:33:44:50'],'fw_name':'fw.hex16','ota_time':2}}");
        assertEquals(json("{'dev_info':[{'name':'Dev1','mac_addr':'C0:11:22:33:44:50'}],'fw_name':'fw.hex16'}"), reply("OTA_PRE"));
        TestEnv.idle(3000); // the user takes a while: nothing starts before OTA_START
        assertEquals(0, device.upgrades());
        send("{'api':'OTA_START','payload':{}}");
        // both runs upgrade and name the device OTA_PRE named, not the one searched before
        String first = "{'name':'Dev1','mac_addr':'C0:11:22:33:44:50','result':'Success','time':1}";
        // Only the trailing 'time':1} contains "1}", so this yields the second run's record.
        String second = first.replace("1}", "2}");
        assertEquals(json(first), reply("OTA_UPGRADING"));
        assertEquals(json(second), reply("OTA_UPGRADING"));
        // OTA_END lists every run's record in order.
        assertEquals(json("{'dev_info':[" + first + "," + second + "]}"), reply("OTA_END"));
        assertEquals(2, device.upgrades());

        // The screen shows the last received line as compact JSON, and the last sent line as well.
        assertEquals(json("{'api':'OTA_START','payload':{}}").toString(), text(R.id.tv_receive_data));
        assertTrue(text(R.id.tv_send_data).startsWith("{\"api\":\"OTA_END\""));
        assertTrue(text(R.id.tv_operate_log).contains(A + app.getString(R.string.ready)));
        assertTrue(text(R.id.tv_operate_log).contains(A + app.getString(R.string.the_upgrade_succeeds)));
    }

    @Test
    public void aFailedRunIsReportedAndADeviceNotFoundAgainEndsTheRepeatTest() throws Exception {
        start();
        // failCrc makes the run report Fail. At -105 dBm the device is still found by a scan
        // filtered at -110.
        new FakeOtaDevice("Weak", A, -105).failCrc().start(); // below the -100 dBm that a search takes
        TestFiles.write(FileUtil.getInstance(app).createFolder(), "fw.bin", TestFiles.bytes(300));
        connect();
        send("{'api':'OTA_SCAN','payload':{'rssi':-110,'dev_name':'','timeout':1}}");
        reply("OTA_SCAN");
        send("{'api':'OTA_PRE','payload':{'mac_addr':['C0:11:22:33:44:50'],'fw_name':'fw.bin','ota_time':2}}");
        reply("OTA_PRE");
        send("{'api':'OTA_START','payload':{}}");
        String failed = "{'name':'Weak','mac_addr':'C0:11:22:33:44:50','result':'Fail','time':1}";
        assertEquals(json(failed), reply("OTA_UPGRADING"));
        // Instead of a second run, OTA_END carries the one failed record and code 'Not Found'.
        assertEquals(json("{'dev_info':[" + failed + "],'code':'Not Found'}"), reply("OTA_END"));
    }

    @Test
    public void stopStartAndClear() throws Exception {
        start();
        TextView service = activity.findViewById(R.id.tv_start_server);
        // The first click stops the running server, relabels the button and refuses connections.
        service.performClick();
        TestEnv.idle(0);
        assertEquals(app.getString(R.string.start_service), service.getText().toString());
        try {
            connect();
            fail("still listening");
        } catch (ConnectException expected) {
        }
        service.performClick();
        connect();
        TestEnv.idle(0);
        // The accept happens on the server thread, so the test polls up to about a second of real
        // time for the connection line.
        for (int i = 0; i < 100 && !text(R.id.tv_operate_log).contains(app.getString(R.string.connection)); i++) {
            Thread.sleep(10);
            TestEnv.idle(0);
        }
        assertEquals(app.getString(R.string.shutdown_service), service.getText().toString());
        String log = text(R.id.tv_operate_log);
        // Log lines are newline-separated: started, closed, then started again, before the
        // connection entry.
        assertTrue(log, log.startsWith(app.getString(R.string.service_started_successfully) + "\n"
                + app.getString(R.string.service_closed) + "\n" + app.getString(R.string.service_started_successfully) + "\n"));
        // The server names the client by its host and port, which here is the client socket's
        // local port.
        assertTrue(log, log.contains("127.0.0.1:" + client.getLocalPort() + app.getString(R.string.connection)));

        activity.findViewById(R.id.tv_clear).performClick();
        assertEquals("", text(R.id.tv_operate_log));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_clear).getVisibility());
    }
}
