/*
 * Builds the AT+WSKEY line for the key given at construction and turns the device's reply into a
 * ResultResp.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaPwdCommand extends CommandUDP {


    private String pwd;


    public SettingStaPwdCommand(String key) {
        this.pwd = key;
    }

    /**
     * An empty key gives AT+WSKEY=OPEN,NONE, and a key k gives AT+WSKEY=WPA2PSK,AES,k; both end
     * with a carriage return. A null key throws NullPointerException from equals.
     */
    public String getAT_WSAKEY(String key) {
        String AT_WSAKEY = new String();
        if (key.equals("")) {
            AT_WSAKEY = "AT+WSKEY=OPEN,NONE\r";
            return AT_WSAKEY;
        } else {
            AT_WSAKEY = "AT+WSKEY=WPA2PSK,AES," + key;
            AT_WSAKEY = AT_WSAKEY + "\r";
            return AT_WSAKEY;
        }
    }

    @Override
    public byte[] getCommand() {
        String command = getAT_WSAKEY(pwd);
        return command.getBytes();
    }

    @Override
    public Response resolveResponseData(long tm, byte[] data) {
        // The result is true when the decoded reply contains +ok anywhere and false for any other
        // reply; it is null when data is null.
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
