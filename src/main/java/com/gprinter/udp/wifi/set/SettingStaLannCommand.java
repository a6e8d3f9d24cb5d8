/*
 * Builds the AT+WANN line that selects DHCP or static addressing, using fields set by one of two
 * constructors, and turns the device's reply into a ResultResp.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaLannCommand extends CommandUDP {


    private boolean dhcp;

    private String ip;

    private String mask;

    private String gateWay;


    /**
     * Leaves ip, mask and gateWay null; getAT_WANN reads them only when dhcp is false.
     */
    public SettingStaLannCommand(boolean dhcp) {
        this.dhcp = dhcp;
    }

    /**
     * When dhcp is true, the result is AT+WANN=DHCP with a carriage return, and the other
     * arguments are ignored. When dhcp is false, ip I, mask M and gateway G give
     * AT+WANN=static,I,M,G ending in a carriage return, and null arguments are joined in as the
     * text null.
     */
    public String getAT_WANN(boolean dhcp, String ip, String mask, String gateway) {
        String AT_WANN = new String();
        if (dhcp) {
            AT_WANN = "AT+WANN=DHCP\r";
            return  AT_WANN;
        } else {
            AT_WANN += "AT+WANN=static,";
            AT_WANN = AT_WANN + ip;
            AT_WANN = AT_WANN + ",";
            AT_WANN = AT_WANN + mask;
            AT_WANN = AT_WANN + ",";
            AT_WANN = AT_WANN + gateway;
            AT_WANN = AT_WANN + "\r";
            return  AT_WANN;
        }
    }



    /**
     * The argument order ip, mask, gateway matches the order in which they are written into the
     * static command.
     */
    public SettingStaLannCommand(boolean dhcp, String ip, String mask, String gateWay) {
        this.dhcp = dhcp;
        this.ip = ip;
        this.mask = mask;
        this.gateWay = gateWay;
    }


    @Override
    public byte[] getCommand() {
        String command = getAT_WANN(dhcp, ip, mask, gateWay);
        return command.getBytes();
    }

    @Override
    public Response resolveResponseData(long tm, byte[] data) {
        // Any reply containing +ok is success, other text is failure, and null data returns null.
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
