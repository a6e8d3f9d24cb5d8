/*
 * Starts or stops the scan engine through the plugin's shared ScanModeConfig, as a Runnable. Mode
 * 0 starts scanning and any other mode stops it. The config is created on first use and stored on
 * the plugin. Any exception from creating it or from the call is caught and logged, so run never
 * throws.
 */
package pda.scan;

import android.util.Log;

import config.ScanModeConfig;

public final class InfraredScanStarter implements Runnable {
    public final int mode;
    public final ScanPlugin plugin;

    public InfraredScanStarter(ScanPlugin plugin, int mode) {
        this.mode = mode;
        this.plugin = plugin;
    }

    @Override
    public final void run() {

        switch (this.mode) {
            case 0: {

                try {


                    ScanPlugin pda = this.plugin;
                    // Either branch may run first, so each one creates the config if it is
                    // missing; storing it on the plugin lets later runs reuse the same instance.
                    if (pda.scanModeConfig == null) {
                        pda.scanModeConfig = new ScanModeConfig(11);
                    }
                    ScanModeConfig config = pda.scanModeConfig;
                    config.startScan();

                } catch (Exception ignored) {
                    Log.e("PdaScanPlugin", "该设备不支持红外扫描");
                }
                return;

            }
            // Every mode other than 0 lands here, not only 1, and stops scanning.
            default: {

                try {

                    ScanPlugin pda = this.plugin;
                    if (pda.scanModeConfig == null) {
                        pda.scanModeConfig = new ScanModeConfig(11);
                    }
                    ScanModeConfig config = pda.scanModeConfig;
                    config.stopScan();

                } catch (Exception ignored) {
                    Log.e("PdaScanPlugin", "该设备不支持红外扫描");
                }

            }
        }
    }
}
