/*
 * Builds an AT+WAP line from the ssid given at construction and turns the device's reply into a
 * ResultResp. A null or empty ssid marks the command invalid, and getCommand then returns null
 * instead of bytes.
 */
package com.gprinter.udp.wifi.set;

import android.text.TextUtils;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingApSsidCommand extends CommandUDP {


    private String ssid;
    /**
     * This flag is set only in the constructor. When it is false, ssid stays null.
     */
    private boolean valid = false;


    public SettingApSsidCommand(String ssid) {
        if(TextUtils.isEmpty(ssid)){
            valid = false;
        }else {
            valid = true;
            this.ssid = ssid;
        }
    }

    /**
     * An ssid S yields AT+WAP=11BGN,S,CH1 followed by a carriage return; the 11BGN and CH1 parts
     * are fixed here. Called directly with an empty string, it returns an empty string.
     */
    public String getAT_WAP(String ssid) {
        String AT_WAP = "";
        if (!ssid.equals("")) {
            AT_WAP += "AT+WAP=11BGN," + ssid;
            AT_WAP = AT_WAP + ",";
            AT_WAP = AT_WAP + "CH1";
            AT_WAP = AT_WAP + "\r";
        }
        return AT_WAP;
    }

    @Override
    public byte[] getCommand() {
        // Callers must handle the null that this returns for an invalid ssid.
        if(valid){
            String command = getAT_WAP(ssid);
            return command.getBytes();
        }else {
            return null;
        }

    }

    @Override
    public Response resolveResponseData(long tm, byte[] data) {
        // A reply containing +ok gives true, any other reply gives false, and null data gives
        // null.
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
