/*
 * Part record with tempo, length, bars, colour, position and string links, plus a string-to-string
 * variables map; every field is a nullable reference.
 */
package net.dalvaza.showviewer.dto;

import java.util.Map;

public class PartDTO {
    public String id;
    public String name;
    public Float tempo;
    public Integer length;
    public Map<String,String> variables;
    public String oscLink;
    public ColorDTO color;
    public BarDTO[] bars;
    public String lyricsLink;
    public String chordsLink;
    public Integer leadingBars;
    public Integer endingBars;
    public PositionDTO position;
    public Boolean clickMuted;
}
