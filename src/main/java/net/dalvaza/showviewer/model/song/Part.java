/*
 * Builds one section of a song, either from its DTO or as an eight-bar placeholder. It records
 * start bar, length, tempo, link ids and color, and expands its list of bars. Song joins each
 * part's bars into one list and matches lyricsLink and chordsLink against other parts' ids to copy
 * content across.
 */
package net.dalvaza.showviewer.model.song;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.dalvaza.showviewer.dto.BarDTO;
import net.dalvaza.showviewer.dto.PartDTO;

public final class Part implements Comparable<Part> {

  static Part dummy(Song song) {
    return new Part(song);
  }

  private final Song song;
  private final List<Bar> bars = new ArrayList<>();
  private String name;
  private String id;
  private float tempo;
  private int start = 1;
  private int length = 8;
  private String lyricsLink;
  private String chordsLink;
  private int leadingBars = 0;
  private int endingBars = 0;
  private int color;

  /**
   * Reads tempo, meter and triplet flag from song, so the song must set them before creating this
   * part.
   */
  private Part(Song song) {
    this.song = song;
    this.name = "New part";
    this.id = "";
    this.tempo = song.getTempo();
    this.start = 1;
    this.length = 8;
    this.leadingBars = 0;
    this.endingBars = 0;
    makeBars(null);
  }

  public Part(Song song, PartDTO dto) {
    this.song = song;
    this.start = dto.position.bar;
    this.length = dto.length;
    this.id = dto.id;
    this.name = dto.name;
    this.tempo = dto.tempo == null ? song.getTempo() : dto.tempo.floatValue();
    this.chordsLink = dto.chordsLink;
    this.lyricsLink = dto.lyricsLink;
    if (dto.leadingBars != null) {
      this.leadingBars = dto.leadingBars.intValue();
    }
    if (dto.endingBars != null) {
      this.endingBars = dto.endingBars.intValue();
    }
    // Tempo and length must be set before this call, because the bar count comes from length and
    // bars without their own tempo take the part's.
    makeBars(dto.bars);
    if (dto.color != null) {
      // Channels are given as floats at full alpha; parts with no color fall back to gray.
      this.color = Color.argb(1.0F, dto.color.red.floatValue(), dto.color.green.floatValue(), dto.color.blue.floatValue());
    } else {
      this.color = Color.GRAY;
    }
  }

  /**
   * Repeats the bar pattern until exactly length bars exist, adding each entry count times
   * (default 1) and stopping mid-pattern if needed, e.g. length 8 with [A×3, B] gives AAABAAAB.
   * Without a pattern, every bar uses the song's meter and the part's tempo.
   */
  private void makeBars(BarDTO[] dBars) {
    if (dBars != null && dBars.length != 0) {
      for (int num = 0; num < length; ) {
        for (BarDTO barDef : dBars) {
          int barCount = barDef.count == null ? 1 : barDef.count.intValue();
          for (int i = 0; i < barCount; ++i) {
            bars.add(new Bar(
                barDef.beatsPerBar,
                barDef.division,
                barDef.tempo == null ? tempo : barDef.tempo.floatValue(),
                barDef.isTriplet != null && barDef.isTriplet.booleanValue()));
            if (++num >= length) {
              break;
            }
          }
          if (num >= length) {
            break;
          }
        }
      }
    } else {
      for (int i = 0; i < length; ++i) {
        bars.add(new Bar(
            song.getBeatsPerBar(),
            song.getDivision(),
            tempo,
            song.isTriplet()));
      }
    }
  }

  public String getName() {
    return name;
  }

  public String getId() {
    return id;
  }

  public String getLyricsLink() {
    return lyricsLink;
  }

  public int getStart() {
    return start;
  }

  /**
   * Last bar, inclusive, e.g. start 9 with length 8 ends at 16.
   */
  public int getEnd() {
    return start + length - 1;
  }

  public int getLeadingBars() {
    return leadingBars;
  }

  public int getEndingBars() {
    return endingBars;
  }

  public String getChordsLink() {
    return chordsLink;
  }

  public int getColor() {
    return color;
  }

  @Override
  public String toString() {
    return "Part{" +
        "name='" + name + '\'' +
        ", start=" + start +
        ", length=" + length +
        '}';
  }

  @Override
  public int compareTo(Part other) {
    return Integer.compare(start, other.start);
  }

  public boolean isLyricsLink() {
    return lyricsLink != null;
  }

  public Collection<Bar> getBars() {
    return bars;
  }
}
