package com.fenrolin.example;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's example: runs the script named by -Dscript against MainActivity and prints every
 * reply, every call and event the app sends back and, at the end, the bytes each stand-in printer
 * received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class ExampleDriver {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("name the script with -Dscript=FILE");
        }
        DartHost host = new DartHost();
        host.echo = true;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("basedir", ".")).resolve(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splitting into at most four words keeps the JSON argument whole, so "call ch m {"a":
            // 1}" yields ch, m and {"a": 1}.
            String[] words = line.split("\\s+", 4);
            switch (words[0]) {
                case "call":
                    // With no fourth word the call carries null; strings such as "bytes:AB" become
                    // byte arrays.
                    Object arguments = words.length > 3 ? DartHost.fromJson(new JSONTokener(words[3]).nextValue()) : null;
                    System.out.println("reply " + words[1] + " " + words[2] + ": "
                            + host.call(words[1], words[2], arguments, 10000));
                    break;
                case "printer":
                    // The fourth word holds transport and bond state, such as "le bonded"; any
                    // transport but "le" counts as classic, and any state but "bonded" counts as
                    // unbonded.
                    String[] printer = words[3].split("\\s+");
                    StandInPrinters.add(words[1], words[2], printer[0].equals("le"), printer[1].equals("bonded"));
                    break;
                case "discover":
                    StandInPrinters.advertise(host.activity);
                    break;
                case "wait":
                    // The condition never holds, so this just runs the main looper for the given
                    // number of milliseconds.
                    DartHost.waitUntil(() -> false, Long.parseLong(words[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown script line: " + line);
            }
        }
        for (StandInPrinters.Printer printer : StandInPrinters.all()) {
            String text = printer.text();
            System.out.println("printer " + printer.device.getAddress() + " received " + text.length() + " bytes:");
            // Output past 2000 characters is cut and marked with "...".
            System.out.println(printable(text.length() > 2000 ? text.substring(0, 2000) + "..." : text));
        }
    }

    /** Printable ASCII and line breaks as they are, any other byte as \\xHH. */
    private static String printable(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            // ESC, code 27, thus prints as \x1B.
            out.append(c == '\n' || c == '\r' || (c >= 32 && c < 127) ? String.valueOf(c) : String.format("\\x%02X", (int) c));
        }
        return out.toString();
    }
}
