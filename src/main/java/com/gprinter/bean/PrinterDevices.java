/*
 * Holds one printer's link settings and the listener for that link, filled in through the nested
 * Build. Each Build setter writes into a single instance and returns the builder so calls can
 * chain, and build hands back that same instance. The Bluetooth name is not part of Build and is
 * set afterwards through setBlueName.
 */
package com.gprinter.bean;

import android.content.Context;

import com.gprinter.utils.CallbackListener;
import com.gprinter.utils.Command;
import com.gprinter.utils.ConnMethod;

/**
 * A printer to connect to and the listener that hears about the link; made with Build.
 */
public class PrinterDevices {
    private Context context;
    private ConnMethod connMethod;
    private String macAddress;
    private String blueName;
    private Command command;
    private CallbackListener callbackListener;

    public String getMacAddress() {
        return macAddress;
    }

    /** The printer's Bluetooth name, known once the link is up. */
    public String getBlueName() {
        return blueName;
    }

    /**
     * Callers set the name here once it is known, since Build has no setter for it.
     */
    public void setBlueName(String blueName) {
        this.blueName = blueName;
    }

    public CallbackListener getCallbackListener() {
        return callbackListener;
    }

    public static class Build {
        /**
         * Created once per builder; build returns this object itself, so setter calls made after
         * build still change the built PrinterDevices.
         */
        private final PrinterDevices devices = new PrinterDevices();

        public Build setContext(Context context) {
            devices.context = context;
            return this;
        }

        public Build setConnMethod(ConnMethod connMethod) {
            devices.connMethod = connMethod;
            return this;
        }

        public Build setMacAddress(String macAddress) {
            devices.macAddress = macAddress;
            return this;
        }

        public Build setCommand(Command command) {
            devices.command = command;
            return this;
        }

        public Build setCallbackListener(CallbackListener callbackListener) {
            devices.callbackListener = callbackListener;
            return this;
        }

        public PrinterDevices build() {
            return devices;
        }
    }
}
