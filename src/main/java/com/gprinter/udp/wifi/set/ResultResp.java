package com.gprinter.udp.wifi.set;

import com.gprinter.udp.Response;

/**
 * Whether the Wi-Fi module accepted a setting.
 */
public class ResultResp extends Response {
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
