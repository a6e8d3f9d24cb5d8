/*
 * Builds the AT+WSDNS line from the dns string given at construction and turns the device's reply
 * into a ResultResp.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaDnsCommand extends CommandUDP {



    private String dns;



    public SettingStaDnsCommand(String dns) {
        this.dns = dns;
    }

    /**
     * A dns value D gives AT+WSDNS=D followed by a carriage return. An empty dns gives an empty
     * string, so getCommand returns a zero-length command.
     */
    public String getAT_DNS(String dns) {
        String AT_DNS = "";
        if (!dns.equals("")) {
            AT_DNS += "AT+WSDNS=" + dns;
            AT_DNS = AT_DNS + "\r";
        }
        return AT_DNS;
    }

    @Override
    public byte[] getCommand() {
        String command = getAT_DNS(dns);
        return command.getBytes();
    }

    @Override
    public Response resolveResponseData(long tm, byte[] data) {
        // The result is true when the reply, decoded with the default charset, contains +ok, and
        // false otherwise; it is null when data is null.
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
