package com.gprinter.utils;

import com.gprinter.bean.PrinterDevices;

/**
 * Reports what happens to a printer link.
 */
public interface CallbackListener {
    void onConnecting();

    void onCheckCommand();

    void onSuccess(PrinterDevices devices);

    void onReceive(byte[] data);

    void onFailure();

    void onDisconnect();
}
