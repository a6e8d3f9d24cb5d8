/*
 * Checks through Robolectric that the multichannel and status Bluetooth LE connections find a
 * registered printer's address in their connection data, report address and name while open and
 * only the address once closed, and reject data or addresses they cannot serve.
 */
package com.zebra.sdk.btleComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fenrolin.example.StandInPrinters;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeConnectionsTest {
    private static final String MAC = "AC:3F:A4:10:20:40";

    @Test
    public void multichannelConnectionOpensBothChannelsFromItsConnectionString() throws Exception {
        // Registers MAC with the name ZD621, which each open connection reports after the address.
        StandInPrinters.add(MAC, "ZD621", true, false);
        // The joined string holds ac3fa4102040, lower case without colons, yet the names asserted
        // below hold MAC in upper case with colons, so the connection normalises the address.
        MultichannelBluetoothLeConnection connection = new MultichannelBluetoothLeConnection(
                new ConnectionInfo("BTLE_MULTI:ac3fa41020 40".replace(" ", "")), RuntimeEnvironment.getApplication());

        connection.open();
        assertEquals(MAC + ":ZD621", connection.getSimpleConnectionName());
        assertEquals("BluetoothLe_MULTI:" + MAC + ":ZD621", connection.toString());
        connection.close();
        // Once closed, only the address and its trailing colon remain and the name is dropped.
        assertEquals(MAC + ":", connection.getSimpleConnectionName());

        assertThrows(NotMyConnectionDataException.class,
                () -> new MultichannelBluetoothLeConnection(new ConnectionInfo("TCP:10.0.0.1:9100")));
    }

    @Test
    public void statusConnectionReadsTheAddressFromAnyOfItsForms() throws Exception {
        StandInPrinters.add(MAC, "ZD621", true, false);
        BluetoothLeStatusConnection status = new BluetoothLeStatusConnection(
                new ConnectionInfo("x=1&mBL=" + MAC + "&y=2"), RuntimeEnvironment.getApplication());

        status.open();
        assertEquals(MAC + ":ZD621", status.getSimpleConnectionName());
        status.close();
        assertEquals("BluetoothLe_STATUS:" + MAC + ":", status.toString());

        // This address differs from the registered one in its last byte, so open finds no printer
        // and must throw ConnectionException.
        BluetoothLeStatusConnection absent = new BluetoothLeStatusConnection("AC:3F:A4:10:20:49",
                200, 100, RuntimeEnvironment.getApplication());
        assertThrows(ConnectionException.class, absent::open);
    }
}
