/*
 * Text with a position, and a colour kept as a string rather than a ColorDTO.
 */
package net.dalvaza.showviewer.dto;

public class LyricsFragmentDTO {
    public PositionDTO position;
    public String  color;
    public String text;
}
