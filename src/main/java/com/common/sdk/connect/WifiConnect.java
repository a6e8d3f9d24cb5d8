/*
 * Provides a TCP socket link through BaseConnection, while the Bluetooth and USB connect methods
 * only return -1. connectWifi, disConnect, readData and writeData each run a task on a fresh
 * thread, join it, and then read the field that task set. The tasks share the socket and stream
 * fields with the outer class. ConnectTask closes any earlier socket through DisconnectTask before
 * it opens a new one.
 */
package com.common.sdk.connect;

import android.hardware.usb.UsbDevice;

import com.common.sdk.PrinterHelper;
import com.common.sdk.util.Log;
import com.common.sdk.util.LogUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;

import kotlin.Unit;

import kotlin.concurrent.ThreadsKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Each public socket operation is handed to a new thread (ThreadsKt.thread) that the caller
 * joins, so the method blocks until the task ends. Tasks report back through isResult, readResult
 * and writeResult.
 */
public final class WifiConnect extends BaseConnection implements Serializable {
    private Socket socket;
    private OutputStream outputStream;
    private InputStream inputStream;

    /**
     * Set to 0 by ConnectTask only after the socket and both streams are obtained; any other
     * outcome leaves -1.
     */
    private int isResult=-1;
    /**
     * Returns -2 for an empty host string and -3 when PrinterHelper has no context. A null ip
     * throws inside the try and gives -1.
     */
    @Override
    public int connectWifi(String ip) {
        try {
            if (ip.isEmpty()) {
                return -2;
            }
            if (PrinterHelper.getmContext() == null) {
                return -3;
            }
            Function0 r = new ConnectTask(ip);
            // The first argument false keeps thread() from starting the thread itself, which is
            // why start is called next; join makes isResult readable only after ConnectTask ends.
            Thread t = ThreadsKt.thread(false, false, null, null, -1, r);
            t.start();
            t.join();
            return isResult;
        } catch (Exception e) {
            Log.e("wifi connect error:" + e.getMessage());
            return -1;
        }
    }

    @Override
    public int connectBT(String mac) {
        return -1;
    }

    @Override
    public int connectUSB(UsbDevice usbDevice) {
        return -1;
    }

    /**
     * Returns true once the task thread is joined; only an exception in starting or joining it
     * gives false.
     */
    @Override
    public boolean disConnect() {
        try {
            Function0 r = new DisconnectTask();
            Thread t = ThreadsKt.thread(false, false, null, null, -1, r);
            t.start();
            t.join();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isConnect() {
        if (socket != null) {
            return socket.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Holds the bytes from the last ReadTask; readData returns this field after the join.
     */
    private byte[] readResult = {};

    /**
     * socket is checked along with inputStream because DisconnectTask nulls only socket and leaves
     * the stream fields set. These early returns hand back the array left by the previous read.
     */
    @Override
    public byte[] readData(long timeOut) {
        if (inputStream == null || socket == null || socket.isClosed()) {
            return readResult;
        }
        try {
            Function0 r = new ReadTask(timeOut);
            Thread t = ThreadsKt.thread(false, false, null, null, -1, r);
            t.start();
            t.join();
            return readResult;
        } catch (Exception e) {
            return readResult;
        }
    }

    /**
     * Written by WriteTask and read by writeData once the task thread has been joined.
     */
    private boolean writeResult;

    /**
     * Empty data, or a socket that is null or closed, returns false without starting a thread. The
     * length check sits outside the try, so a null array is not caught here.
     */
    @Override
    public boolean writeData(byte[] data) {
        if (data.length == 0 || outputStream == null || socket == null || socket.isClosed()) {
            return false;
        }
        try {
            Function0 r = new WriteTask(data);
            Thread t = ThreadsKt.thread(false, false, null, null, -1, r);
            t.start();
            t.join();
            return writeResult;
        } catch (Exception e) {
            return false;
        }
    }

    final class ConnectTask extends Lambda implements Function0{
        final String ip;
        public ConnectTask(String ip) {
            super(0);
            this.ip=ip;
        }

        @Override
        public Object invoke() {
            run();
            return Unit.INSTANCE;
        }

        public void run(){
        try {
            // Reset first, so a failed attempt never reports an earlier success. An earlier socket
            // is closed before it is replaced.
            isResult = -1;
            new DisconnectTask().run();
            socket = new Socket();
            // Port 9100 with a 5000 ms connect timeout. An unreachable host or a timeout throws,
            // which leaves isResult at -1 and closes the new socket.
            InetSocketAddress ipSoc = new InetSocketAddress(ip, 9100);
            if (socket != null) {
                socket.connect(ipSoc, 5000);
            }
            inputStream = socket != null ? socket.getInputStream() : null;
            outputStream = socket != null ? socket.getOutputStream() : null;
            isResult = 0;
        } catch (Exception e) {
            Log.e("wifi connect error:" + e.getMessage());
            new DisconnectTask().run();
        }

    }
    }

    final class DisconnectTask extends Lambda implements Function0{

        public DisconnectTask(){
            super(0);
        }

        @Override
        public Object invoke() {
            run();
            return Unit.INSTANCE;
        }

        public void run(){
            try {
                // Output is shut down before input, and each only if not already shut; a socket
                // that never connected is only closed. socket is nulled afterwards so isConnect
                // reports false. disConnect returns true once the task is joined, even if it
                // logged an error here.
                if (socket != null && socket.isConnected()) {
                    if (!socket.isOutputShutdown()) {
                        socket.shutdownOutput();
                    }
                    if (!socket.isInputShutdown()) {
                        socket.shutdownInput();
                    }
                }
                if (socket != null) {
                    socket.close();
                }
                socket = null;
            } catch (Exception e) {
                Log.e("wifi disconnect error:" + e.getMessage());
            }
        }
    }

    final class ReadTask extends Lambda implements Function0{
        final long timeOut;
        public ReadTask(long timeOut) {
            super(0);
            this.timeOut=timeOut;
        }

        @Override
        public Object invoke() {
            run();
            return Unit.INSTANCE;
        }

        /**
         * Polls available() every 10 ms until about timeOut ms have passed; timeOut 3000 allows up
         * to 300 polls. The first non-zero count is read at once and ends the loop.
         */
        public void run(){
            try {
                // Cleared first so that a timeout yields an empty array rather than the bytes of
                // an earlier read.
                readResult = new byte[0];
                long i = 0;
                while (i < timeOut) {
                    Integer available=null;
                    if(inputStream!=null){
                        available=inputStream.available();
                    }
                    if(available != null){
                        if (available > 0) {
                            readResult = new byte[available];
                            int temp=inputStream!=null?inputStream.read(readResult):null;
                            if (available>temp) {//只保留实际读取到的字节
                                // For example, if 100 bytes were reported but read returned 60,
                                // readResult is cut down to the first 60.
                                byte[] temp2 = readResult.clone();
                                readResult = new byte[temp];
                                System.arraycopy(temp2, 0, readResult, 0, temp);
                            }
                            // Moves i past timeOut so the loop stops after one read.
                            i = timeOut + 1;
                            LogUtil.writeLog("Wifi read:", readResult);
                        } else {
                            Thread.sleep(10);
                            i += 10;
                        }
                    }

                }
            } catch (Exception e) {
                Log.e("wifi read error:" + e.getMessage());
            }
        }
    }

    final class WriteTask extends Lambda implements Function0{
        final byte[] data;
        public WriteTask(byte[] data) {
            super(0);
            this.data=data;
        }

        @Override
        public Object invoke() {
            run();
            return Unit.INSTANCE;
        }

        /**
         * writeResult is set false first and becomes true only after both write and flush return,
         * so an IOException leaves false for writeData to report.
         */
        public void run(){
            try {
                writeResult = false;
                if(outputStream!=null) {
                    outputStream.write(data);
                }
                if(outputStream!=null) {
                    outputStream.flush();
                }
                writeResult = true;
                LogUtil.writeLog("Wifi write:", data);
            } catch (Exception e) {
                Log.e("wifi write error:" + e.getMessage());
            }
        }
    }

}
