/*
 * Exercises the Zebra link managers and ZPL image command against printers registered with
 * StandInPrinters. ZebraSppManager is checked over classic Bluetooth, ZebraBleManager over GATT
 * with packet splitting and connect retries, and ZebraSdkManager through the Zebra SDK's
 * BluetoothLeConnection. The managers are singletons fetched with getInstance, so tests disconnect
 * or reconnect to clear links left over from earlier tests. Link events land in one shared list
 * that heard polls. Some tests read private fields by reflection to fire GATT state changes by
 * hand or to keep hold of an earlier connection.
 */
package com.fenrolin.fenrolin_print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.graphics.Bitmap;
import android.os.Build;

import com.common.sdk.command.cpcl.PrinterCPCLHelperTest;
import com.fenrolin.example.DartHost;
import com.fenrolin.example.StandInPrinters;
import com.zebra.sdk.btleComm.BluetoothLeConnection;
import com.zebra.sdk.comm.ConnectionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZebraManagersTest {
    private static final String MAC = "AC:3F:A4:10:20:30";
    /**
     * Callbacks arrive on other threads while the test thread polls, so a copy-on-write list
     * avoids concurrent modification.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Polls for up to three seconds and returns false if the event never shows up.
     */
    private boolean heard(String event) {
        return DartHost.waitUntil(() -> events.contains(event), 3000);
    }

    /** Hears both managers' link events. */
    private final class Events implements ZebraSppManager.ConnectionCallback, ZebraBleManager.ConnectionCallback {
        @Override
        public void onConnected(String address, String name) {
            events.add("connected " + address + " " + name);
        }

        @Override
        public void onConnectionFailed(String error) {
            events.add("failed " + error);
        }

        @Override
        public void onDisconnected() {
            events.add("disconnected");
        }
    }

    private final Events spp = new Events();
    /**
     * ble is the very same object as spp, so both managers report into one event list; the two
     * names only show which manager a call is aimed at.
     */
    private final Events ble = spp;

    @Test
    public void sppConnectsToAClassicZebraAndRefusesAnLeOnlyOne() {
        // The third argument is false, so this printer speaks classic Bluetooth and not LE.
        StandInPrinters.Printer printer = StandInPrinters.add(MAC, "ZD420", false, true);
        ZebraSppManager manager = ZebraSppManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());

        manager.connect(MAC, spp);
        assertTrue(heard("connected " + MAC + " ZD420"));
        assertTrue(manager.isConnected());
        assertTrue(manager.writeData("^XA^XZ".getBytes(StandardCharsets.US_ASCII)));
        assertTrue(DartHost.waitUntil(() -> printer.text().equals("^XA^XZ"), 3000));
        manager.disconnect();
        assertFalse(manager.isConnected());

        // An LE-only printer has no classic link, so the SPP manager reports failure with its
        // fixed message instead of connecting.
        StandInPrinters.add("AC:3F:A4:10:20:31", "ZD421", true, false);
        manager.connect("AC:3F:A4:10:20:31", spp);
        assertTrue(heard("failed 设备不支持经典蓝牙SPP"));
    }

    @Test
    public void bleConnectsWritesInMtuPacketsAndNeedsAWritableCharacteristic() {
        StandInPrinters.Printer printer = StandInPrinters.add(MAC, "ZD421", true, false);
        ZebraBleManager manager = ZebraBleManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());

        manager.connect(MAC, ble);
        assertTrue(heard("connected " + MAC + " ZD421"));
        // 1100 bytes is recorded as packets of 500, 500 and 100, so writes are cut into pieces of
        // at most 500 bytes with the remainder last.
        byte[] job = new byte[1100];
        Arrays.fill(job, (byte) 'A');
        assertTrue(manager.writeData(job));
        assertEquals(Arrays.asList(500, 500, 100), printer.packets);
        assertEquals(1100, printer.received().length);

        // A second connect first drops the live link, then connects again half a second later.
        events.clear();
        manager.connect(MAC, ble);
        assertTrue(heard("connected " + MAC + " ZD421"));
        manager.disconnect();
        assertFalse(manager.isConnected());
        // After disconnect there is no link, so writeData returns false instead of sending.
        assertFalse(manager.writeData(job));

        // With writable set to false the printer offers nothing writable, so after service
        // discovery the manager reports the failure and then the disconnect.
        StandInPrinters.add("AC:3F:A4:10:20:32", "ZQ110", true, false).writable = false;
        events.clear();
        manager.connect("AC:3F:A4:10:20:32", ble);
        assertTrue(heard("failed 未找到写特征"));
        assertTrue(heard("disconnected"));
    }

    /** Drops the manager's link attempt with the given GATT status. */
    private static void drop(ZebraBleManager manager, int status) {
        // The private GATT callback and handle are fetched by reflection and fed a disconnected
        // state, as the stack would report for a dropped link.
        BluetoothGattCallback callback = ReflectionHelpers.getField(manager, "gattCallback");
        callback.onConnectionStateChange(ReflectionHelpers.getField(manager, "bluetoothGatt"), status,
                BluetoothProfile.STATE_DISCONNECTED);
    }

    @Test
    public void bleLinkDropsRetryFailAndLeaveNothingBehind() {
        ZebraBleManager manager = ZebraBleManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        // The singleton may still hold a link from an earlier test; disconnecting first gives a
        // clean start.
        manager.disconnect();
        // No printer is registered at this address, so its attempts only end when drop ends them.
        BluetoothDevice plain = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AC:3F:A4:10:20:41");

        // Every attempt drops before the link is up: the connect fails once the retries are spent.
        manager.connect(plain.getAddress(), ble);
        // The loop drops MAX_CONNECT_RETRIES + 1 times, the first attempt plus every retry. Idling
        // the main looper for two seconds each time lets the delayed retry run.
        for (int i = 0; i <= ZebraBleManager.MAX_CONNECT_RETRIES; i++) {
            drop(manager, 133);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        assertTrue(heard("failed 连接失败，已达到最大重试次数"));

        // A retry still queued when the user disconnects does not connect again.
        StandInPrinters.add(MAC, "ZD421", true, false);
        events.clear();
        manager.connect(MAC, ble);
        assertTrue(heard("connected " + MAC + " ZD421"));
        manager.disconnect();
        // The drop below queues a retry, and the disconnect that follows must cancel it. If the
        // retry still ran, the interceptor would throw when the looper idles.
        manager.connect(plain.getAddress(), ble);
        drop(manager, 133);
        manager.disconnect();
        shadowOf(plain).setGattConnectionInterceptor(gatt -> {
            throw new AssertionError("reconnected after disconnect");
        });
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(manager.isConnected());

        // After a link that ended normally, a printer without the Zebra service and with nothing
        // writable is refused, not connected through the old link's characteristic.
        events.clear();
        manager.connect(MAC, ble);
        assertTrue(heard("connected " + MAC + " ZD421"));
        // A drop with GATT_SUCCESS is reported as a plain disconnect.
        drop(manager, BluetoothGatt.GATT_SUCCESS);
        assertTrue(heard("disconnected"));
        BluetoothGattService other = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        other.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        // The device is given only a read-only characteristic under random UUIDs, so it has no
        // Zebra service and nothing writable.
        shadowOf(plain).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(other);
            gatt.connect();
        });
        manager.connect(plain.getAddress(), ble);
        assertTrue(heard("failed 未找到可写特征"));
        assertFalse(manager.isConnected());
    }

    @Test
    public void zebraNameRules() {
        // The cases pin the rules: a lowercase model prefix and a name containing ZEBRA both
        // match, ZD after another model does not, and null gives false without throwing.
        assertTrue(ZebraBleManager.isZebraPrinter("zd421-203dpi"));
        assertTrue(ZebraBleManager.isZebraPrinter("Label ZEBRA"));
        assertFalse(ZebraBleManager.isZebraPrinter("GP-3120 ZD"));
        assertFalse(ZebraBleManager.isZebraPrinter(null));
        // A lowercase zq1 model after a prefix counts as CPCL-only, while ZQ320 does not.
        assertTrue(ZebraBleManager.isCpclOnlyZebra("ab-zq1x"));
        assertFalse(ZebraBleManager.isCpclOnlyZebra("ZQ320"));
    }

    @Test
    public void sdkManagerConnectsThroughTheBleConnection() {
        StandInPrinters.Printer printer = StandInPrinters.add(MAC, "ZQ320", true, false);
        ZebraSdkManager manager = ZebraSdkManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        assertTrue(manager.isSdkAvailable());
        List<String> heard = new CopyOnWriteArrayList<>();
        ZebraSdkManager.ConnectionCallback callback = new ZebraSdkManager.ConnectionCallback() {
            @Override
            public void onConnected(String deviceAddress) {
                heard.add("connected " + deviceAddress);
            }

            @Override
            public void onConnectionFailed(String error) {
                heard.add("failed " + error);
            }

            @Override
            public void onDisconnected() {
                heard.add("disconnected");
            }
        };

        manager.connect(MAC, callback);
        assertTrue(DartHost.waitUntil(() -> heard.contains("connected " + MAC), 3000));
        byte[] job = "! 0 200 200 100 1\r\nPRINT\r\n".getBytes(StandardCharsets.US_ASCII);
        assertTrue(manager.writeData(job));
        assertEquals(new String(job, StandardCharsets.US_ASCII), printer.text());
        // The first packet recorded from this connection is 20 bytes.
        assertEquals(20, (int) printer.packets.get(0));
        // Below API 33 each packet goes through setValue and the one-argument writeCharacteristic.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        // SDK_INT is restored in finally, so later tests run at VANILLA_ICE_CREAM even if the
        // write throws.
        try {
            assertTrue(manager.writeData("PRINT\r\n".getBytes(StandardCharsets.US_ASCII)));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        assertEquals(new String(job, StandardCharsets.US_ASCII) + "PRINT\r\n", printer.text());
        // Connecting again closes the earlier connection.
        BluetoothLeConnection earlier = ReflectionHelpers.getField(manager, "connection");
        heard.clear();
        manager.connect(MAC, callback);
        assertTrue(DartHost.waitUntil(() -> heard.contains("connected " + MAC), 3000));
        // The earlier connection was closed by the second connect, so writing through it throws.
        assertThrows(ConnectionException.class, () -> earlier.write(job));
        manager.disconnect();
        assertFalse(manager.writeData(job));

        // No printer answers at this address; an SDK connect failure can take several seconds,
        // hence the eight-second wait.
        manager.connect("AC:3F:A4:10:20:39", callback);
        assertTrue(DartHost.waitUntil(() -> heard.stream().anyMatch(event -> event.startsWith("failed ")), 8000));
    }

    @Test
    public void printImageCommandIsAGfaLabelOfTheBitmapsRows() {
        // 2 x 1 mm is 16 x 8 dots: the half-black image stretched to 8 rows of FF 00.
        String zpl = new String(ZebraPrinterManager.getPrintImageCommand(
                Bitmap.createScaledBitmap(PrinterCPCLHelperTest.halfBlack(), 32, 4, false), 2, 1, 1, 0, 2),
                StandardCharsets.UTF_8);

        // In ^GFA,16,16,2 the byte count and field count are 16, and each row is 2 bytes, so 2
        // bytes times 8 rows gives 16. ^PQ2 prints two copies.
        assertEquals("^XA\n^LH0,0\n^LS0\n^LT0\n^FO8,0\n^GFA,16,16,2," + "FF00".repeat(8) + "\n^FS\n^PQ2,0,1,Y\n^XZ\n", zpl);
    }
}
