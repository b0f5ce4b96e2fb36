/*
 * Holds a snapshot of device facts as display strings plus a rooted flag, filled by
 * UtilityBridge.getDevice for native callers.
 */
package com.calbezo.bridge;

public class Device {

    public String model;
    public String systemVersion;
    public String name;
    public String timezone;
    public String time;
    public String memoryTotal;
    public String memoryFree;
    public String diskTotal;
    public String diskFree;
    public String cpu;
    public String osVersion;
    public boolean jailbroken;
    public String utcOffset;

}
