package com.gprinter.udp;

/**
 * A reply of the printer's Wi-Fi module to a UDP command.
 */
public abstract class Response {
}
