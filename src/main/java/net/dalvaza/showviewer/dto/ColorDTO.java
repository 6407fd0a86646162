/*
 * Red, green and blue as nullable boxed floats, with no range enforced.
 */
package net.dalvaza.showviewer.dto;

public class ColorDTO {
    public Float red;
    public Float green;
    public Float blue;
}
