/*
 * Builds the AT+WAKEY line for the password given at construction and turns the device's reply
 * into a ResultResp.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingApPwdCommand extends CommandUDP {



    private String pwd;


    public SettingApPwdCommand(String pwd) {
        this.pwd = pwd;
    }

    /**
     * An empty key selects OPEN,NONE with no password. Any other key k gives
     * AT+WAKEY=WPA2PSK,AES,k ending in a carriage return, with the key inserted exactly as given.
     */
    public String getAT_WAKEY(String key) {
        String AT_WAKEY = new String();
        if (key.equals("")) {
            AT_WAKEY = "AT+WAKEY=OPEN,NONE\r";
            return AT_WAKEY;
        } else {
            AT_WAKEY = "AT+WAKEY=WPA2PSK,AES," + key;
            AT_WAKEY = AT_WAKEY + "\r";
            return AT_WAKEY;
        }
    }

    @Override
    public byte[] getCommand() {
        String command = getAT_WAKEY(pwd);
        return command.getBytes();
    }

    @Override
    public Response resolveResponseData(long tm, byte[] data) {
        // A reply containing +ok anywhere sets true; other replies, empty ones included, set
        // false; null data returns null.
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
