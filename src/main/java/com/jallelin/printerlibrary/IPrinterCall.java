package com.jallelin.printerlibrary;

/**
 * One ticket, one control: the caller builds the ticket in onInput and hears the printer's answer.
 */
public interface IPrinterCall {

    /** Sends the ticket's commands (they are gathered, not printed yet); returns the ticket's number. */
    int onInput();

    /** 0: printed (handle: the ticket's handle); -1: nothing to print; -2: no answer; -3: out of paper; -4: another answer. */
    void onPrintStatus(int status, int handle, String message);
}
