/*
 * Plain holder for five text values describing a device's system state and versions, each
 * reachable both as a public field and through a getter and setter pair.
 */
package com.galbedex.rcsdk.internal.product.ar8030;

public class AR8030SysInfo {
    public String uptime;                  // 运行时长
    public String compile_time;            // 软件编译时间
    public String soft_ver;                // 软件版本
    public String hardware_ver;            // 硬件版本
    public String firmware_ver;            // 固件版本

    /**
     * Fields start as empty strings, so a freshly built instance hands back "" rather than null
     * from each getter.
     */
    public AR8030SysInfo() {
        uptime = "";
        compile_time = "";
        soft_ver = "";
        hardware_ver = "";
        firmware_ver = "";
    }

    public String getCompile_time() {
        return compile_time;
    }

    public String getFirmware_ver() {
        return firmware_ver;
    }

    public String getHardware_ver() {
        return hardware_ver;
    }

    public String getSoft_ver() {
        return soft_ver;
    }

    public String getUptime() {
        return uptime;
    }

    /**
     * Setters store the given reference as is, with no null or format check, so null can be stored
     * here.
     */
    public void setCompile_time(String compile_time) {
        this.compile_time = compile_time;
    }

    public void setFirmware_ver(String firmware_ver) {
        this.firmware_ver = firmware_ver;
    }

    public void setHardware_ver(String hardware_ver) {
        this.hardware_ver = hardware_ver;
    }

    public void setSoft_ver(String soft_ver) {
        this.soft_ver = soft_ver;
    }

    public void setUptime(String uptime) {
        this.uptime = uptime;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, e.g. uptime "5s" prints as uptime='5s', so an
        // empty value still shows up as ''.
        return "AR8030SysInfo{" +
                "uptime='" + uptime + '\'' +
                ", compile_time='" + compile_time + '\'' +
                ", soft_ver='" + soft_ver + '\'' +
                ", hardware_ver='" + hardware_ver + '\'' +
                ", firmware_ver='" + firmware_ver + '\'' +
                '}';
    }
}
