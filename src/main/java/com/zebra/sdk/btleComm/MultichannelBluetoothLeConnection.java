package com.zebra.sdk.btleComm;

import android.content.Context;

import com.zebra.sdk.btleComm.internal.BluetoothLeHelper;
import com.zebra.sdk.comm.MultichannelConnection;
import com.zebra.sdk.comm.internal.ConnectionInfo;
import com.zebra.sdk.comm.internal.NotMyConnectionDataException;
import com.zebra.sdk.util.internal.RegexUtil;

import java.util.List;

/**
 * The Class MultichannelBluetoothLeConnection.  This class is used for
 * printers connecting over Bluetooth LE with different methods for sending an 
 * receiving control/status data and document data. 
 * 
 * @see MultichannelConnection
 */
public class MultichannelBluetoothLeConnection extends MultichannelConnection {

	/**
	 * Constructor for MultichannelBluetoothLeConnection.  Uses default values for <code>maxTimeoutForRead</code> and <code>timeToWaitForMoreData</code>
	 * (currently 5 seconds and 500 milliseconds respectively).
	 * 
	 * @param info
	 *            The connection information.
	 * @throws NotMyConnectionDataException if the connection information is not understood.
	 */
	public MultichannelBluetoothLeConnection(ConnectionInfo info) throws NotMyConnectionDataException {
		this(info, null);
	}

	/**
	 * Constructor for MultichannelBluetoothLeConnection.  Uses default values for <code>maxTimeoutForRead</code> and <code>timeToWaitForMoreData</code>
	 * (currently 5 seconds and 500 milliseconds respectively).
	 * 
	 * @param info
	 *            The connection information.
	 * @param context
	 * 			  The context of the application.
	 * @throws NotMyConnectionDataException if the connection information is not understood.
	 */
	public MultichannelBluetoothLeConnection(ConnectionInfo info, Context context) throws NotMyConnectionDataException {
		String myData = info.getMyData();

		// Pattern to use for parsing the connection string.
		String connectionPattern =
			// Group 1.  The optional builder prefix of this connection type.
			"^\\s*(" + getConnectionBuilderPrefix() + ":)?" +

			// Group 2.  The MAC address (Bluetooth LE).
			"([a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2}:[a-fA-F0-9]{2})" +

			// Ignore trailing whitespace.
			"\\s*$";

		// The same three-step parsing as the status connection, but with the BTLE_MULTI prefix. A
		// string written with the BTLE_STATUS prefix is not accepted here.
		List<String> matches = RegexUtil.getMatches(connectionPattern, myData);
		if (matches.size() != 3) {
			// Group 2 is the value of the mBL parameter.
			matches = RegexUtil.getMatches("(.*)mBL=(.*?)&(.*)", myData);
			if (matches.isEmpty()) {
				// This is the last attempt: any text without a colon, optionally prefixed, is
				// taken as the address.
				connectionPattern = "^\\s*("
									// Group 1.  The optional builder prefix of this connection type.
									+ getConnectionBuilderPrefix() + ":)?"
									
									// Group 2.  Any characters except ':'.
									+ "([^:]+)"

									// Ignore trailing whitespace.
									+ "\\s*$";
				matches = RegexUtil.getMatches(connectionPattern, myData);
				if (matches.isEmpty()) {
					// Thrown only after all three patterns fail, so another connection type can
					// try the string.
					throw new NotMyConnectionDataException("BTLE Connection doesn't understand " + myData);
				}
			}
		}
		// The raw channel gets 5000 ms and 500 ms as literals, equal to the status defaults.
		// Changing the status constants does not change the raw channel values.
		this.init(BluetoothLeHelper.formatMacAddress(matches.get(2)), 5000,
				500, BluetoothLeStatusConnection.DEFAULT_MAX_TIMEOUT_FOR_READ,
				BluetoothLeStatusConnection.DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA, context);
	}

	/**
	 * Constructor to explicitly create the MultichannelBluetoothLeConnection instance.
	 * 
	 * @param macAddress
	 *            The Bluetooth LE MAC address.
	 * @param rawMaxTimeoutForRead
	 *            The max amount of time to wait (in milliseconds) for the raw document channel read to complete after which a time out exception
	 *            will be thrown.
	 * @param rawTimeToWaitForMoreData
	 *            The amount of time to wait (in milliseconds) for more raw channel data before returning all of the data at hand in a single read
	 *            response.
	 * @param statusMaxTimeoutForRead
	 *            The max amount of time to wait (in milliseconds) for the status channel read to complete after which a time out exception will
	 *            be thrown.
	 * @param statusTimeToWaitForMoreData
	 *            The amount of time to wait (in milliseconds) for more status channel data before returning all of the data at hand in a single read
	 *            response.
	 * @param context
	 * 			  The context of the application.
	 */
	public MultichannelBluetoothLeConnection(String macAddress, int rawMaxTimeoutForRead, int rawTimeToWaitForMoreData, int statusMaxTimeoutForRead, 
			int statusTimeToWaitForMoreData, Context context) {
		// The address is passed as given. For the ConnectionInfo constructor it is already
		// formatted, and the status channel formats it again itself.
		this.init(macAddress, rawMaxTimeoutForRead, rawTimeToWaitForMoreData, statusMaxTimeoutForRead, statusTimeToWaitForMoreData, context);
	}

	/**
	 * Constructor to explicitly create the MultichannelBluetoothLeConnection instance.  The raw and status channels use the same timeout values.
	 * 
	 * @param macAddress
	 *            The Bluetooth LE MAC address.
	 * @param rawMaxTimeoutForRead
	 *            The max amount of time to wait (in milliseconds) for a read to complete after which a time out exception will be thrown.
	 * @param rawTimeToWaitForMoreData
	 *            The amount of time to wait (in milliseconds) for more data before returning all of the data at hand in a single read response.
	 * @param context
	 * 			  The context of the application.
	 */
	public MultichannelBluetoothLeConnection(String macAddress, int rawMaxTimeoutForRead, int rawTimeToWaitForMoreData, Context context) {
		// The raw values are reused for the status channel, so both channels time out alike.
		this(macAddress, rawMaxTimeoutForRead, rawTimeToWaitForMoreData, rawMaxTimeoutForRead, rawTimeToWaitForMoreData, context);
	}

	/**
	 * Constructor for MultichannelBluetoothLeConnection.  Uses default values for <code>maxTimeoutForRead</code> and <code>timeToWaitForMoreData</code>
	 * (currently 5 seconds and 500 milliseconds respectively).  The raw and status channels use the same timeout values.
	 * 
	 * @param macAddress
	 *            The Bluetooth LE MAC address.
	 * @param context
	 * 			  The context of the application.
	 */
	public MultichannelBluetoothLeConnection(String macAddress, Context context) {
		this(macAddress, 5000, 500, context);
	}

	/**
	 * Initialize an instance of this class.
	 * 
	 * @param macAddress
	 *            The Bluetooth LE MAC address.
	 * @param rawMaxTimeoutForRead
	 *            The max amount of time to wait (in milliseconds) for the raw document channel read to complete after which a time out exception
	 *            will be thrown.
	 * @param rawTimeToWaitForMoreData
	 *            The amount of time to wait (in milliseconds) for more raw channel data before returning all of the data at hand in a single read
	 *            response.
	 * @param statusMaxTimeoutForRead
	 *            The max amount of time to wait (in milliseconds) for the status channel read to complete after which a time out exception will
	 *            be thrown.
	 * @param statusTimeToWaitForMoreData
	 *            The amount of time to wait (in milliseconds) for more status channel data before returning all of the data at hand in a single read
	 *            response.
	 * @param context
	 * 			  The context of the application.
	 */
	private void init(String macAddress, int rawMaxTimeoutForRead, int rawTimeToWaitForMoreData, int statusMaxTimeoutForRead,
			int statusTimeToWaitForMoreData, Context context) {
		// All constructors go through init, so raw is always a BluetoothLeConnection and settings
		// a BluetoothLeStatusConnection. The casts below rely on this.
		raw = new BluetoothLeConnection(macAddress, rawMaxTimeoutForRead, rawTimeToWaitForMoreData, context);
		// Both channels are built for the same address and context but as separate objects, so
		// each keeps its own timeouts.
		settings = new BluetoothLeStatusConnection(macAddress, statusMaxTimeoutForRead, statusTimeToWaitForMoreData, context);
	}

	/**
	 * @return The connection builder prefix for this connection type.
	 */
	public String getConnectionBuilderPrefix() {
		return "BTLE_MULTI";
	}

	/**
	 * Returns a simple connection name, which is defined as the MAC address and the friendly name for this Bluetooth LE connection. For example,
	 * 00:11:22:33:44:55:A679204.
	 * 
	 * @return The simple connection name of the raw channel.
	 */
	@Override
	public String getSimpleConnectionName() {
		// Only the raw channel's name is reported, not the status channel's.
		return ((BluetoothLeConnection) this.raw).getSimpleConnectionName();
	}

	/**
	 * Returns the connection type, MAC address and friendly name of the raw channel.
	 */
	@Override
	public String toString() {
		// The address and friendly name both come from the raw channel, for example
		// "BluetoothLe_MULTI:00:11:22:33:44:55:" plus the name.
		return "BluetoothLe_MULTI:" + ((BluetoothLeConnection) this.raw).getMACAddress() + ":" + ((BluetoothLeConnection) this.raw).getFriendlyName();
	}

}
