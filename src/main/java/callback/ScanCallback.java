package callback;

/**
 * Hears how a scan ended: with a text, or without one.
 */
public interface ScanCallback {
    void reportError();

    void reportSuccess(String data);
}
