/*
 * Implements the USB transport of the connection base class on Android's USB host API. connectUSB
 * opens the device, picks endpoints from interface 0 and claims it; after that, writeData and
 * readData move bytes with bulkTransfer. The open connection, the two endpoints and the isConnect
 * flag are shared state set by connectUSB, so it must succeed before either transfer works. A
 * transfer that throws or returns -1 clears the flag, and disConnect closes the device. The
 * Bluetooth and Wi-Fi connect methods always return -1.
 */
package com.common.sdk.connect

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbManager
import com.common.sdk.PrinterHelper
import com.common.sdk.util.LogUtil
import java.io.Serializable

class USBConnect : BaseConnection(), Serializable {

    /**
     * Set only by a successful open in connectUSB; disConnect closes it but keeps the reference,
     * so isConnect also relies on the flag.
     */
    private var openDevice: UsbDeviceConnection? = null
    private var isConnect = false
    /**
     * outEndpoint is given the IN-direction endpoint and is what readData reads from; inEndpoint
     * is given the OUT-direction endpoint and is what writeData sends to.
     */
    private var outEndpoint: UsbEndpoint? = null
    private var inEndpoint: UsbEndpoint? = null

    override fun connectUSB(usbDevice: UsbDevice): Int {
        return try {
            // Returns -3 when there is no context, -1 on any failure or exception, and 0 once the
            // interface is claimed.
            if (PrinterHelper.getmContext() == null) {
                return -3
            }

            isConnect = false
            val usbMgr = PrinterHelper.getmContext().getSystemService(Context.USB_SERVICE) as UsbManager
            val openDevice = usbMgr.openDevice(usbDevice)
            // A null open result returns -1 before the assignment happens, so the field keeps any
            // earlier connection.
            this.openDevice = openDevice ?: return -1

            // Only the first interface is used; a device with no interfaces throws here and the
            // catch returns -1.
            val usbInterface = usbDevice.getInterface(0)

            //get the read/write interface
            for (i in 0 until usbInterface.endpointCount) {
                val ep = usbInterface.getEndpoint(i)
                if (7 == usbInterface.interfaceClass) {
                    if (ep.direction == UsbConstants.USB_DIR_IN) {
                        outEndpoint = ep

                        // An interface with a single endpoint gets that endpoint in both fields,
                        // so reads and writes share it.
                        if (usbInterface.endpointCount == 1) {
                            inEndpoint = ep
                        }
                    }

                    if (ep.direction == UsbConstants.USB_DIR_OUT) {
                        inEndpoint = ep
                        if (usbInterface.endpointCount == 1) {
                            outEndpoint = ep
                        }
                    }
                }
            }
            // Claiming with force set to true lets the interface be taken from a kernel driver,
            // and the flag turns true only after this succeeds.
            if (this.openDevice?.claimInterface(usbInterface, true) != true) return -1
            isConnect = true
            return 0
        } catch (e: Exception) {
            isConnect = false
            return -1
        }
    }

    override fun disConnect(): Boolean {
        isConnect = false
        if (openDevice != null) {
            this.openDevice?.close()
            return true
        }
        return false
    }

    override fun isConnect() = if (this.openDevice == null) false else isConnect

    /**
     * Polls in steps of timeout/10, at least 1 ms. For example, timeout 1000 gives up to 10 rounds
     * of a 100 ms sleep plus a 100 ms transfer. Returns an empty array if nothing arrives.
     */
    override fun readData(timeout: Long): ByteArray {
        // A zero timeout gives a step of 1, but the loop never runs, so the empty array is
        // returned.
        val step = maxOf(timeout / 10, 1L)
        val tempData = ByteArray(1024)
        var readData = ByteArray(0)
        var readedLen = 0L
        var nRetSize: Int?
        while (readedLen < timeout) {
            try {
                Thread.sleep(step)
                readedLen += step
                nRetSize = openDevice?.bulkTransfer(outEndpoint, tempData, tempData.size, step.toInt())
                // A null device makes the !! throw; the catch clears the flag and stops polling.
                if (nRetSize!! > 0) {
                    // Forcing the counter to the timeout ends the loop, so only the first
                    // non-empty transfer is returned, and it is at most 1024 bytes.
                    readedLen = timeout
                    readData = ByteArray(nRetSize)
                    System.arraycopy(tempData, 0, readData, 0, nRetSize)
                    LogUtil.writeLog("USB read:", readData)
                }
            } catch (e: Exception) {
                isConnect = false
                break
            }
        }
        return readData
    }

    override fun writeData(data: ByteArray): Boolean {
        if (this.openDevice == null) return false
            try {
                var nRetSize: Int?

                val tempBuff = ByteArray(10000)
                var index = 0
                var remain_len = data.size
                var nSendlen: Int
                while (remain_len > 0) {
                    // Sends chunks of at most 10000 bytes; 25000 bytes go out as 10000, 10000,
                    // then 5000.
                    nSendlen = if (remain_len > 10000) 10000 else remain_len
                    //copy data
                    System.arraycopy(data, index, tempBuff, 0, nSendlen)
                    // A timeout of 0 waits without limit; only a result of -1 counts as failure,
                    // and any other result advances by the full chunk length.
                    nRetSize = openDevice?.bulkTransfer(inEndpoint, tempBuff, nSendlen, 0)
                    if (nRetSize == -1) {
                        isConnect = false
                        return false
                    }
                    remain_len -= nSendlen
                    index += nSendlen
                }
                LogUtil.writeLog("USB writer:", data)
                return true
            } catch (e: Exception) {
                isConnect = false
                return false
            }
    }


    /**
     * This class connects only over USB, so the other transports report -1.
     */
    override fun connectBT(mac: String): Int {
        return -1
    }


    override fun connectWifi(ip: String): Int {
        return -1
    }


}
