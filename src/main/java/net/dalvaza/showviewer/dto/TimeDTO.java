/*
 * Three nullable doubles: t0, t1 and currentDelta.
 */
package net.dalvaza.showviewer.dto;

public class TimeDTO {
    public Double t0;
    public Double t1;
    public Double currentDelta;
}
