/*
 * Builds an AT+WMODE line from the mode string given at construction and turns the device's reply
 * into a ResultResp. A null or empty mode makes the command invalid, so getCommand returns null.
 */
package com.gprinter.udp.wifi.set;

import android.text.TextUtils;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingWifiModeCommand extends CommandUDP {


    private String  mode ;
    /**
     * Set only by the constructor; when it is false, mode stays null.
     */
    private boolean valid = false;

    public SettingWifiModeCommand(String  mode) {
        if(TextUtils.isEmpty(mode)){
            valid = false;
        }else {
            valid =true;
            this.mode = mode;
        }
    }

    /**
     * A mode M gives AT+WMODE=M followed by a carriage return, and M is passed through without
     * checking. An empty string returns an empty string.
     */
    public String getAT_WMODE(String mode) {
        String AT_WMODE = "";
        if (!mode.equals("")) {
            AT_WMODE += "AT+WMODE=" + mode;
            AT_WMODE = AT_WMODE + "\r";
        }
        return AT_WMODE;
    }


    @Override
    public byte[] getCommand() {
        // Callers receive null here for a null or empty mode and must not send it.
        if(valid){
            String command = getAT_WMODE(mode);
            return command.getBytes();
        }else {
            return null;
        }

    }

    @Override
    public Response resolveResponseData(long tm, byte[] data) {
        // The reply is decoded with the default charset. Containing +ok means true, otherwise
        // false, and null data returns null.
        if (data != null) {
            try {
                String s = new String(data);
                ResultResp resp = new ResultResp();
                if(s.contains("+ok")){
                    resp.setResult(true);
                }else {
                    resp.setResult(false);
                }
                return resp;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
