/*
 * Carries three strings, mac, ip and moduleID, as a Serializable Response. The no-argument
 * constructor leaves all three null until the setters are called.
 */
package com.gprinter.udp.wifi;

import com.gprinter.udp.Response;

import java.io.Serializable;

public class SearchWifiDeviceResp extends Response implements Serializable{
    private String ip;
    private String mac;
    private String moduleID;

    /**
     * Arguments come in the order mac, ip, moduleID, which is not the field order, so callers must
     * not pass ip first.
     */
    public SearchWifiDeviceResp(String mac, String ip, String moduleID) {
        this.mac = mac;
        this.ip = ip;
        this.moduleID = moduleID;
    }

    public SearchWifiDeviceResp() {
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getModuleID() {
        return moduleID;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModuleID(String moduleID) {
        this.moduleID = moduleID;
    }

    @Override
    public String toString() {
        return "WiFiDeviceResp{" +
                "mac='" + mac + '\'' +
                ", ip='" + ip + '\'' +
                ", moduleID='" + moduleID + '\'' +
                '}';
    }
}
