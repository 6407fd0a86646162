/*
 * A name, an array of ChordDTO and one nullable integer field.
 */
package net.dalvaza.showviewer.dto;

public class ChordSheetDTO {
    public String name;
    public ChordDTO[] chords;
    public Integer defaultTansposed;
}
