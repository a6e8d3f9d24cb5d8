package com.zebra.sdk.btleComm;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.zebra.sdk.btleComm.internal.BluetoothLeHelper;
import com.zebra.sdk.btleComm.internal.BluetoothLeStatusConnectionReestablisher;
import com.zebra.sdk.btleComm.internal.BluetoothLeStatusZebraConnectorImpl;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.ConnectionStatusA;
import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.comm.internal.ZebraConnector;
import com.zebra.sdk.util.internal.RegexUtil;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.List;

/**
 * The Class BluetoothLeStatusConnection.  This is used to connect to 
 * printers over Bluetooth LE for status and control communication.
 */
public class BluetoothLeStatusConnection extends ConnectionStatusA {

	/** The mac address. */
	protected String macAddress;

	/** The friendly name. */
	protected String friendlyName = "";

	protected static final int DEFAULT_MAX_TIMEOUT_FOR_READ = 5000;

	protected static final int DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA = 500;

	private Context context;

	/**
	 * Constructor for BluetoothLeStatusConnection.
	 */
	public BluetoothLeStatusConnection(ConnectionInfo info) throws NotMyConnectionDataException {
		this(info, null);
	}

	/**
	 * Constructor for BluetoothLeStatusConnection.
	 */
	public BluetoothLeStatusConnection(ConnectionInfo info, Context context) throws NotMyConnectionDataException {
		String myData = info.getMyData();

		// Pattern to use for parsing the connection string.
		String connectionPattern =
			// Group 1.  The optional builder prefix of this connection type.
			"^\\s*(" + getConnectionBuilderPrefix() + ":)?" +

			// Group 2.  The MAC address (Bluetooth LE).
			"([a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2})" +

			// Ignore trailing whitespace.
			"\\s*$";

		// The status-only prefix BTLE_STATUS may precede the address. Only a full six-pair
		// hexadecimal MAC passes this first pattern, and index 2 of the result holds the address.
		List<String> matches = RegexUtil.getMatches(connectionPattern, myData);
		if (matches.size() != 3) {
			// Group 2 is the value of the mBL parameter.
			matches = RegexUtil.getMatches("(.*)mBL=(.*?)&(.*)", myData);
			if (matches.isEmpty()) {
				// This is the last attempt: any text without a colon, optionally prefixed, is
				// taken as the address and handed to formatMacAddress unchecked.
				connectionPattern = "^\\s*("
									// Group 1.  The optional builder prefix of this connection type.
									+ getConnectionBuilderPrefix() + ":)?"
									
									// Group 2.  Any characters except ':'.
									+ "([^:]+)"

									// Ignore trailing whitespace.
									+ "\\s*$";
				matches = RegexUtil.getMatches(connectionPattern, myData);
				if (matches.isEmpty()) {
					// Reached only when none of the three patterns match, so another connection
					// type can claim the string.
					throw new NotMyConnectionDataException("BTLE Connection doesn't understand " + myData);
				}
			}
		}
		// The connector and the macAddress field both receive the same formatted address, so
		// getMACAddress reports what the connector uses.
		String formattedMacAddress = BluetoothLeHelper.formatMacAddress(matches.get(2));
		this.context = context;
		zebraConnector = new BluetoothLeStatusZebraConnectorImpl(formattedMacAddress, context);
		macAddress = formattedMacAddress;
		maxTimeoutForRead = DEFAULT_MAX_TIMEOUT_FOR_READ;
		timeToWaitForMoreData = DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA;
	}

	/**
	 * Constructor for BluetoothLeStatusConnection using the specified Bluetooth LE MAC address.
	 * 
	 * @param macAddress
	 *            The Bluetooth LE MAC address.
	 * @param maxTimeoutForRead
	 *            The max amount of time to wait (in milliseconds) for a read to complete after which a time out exception will be thrown.
	 * @param timeToWaitForMoreData
	 *            The amount of time to wait (in milliseconds) for more data before returning all of the data at hand in a single read 
	 *            response.
	 * @param context
	 * 			  The context of the application.
	 */
	public BluetoothLeStatusConnection(String macAddress, int maxTimeoutForRead, int timeToWaitForMoreData, Context context) {
		// The address is formatted once for the connector and once for the field. Both calls get
		// the same input, so the two values agree.
		this(new BluetoothLeStatusZebraConnectorImpl(BluetoothLeHelper.formatMacAddress(macAddress), context), BluetoothLeHelper.formatMacAddress(macAddress),
			maxTimeoutForRead, timeToWaitForMoreData, context);
	}


	/**
	 * Constructor for BluetoothLeStatusConnection.  Uses default values for <code>maxTimeoutForRead</code> and <code>timeToWaitForMoreData</code>
	 * (presently 5 seconds and 500 milliseconds respectively).
	 * 
	 * @param macAddress
	 * 		The Bluetooth LE MAC address.
	 * @param context
	 * 		The context of the application.
	 */
	public BluetoothLeStatusConnection(String macAddress, Context context) {
		this(macAddress, DEFAULT_MAX_TIMEOUT_FOR_READ, DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA, context);
	}

	/**
	 * Constructor to explicitly create the <code>BluetoothLeStatusConnection</code> instance.
	 * 
	 * @param zebraConnector
	 *            The connector for this object.
	 * @param macAddress
	 *            The Bluetooth LE MAC address.
	 * @param maxTimeoutForRead
	 *            The max amount of time to wait (in milliseconds) for a read to complete after which a time out exception will be thrown.
	 * @param timeToWaitForMoreData
	 *            The amount of time to wait (in milliseconds) for more data before returning all of the data at hand in a single read response.
	 * @param context
	 *            The context of the application.
	 */
	public BluetoothLeStatusConnection(ZebraConnector zebraConnector, String macAddress, int maxTimeoutForRead, int timeToWaitForMoreData, Context context) {
		this.context = context;
		this.zebraConnector = zebraConnector;
		this.macAddress = macAddress;
		this.maxTimeoutForRead = maxTimeoutForRead;
		this.timeToWaitForMoreData = timeToWaitForMoreData;
	}

	/**
	 * Returns the BTLE_STATUS builder prefix.
	 * 
	 * @return The BTLE builder prefix.
	 */
	private static String getConnectionBuilderPrefix() {
		return "BTLE_STATUS";
	}

	/**
	 * Returns the friendly name of the Bluetooth device.
	 * 
	 * @return The friendly name of the Bluetooth device.
	 * @throws ConnectionException if the MAC address is not valid.
	 */
	private String getFriendlyNameFromDevice() throws ConnectionException {
		try {
			// On Android, getRemoteDevice rejects a malformed address with
			// IllegalArgumentException. This turns it into a ConnectionException so callers see
			// one failure type.
			return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress).getName();
		} catch (IllegalArgumentException e) {
			throw new ConnectionException("Error reading from connection: " + e.getMessage());
		}
	}

	/**
	 * @see com.zebra.sdk.comm.ConnectionStatusA#close()
	 * 
	 */
	@Override
	public void close() throws ConnectionException {
		// Closing an open connection always adds a fixed 5000 ms delay. Closing one that is not
		// open returns without waiting.
		if (isConnected) {
			// Wait before closing an open connection.
			Sleeper.sleep(DEFAULT_MAX_TIMEOUT_FOR_READ);
		}
		// The name is cleared before the base close, so it is empty afterwards even if
		// super.close() throws.
		friendlyName = "";
		super.close();
	}

	/**
	 * Returns a reestablisher for this connection.
	 */
	@Override
	public ConnectionReestablisher getConnectionReestablisher(long timeout) {
		return new BluetoothLeStatusConnectionReestablisher(this, timeout);
	}

	/**
	 * Returns the application context.
	 * 
	 * @return The application context.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Returns the friendly name read from the device when the connection was opened.
	 * 
	 * @return The friendly name, or an empty string if not set.
	 */
	public String getFriendlyName() {
		return friendlyName;
	}

	/**
	 * Returns the Bluetooth LE MAC address.
	 * 
	 * @return The MAC address.
	 */
	public String getMACAddress() {
		return macAddress;
	}

	/**
	 * Returns a simple connection name, which is defined as the MAC address and the friendly name for this BluetoothLE connection. For example,
	 * 00:11:22:33:44:55:A679204.
	 * 
	 * @return The simple connection name.
	 */
	@Override
	public String getSimpleConnectionName() {
		// Before open or after close the name is empty. For example, "00:11:22:33:44:55:" ends
		// with a bare colon.
		return getMACAddress() + ":" + getFriendlyName();
	}

	/**
	 * @see com.zebra.sdk.comm.ConnectionStatusA#open()
	 */
	@Override
	public void open() throws ConnectionException {
		// Discovery is cancelled before the base open starts connecting.
		BluetoothLeHelper.cancelBluetoothDiscovery();
		super.open();
		// The name is read only after super.open() succeeds. If open throws, the previous value,
		// normally empty, is kept.
		friendlyName = getFriendlyNameFromDevice();
	}

	/**
	 * Sets the Context of this connection and of its connector.
	 * 
	 * @param context
	 *            The Context to be used.
	 */
	public void setContext(Context context) {
		// The cast assumes the connector is a BluetoothLeStatusZebraConnectorImpl. A different
		// non-null connector given to the explicit constructor fails here with ClassCastException.
		if (zebraConnector != null) {
			((BluetoothLeStatusZebraConnectorImpl)zebraConnector).setContext(context);
		}
		this.context = context;
	}

	/**
	 * Returns the connection type, MAC address and friendly name.
	 */
	@Override
	public String toString() {
		return "BluetoothLe_STATUS:" + this.getMACAddress() + ":" + this.getFriendlyName();
	}
}
