package com.common.sdk.connect;

import android.hardware.usb.UsbDevice;

/**
 * A printer link. Each connect returns 0 on success and a negative code otherwise.
 */
public abstract class BaseConnection {

    public abstract int connectUSB(UsbDevice usbDevice);

    public abstract int connectWifi(String ip);

    public abstract int connectBT(String mac);

    public abstract boolean disConnect();

    public abstract boolean isConnect();

    /** Returns the bytes read within timeout ms, an empty array when none came. */
    public abstract byte[] readData(long timeout);

    public abstract boolean writeData(byte[] data);
}
