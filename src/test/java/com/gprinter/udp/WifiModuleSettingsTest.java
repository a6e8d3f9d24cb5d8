/*
 * Checks the AT command line that each Wi-Fi module setting produces, then sends two of them over
 * loopback UDP to a small fake module and parses its replies into ResultResp. module answers a
 * fixed number of datagrams on its own thread, and send waits on a second socket for each reply.
 * The replies only arrive when module is running before send is called.
 */
package com.gprinter.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gprinter.udp.wifi.set.ResultResp;
import com.gprinter.udp.wifi.set.SettingApLannCommand;
import com.gprinter.udp.wifi.set.SettingApPwdCommand;
import com.gprinter.udp.wifi.set.SettingApSsidCommand;
import com.gprinter.udp.wifi.set.SettingStaDnsCommand;
import com.gprinter.udp.wifi.set.SettingStaLannCommand;
import com.gprinter.udp.wifi.set.SettingStaPwdCommand;
import com.gprinter.udp.wifi.set.SettingStaSsidCommand;
import com.gprinter.udp.wifi.set.SettingWifiModeCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WifiModuleSettingsTest {

    /** The Wi-Fi module: accepts every AT line except one naming a bad key. */
    private static Thread module(DatagramSocket socket, int count) {
        Thread thread = new Thread(() -> {
            try {
                for (int i = 0; i < count; i++) {
                    DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                    socket.receive(packet);
                    String line = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                    // Any line containing "bad" gets +ERR=-4, so the test can choose the failing
                    // reply through the value it sends.
                    byte[] reply = (line.contains("bad") ? "+ERR=-4\r\n" : "+ok\r\n").getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        return thread;
    }

    private static Response send(CommandUDP command, int port) throws Exception {
        // Port 0 takes a free ephemeral port, and the 3 s timeout makes a missing reply fail the
        // test rather than hang it.
        try (DatagramSocket app = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            app.setSoTimeout(3000);
            byte[] bytes = command.getCommand();
            app.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
            DatagramPacket reply = new DatagramPacket(new byte[256], 256);
            app.receive(reply);
            // The reply is cut to its received length so the 256-byte buffer's trailing zeros
            // never reach the parser.
            return command.resolveResponseData(System.currentTimeMillis(), Arrays.copyOf(reply.getData(), reply.getLength()));
        }
    }

    @Test
    public void eachSettingSendsItsAtLineAndReadsTheReply() throws Exception {
        // A LinkedHashMap keeps the checks in the order they were added.
        Map<CommandUDP, String> lines = new LinkedHashMap<>();
        lines.put(new SettingApLannCommand("10.10.100.254", "255.255.255.0"), "AT+LANN=10.10.100.254,255.255.255.0\r");
        // An empty AP password turns into an open network with no encryption.
        lines.put(new SettingApPwdCommand(""), "AT+WAKEY=OPEN,NONE\r");
        lines.put(new SettingApSsidCommand("shop"), "AT+WAP=11BGN,shop,CH1\r");
        lines.put(new SettingStaDnsCommand("10.0.0.1"), "AT+WSDNS=10.0.0.1\r");
        // Passing false as the first argument selects "static" addressing with the given IP, mask
        // and gateway.
        lines.put(new SettingStaLannCommand(false, "10.0.0.9", "255.0.0.0", "10.0.0.1"), "AT+WANN=static,10.0.0.9,255.0.0.0,10.0.0.1\r");
        lines.put(new SettingStaPwdCommand("secret"), "AT+WSKEY=WPA2PSK,AES,secret\r");
        lines.put(new SettingStaSsidCommand("office"), "AT+WSSSID=office\r");
        lines.put(new SettingWifiModeCommand("STA"), "AT+WMODE=STA\r");
        for (Map.Entry<CommandUDP, String> entry : lines.entrySet()) {
            assertEquals(entry.getValue(), new String(entry.getKey().getCommand(), StandardCharsets.US_ASCII));
        }

        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Two replies match the two send calls below; a third send would time out.
            Thread module = module(socket, 2);
            assertTrue(((ResultResp) send(new SettingWifiModeCommand("STA"), socket.getLocalPort())).isResult());
            // The password "bad" appears in the AT line, so the module answers +ERR and isResult
            // is false.
            assertFalse(((ResultResp) send(new SettingStaPwdCommand("bad"), socket.getLocalPort())).isResult());
            module.join(3000);
        }
        // An empty AP SSID yields no command at all instead of an AT line.
        assertNull(new SettingApSsidCommand("").getCommand());
        // With no reply bytes, resolveResponseData returns null instead of a ResultResp.
        assertNull(new SettingWifiModeCommand("AP").resolveResponseData(0, null));
    }
}
