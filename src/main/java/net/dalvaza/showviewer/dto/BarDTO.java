/*
 * Plain public fields for one bar's metre and tempo, each a nullable boxed type.
 */
package net.dalvaza.showviewer.dto;

public class BarDTO {
    public Integer count;
    public Integer beatsPerBar;
    public Integer division;
    public Boolean isTriplet;
    public Float tempo;
}
