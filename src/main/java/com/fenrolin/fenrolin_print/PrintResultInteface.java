package com.fenrolin.fenrolin_print;

/**
 * Reports whether a print job went through.
 */
public interface PrintResultInteface {
    void result(boolean isSuccess);
}
