/*
 * Builds an AT+LANN line from the ip and mask given at construction, sends it as bytes, and turns
 * the device's reply into a pass-or-fail ResultResp.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingApLannCommand extends CommandUDP {


    private String ip;

    private String mask;


    public SettingApLannCommand(String ip, String mask) {
        this.ip = ip;
        this.mask = mask;
    }

    /**
     * With ip X and mask M the result is AT+LANN=X,M followed by a carriage return. An empty ip
     * gives an empty string, which getCommand sends as a zero-length array; mask is not checked.
     */
    public String getAT_LANN(String ip, String mask) {
        String AT_LANN = "";
        if (!ip.equals("")) {
            AT_LANN += ("AT+LANN=" + ip);
            AT_LANN = AT_LANN + ",";
            AT_LANN = AT_LANN + mask;
            AT_LANN = AT_LANN + "\r";
        }
        return AT_LANN;
    }

    @Override
    public byte[] getCommand() {
        String command = getAT_LANN(ip, mask);
        return command.getBytes();
    }

    @Override
    public Response resolveResponseData(long tm, byte[] data) {
        // The reply is decoded with the platform default charset. +ok anywhere in it means
        // success, any other text means failure, and null data returns null.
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
