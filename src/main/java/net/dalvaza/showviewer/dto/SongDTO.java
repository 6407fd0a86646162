/*
 * Whole song record: metadata, tempo and metre, arrays of lyrics, chord sheets, parts and
 * comments, and an end position; every field is a nullable reference.
 */
package net.dalvaza.showviewer.dto;

public class SongDTO {
    public String id;
    public String name;
    public String artist;
    public Float tempo;
    public Integer beatsPerBar;
    public Integer division;
    public Boolean isTriplet;
    public Integer key;
    public Integer transposition;
    public LyricsFragmentDTO[] lyrics;
    public ChordSheetDTO[] chords;
    public PartDTO[] parts;
    public CommentDTO[] comments;
    public PositionDTO end;
    public Integer countInBars;
    public String sheet;
}
