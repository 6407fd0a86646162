/*
 * Five nullable string fields grouped into one client record.
 */
package net.dalvaza.showviewer.dto;

public class ClientInfoDTO {
    public String version;
    public String name;
    public String model;
    public String osName;
    public String osVersion;
}
