package com.gprinter.zb;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Inverts every bit it passes on: the dithered rows mark light dots, the printer wants dark ones.
 */
class NaughtyBitOutputStream extends FilterOutputStream {

    NaughtyBitOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(~b & 0xff);
    }
}
