package com.gprinter.command;

import java.util.Vector;

/**
 * An ESC/POS command buffer: commands are appended byte by byte and sent as one block.
 */
public class EscCommand {
    protected Vector<Byte> Command;

    public EscCommand() {
        Command = new Vector<>();
    }

    protected void addArrayToCommand(byte[] array) {
        for (byte b : array) {
            Command.add(b);
        }
    }

    /** The live buffer, not a copy. */
    public Vector<Byte> getCommand() {
        return Command;
    }
}
