package com.fenrolin.example;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.Closeable;

/**
 * Stand-in for the PDA's built-in serial printer: a pseudo-terminal in raw mode. The app opens
 * path() as its serial device; the far end records what arrives and answers the requests it was
 * given replies for.
 */
public final class SerialPrinter implements Closeable {
    private static final int O_RDWR = 2;
    private static final int O_NOCTTY = 0400;
    private static final int O_NONBLOCK = 04000;
    private static final short POLLIN = 1;

    interface LibC extends Library {
        LibC INSTANCE = Native.load("c", LibC.class);

        int posix_openpt(int flags);

        int grantpt(int fd);

        int unlockpt(int fd);

        String ptsname(int fd);

        int open(String path, int flags);

        int tcgetattr(int fd, Pointer termios);

        void cfmakeraw(Pointer termios);

        int tcsetattr(int fd, int when, Pointer termios);

        long read(int fd, byte[] buffer, long count);

        long write(int fd, byte[] buffer, long count);

        int poll(Pointer fds, long count, int timeout);

        int close(int fd);
    }

    public final StandInPrinters.Printer printer = new StandInPrinters.Printer(null, false);
    private final int master;
    private final int slave;
    private final String path;
    private boolean closed;

    public SerialPrinter() {
        LibC libc = LibC.INSTANCE;
        // Non-blocking, so that a read of the master takes all that the app has written and no more.
        master = libc.posix_openpt(O_RDWR | O_NOCTTY | O_NONBLOCK);
        if (master < 0 || libc.grantpt(master) != 0 || libc.unlockpt(master) != 0) {
            throw new IllegalStateException("no pseudo-terminal");
        }
        path = libc.ptsname(master);
        // Held open so that the line stays up while the app closes and opens its end.
        slave = libc.open(path, O_RDWR | O_NOCTTY);
        Memory termios = new Memory(256);
        libc.tcgetattr(slave, termios);
        libc.cfmakeraw(termios);
        libc.tcsetattr(slave, 0, termios);
        printer.lines.add(this::drain);
        Thread line = new Thread(() -> {
            Memory wanted = new Memory(8);
            wanted.setInt(0, master);
            wanted.setShort(4, POLLIN);
            while (libc.poll(wanted, 1, -1) >= 0) {
                synchronized (printer) {
                    if (closed) {
                        return;
                    }
                    drain();
                }
            }
        }, "serial printer " + path);
        line.setDaemon(true);
        line.start();
    }

    /** Takes in what has arrived, answering each request that has a reply. */
    private void drain() {
        byte[] chunk = new byte[4096];
        long length;
        while ((length = LibC.INSTANCE.read(master, chunk, chunk.length)) > 0) {
            byte[] reply = printer.take(chunk, (int) length);
            if (reply != null) {
                LibC.INSTANCE.write(master, reply, reply.length);
            }
        }
    }

    /** The serial device the app opens. */
    public String path() {
        return path;
    }

    @Override
    public void close() {
        synchronized (printer) {
            closed = true;
            printer.lines.clear();
            LibC.INSTANCE.close(slave);
            LibC.INSTANCE.close(master);
        }
    }
}
