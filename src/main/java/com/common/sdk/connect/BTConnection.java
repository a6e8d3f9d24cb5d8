/*
 * Provides a Bluetooth RFCOMM link through the BaseConnection interface, while the USB and Wi-Fi
 * connect methods only return -1. connectBT checks the address, opens an insecure RFCOMM socket to
 * the device and keeps its input and output streams in fields, which readData and writeData then
 * use. disConnect closes the streams and the socket and clears those fields, so reads return an
 * empty array and writes return false until a later connectBT succeeds. Failures come back as
 * return codes rather than exceptions.
 */
package com.common.sdk.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbDevice;

import com.common.sdk.PrinterHelper;
import com.common.sdk.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.UUID;

public final class BTConnection extends BaseConnection implements Serializable {
    /**
     * Service record UUID passed to createInsecureRfcommSocketToServiceRecord in connectBT.
     */
    private final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    private InputStream inputStream;

    public BTConnection(){
        // The adapter can be null on hardware without Bluetooth; connectBT then finds no device
        // and returns -1.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public int connectUSB(UsbDevice usbDevice) {
        return -1;
    }

    @Override
    public int connectWifi(String ip) {
        return -1;
    }

    @Override
    public int connectBT(String mac) {
        try {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.cancelDiscovery();
                }
            }
            // Only the form is checked: the string must be exactly 17 characters long and contain
            // a colon. A null mac throws here, and the catch turns that into -1.
            if (mac.isEmpty() || !mac.contains(":") || mac.length() != 17) {
                return -2;
            }
            if (PrinterHelper.getmContext() == null) {
                return -3;
            }
            BluetoothDevice device = null;
            if (mBluetoothAdapter != null) {
                // getRemoteDevice accepts only upper-case hex digits and throws on a malformed
                // address, which the catch reports as -1.
                device = mBluetoothAdapter.getRemoteDevice(mac.toUpperCase());
            }
            if (device == null) {
                return -1;
            }
            // An earlier link is closed before its socket is replaced.
            disConnect();
            socket = device != null ? device.createInsecureRfcommSocketToServiceRecord(MY_UUID) : null;
            if (socket != null) {
                // connect blocks until the link is up or fails; a failure throws, and the catch
                // closes whatever was opened.
                socket.connect();
            }
            inputStream = socket != null ? socket.getInputStream() : null;
            outputStream = socket != null ? socket.getOutputStream() : null;
            return 0;
        } catch (Exception e) {
            disConnect();
            return -1;
        }
    }

    /**
     * Streams are closed before the socket, and each field is cleared only after its close
     * returns, so an exception leaves the later fields set and gives false.
     */
    @Override
    public boolean disConnect() {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            inputStream = null;
            if (outputStream != null) {
                outputStream.close();
            }
            outputStream = null;
            if (socket != null) {
                socket.close();
            }
            socket = null;

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isConnect() {
        return socket != null && socket.isConnected();
    }

    /**
     * Polls available() in steps of timeOut/10 ms (at least 1 ms) and returns the bytes found at
     * the first non-empty poll, or an empty array. For example, timeOut 1000 polls every 100 ms,
     * and timeOut 5 uses a 1 ms step, so it polls at most five times.
     */
    @Override
    public byte[] readData(long timeOut) {
        byte[] readResult = {};
        if (inputStream == null) {
            return readResult;
        }
        long step = Math.max(timeOut / 10, 1);
        try {
            long i = 0;
            while (i < timeOut) {
                int available = inputStream.available();
                if (available > 0) {
                    readResult = new byte[available];
                    inputStream.read(readResult);
                    // Pushes i past timeOut so the loop ends after a single read.
                    i = timeOut + 1;
                    LogUtil.writeLog("BT read:", readResult);
                } else {
                    Thread.sleep(step);
                    i += step;
                }
            }
            return readResult;
        } catch (Exception e) {
            return readResult;
        }
    }

    /**
     * Sends data in chunks of at most 1024 bytes and flushes each one; for example, 2500 bytes go
     * out as 1024, 1024 and 452. bytesWritten counts the bytes still to send, so data.length -
     * bytesWritten is the offset of the next chunk. An empty array skips the loop and returns
     * true.
     */
    @Override
    public boolean writeData(byte[] data) {
        try {
            if (outputStream == null) {
                return false;
            }
            byte[] buffer = new byte[1024];
            int bytesWritten;
            bytesWritten = data.length;
            while (bytesWritten > 0) {
                int chunkSize =bytesWritten;
                if(chunkSize>1024){
                    chunkSize=1024;
                }
                System.arraycopy(data, data.length-bytesWritten, buffer, 0, chunkSize);
                if(outputStream!=null) {
                    outputStream.write(buffer, 0, chunkSize);
                }
                if(outputStream!=null) {
                    outputStream.flush();
                }
                bytesWritten -= chunkSize;
            }
            LogUtil.writeLog("BT writer:",data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
