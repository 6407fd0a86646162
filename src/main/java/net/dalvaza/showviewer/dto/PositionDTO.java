/*
 * Four nullable integer fields: bar, sub, beat and tick.
 */
package net.dalvaza.showviewer.dto;

public class PositionDTO {
    public Integer bar;
    public Integer sub;
    public Integer beat;
    public Integer tick;
}
