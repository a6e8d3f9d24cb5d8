package com.gprinter.udp;

/**
 * A command for the printer's Wi-Fi module, sent over UDP.
 */
public abstract class CommandUDP {

    /** The bytes to send; null when the command is not valid. */
    public abstract byte[] getCommand();

    /** Reads the module's reply, received at time tm; null when there is none. */
    public abstract Response resolveResponseData(long tm, byte[] data);
}
