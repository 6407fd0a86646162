/*
 * Chord fields plus a position, all boxed so each may be null.
 */
package net.dalvaza.showviewer.dto;

public class ChordDTO {
    public PositionDTO position;
    public Integer chord;
    public Integer bass;
    public Boolean minor;
    public String ext;
    public Boolean bassB;
    public Boolean b;
}
