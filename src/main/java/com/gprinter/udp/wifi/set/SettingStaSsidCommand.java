/*
 * Builds an AT+WSSSID line from the ssid given at construction and turns the device's reply into a
 * ResultResp. A null or empty ssid leaves the command invalid, so getCommand returns null.
 */
package com.gprinter.udp.wifi.set;

import android.text.TextUtils;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaSsidCommand extends CommandUDP {


    private String ssid;
    /**
     * This flag is set once in the constructor. When it is false, ssid is never assigned and stays
     * null.
     */
    private boolean valid = false;



    public SettingStaSsidCommand(String ssid) {
       if(TextUtils.isEmpty(ssid)){
           valid = false;
       }else {
           valid =true;
           this.ssid = ssid;
       }
    }

    /**
     * An ssid S gives AT+WSSSID=S followed by a carriage return, with S inserted as given. An
     * empty string gives an empty string.
     */
    public String getAT_WSSSID(String ssid) {
        String AT_WSSSID = "";
        if (!ssid.equals("")) {
            AT_WSSSID += "AT+WSSSID=" + ssid;
            AT_WSSSID = AT_WSSSID + "\r";
        }
        return AT_WSSSID;
    }



    @Override
    public byte[] getCommand() {
        // Returns null rather than an empty array when the ssid was null or empty, so callers must
        // check the result.
        if(valid){
            String command = getAT_WSSSID(ssid);
            return command.getBytes();
        }else {
            return null;
        }

    }

    @Override
    public Response resolveResponseData(long tm, byte[] data) {
        // A reply containing +ok gives true, anything else gives false, and null data gives null.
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
