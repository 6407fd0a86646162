/*
 * Keeps a named list of chords for one song, plus the extra transposition the song applies when it
 * fills this sheet from the default sheet. Chords are appended and then sorted by position.
 */
package net.dalvaza.showviewer.model.song;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ChordSheet {
  private final String name;
  private final List<Chord> chords = new ArrayList<>();
  private int defaultTransposed = 0;
  private final Song song;

  public ChordSheet(Song song, String name) {
    this.song = song;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the live list, so callers see chords added later.
   */
  public Collection<Chord> getChords() {
    return chords;
  }

  public int getDefaultTransposed() {
    return defaultTransposed;
  }

  public void setDefaultTransposed(int defaultTransposed) {
    this.defaultTransposed = defaultTransposed;
  }

  /**
   * Equality and hash use only the name, compared case-sensitively, so the chord contents play no
   * part.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ChordSheet that = (ChordSheet) o;
    return Objects.equals(name, that.name);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name);
  }

  @Override
  public String toString() {
    return "ChordSheet{" +
        "name='" + name + '\'' +
        '}';
  }

  public void addChord(Chord chord) {
    chords.add(chord);
  }

  /**
   * Returns a new list of chords whose bar lies in start..end inclusive and at most max bars after
   * start, e.g. 9, 16, 3 keeps bars 9 to 12.
   */
  public Collection<Chord> findChords(int start, int end, int max) {
    List<Chord> list = new ArrayList<Chord>();
    for (Chord c : chords) {
      if (c.getPosition().getBar() >= start && c.getPosition().getBar() <= end && c.getPosition().getBar() <= start + max) {
        list.add(c);
      }
    }
    return list;
  }

  public void add(Chord chord) {
    chords.add(chord);
  }

  public void sort() {
    Collections.sort(chords);
  }
}
