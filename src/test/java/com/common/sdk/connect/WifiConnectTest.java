/*
 * Checks WifiConnect over a loopback TCP socket, where a local ServerSocket on port 9100 acts as
 * the printer. The test reads the written command from the accepted socket and writes two bytes
 * back that readData has to return. A separate test shows an empty host is refused with -2.
 */
package com.common.sdk.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.sdk.PrinterHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest {

    @Test
    public void talksToAPrinterOnPort9100() throws Exception {
        PrinterHelper.init(RuntimeEnvironment.getApplication());
        // The listener must exist before connectWifi, which connects to port 9100 on the given
        // host; binding to loopback keeps it local.
        try (ServerSocket printerPort = new ServerSocket(9100, 1, InetAddress.getLoopbackAddress())) {
            WifiConnect connection = new WifiConnect();
            assertEquals(0, connection.connectWifi("127.0.0.1"));
            assertTrue(connection.isConnect());
            try (Socket printer = printerPort.accept()) {
                assertTrue(connection.writeData("PRINT\r\n".getBytes(StandardCharsets.US_ASCII)));
                InputStream in = printer.getInputStream();
                byte[] received = new byte[7];
                int length = 0;
                // A single read may return fewer bytes than asked, so the loop keeps reading until
                // all 7 bytes of "PRINT\r\n" are in.
                while (length < 7) {
                    length += in.read(received, length, 7 - length);
                }
                assertEquals("PRINT\r\n", new String(received, StandardCharsets.US_ASCII));

                printer.getOutputStream().write(new byte[]{(byte) 0xCC, 0x00});
                // The printer's reply is written before readData is called, so the read only has
                // to pick up bytes already sent, within its 2000 limit.
                assertArrayEquals(new byte[]{(byte) 0xCC, 0x00}, connection.readData(2000));
            }
            assertTrue(connection.disConnect());
            assertFalse(connection.isConnect());
        }
    }

    @Test
    public void refusesAnEmptyHost() {
        assertEquals(-2, new WifiConnect().connectWifi(""));
    }
}
