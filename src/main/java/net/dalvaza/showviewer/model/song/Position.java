/*
 * Identifies a musical point as bar, beat and subdivision. All three are 1-based, and beat and sub
 * default to 1. Positions order by bar first, then beat, then sub.
 */
package net.dalvaza.showviewer.model.song;

import java.util.Objects;

import net.dalvaza.showviewer.dto.PositionDTO;

public class Position implements Comparable<Position> {
  public static Position START = new Position(1, 1, 1);

  int bar;
  int beat = 1;
  int sub = 1;

  public Position(int bar) {
    this.bar = bar;
  }

  public Position(int bar, int beat) {
    this(bar);
    this.beat = beat;
  }

  public Position(int bar, int beat, int sub) {
    this(bar, beat);
    this.sub = sub;
  }

  /**
   * dto.bar is unboxed, so it must be non-null; a null beat or sub keeps the default of 1.
   */
  public Position(PositionDTO dto) {
    this(dto.bar.intValue());
    if (dto.beat != null) {
      this.beat = dto.beat.intValue();
    }
    if (dto.sub != null) {
      this.sub = dto.sub.intValue();
    }
  }

  public int getBar() {
    return bar;
  }

  public void setBar(int bar) {
    this.bar = bar;
  }

  public int getBeat() {
    return beat;
  }

  public int getSub() {
    return sub;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Position position = (Position) o;
    return Objects.equals(bar, position.bar) && Objects
        .equals(beat, position.beat) && Objects.equals(sub, position.sub);
  }

  @Override
  public int hashCode() {
    return Objects.hash(bar, beat, sub);
  }

  @Override
  public String toString() {
    return "Position{" +
        "bar=" + bar +
        ", beat=" + beat +
        ", sub=" + sub +
        '}';
  }

  @Override
  public int compareTo(Position other) {
    if (bar < other.bar) {
      return -1;
    }
    if (bar > other.bar) {
      return 1;
    }
    if (beat < other.beat) {
      return -1;
    }
    if (beat > other.beat) {
      return 1;
    }

    return Integer.compare(sub, other.sub);
  }
}
