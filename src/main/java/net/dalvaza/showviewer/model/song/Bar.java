/*
 * Holds one bar's meter, tempo and triplet flag and derives timing from them; beats count in the
 * bar's own division and convert to quarter notes by the factor 4/division.
 */
package net.dalvaza.showviewer.model.song;

public class Bar {

  private final int division;
  private final int beats;
  private final float tempo;
  private final boolean isTriplet;

  public Bar(int beats, int division, float tempo, boolean isTriplet) {
    this.division = division;
    this.beats = beats;
    this.tempo = tempo;
    this.isTriplet = isTriplet;
  }

  public int getDivision() {
    return division;
  }

  public int getBeats() {
    return beats;
  }

  public float getTempo() {
    return tempo;
  }

  public boolean isTriplet() {
    return isTriplet;
  }

  @Override
  public String toString() {
    return "Bar{" +
        beats +
        "/" + division +
        ", tempo=" + tempo +
        ", isTriplet=" + isTriplet +
        '}';
  }

  /**
   * Whole subdivisions per beat: 4 per quarter, or 3 for triplets, scaled by 4/division, e.g.
   * division 8 gives 2 and triplet 4/4 gives 3.
   */
  public int getSubs() {
    return (isTriplet ? 3 : 4) * 4 / division;
  }

  public float getBeatRatio() {
    return 4.0F / division;
  }

  public float getBeatsRel() {
    return beats * getBeatRatio();
  }

  /**
   * Seconds per beat with tempo read as quarter notes per minute, e.g. tempo 120 in 6/8 gives 0.5
   * × 0.5 = 0.25 s, so the bar lasts 1.5 s.
   */
  public float getBeatTime() {
    return 60.0F / tempo * getBeatRatio();
  }

  public float getBarTime() {
    return getBeatTime() * beats;
  }

  public float subsPerBeat() {
    switch (division) {
      case 16: return 1.0F;
      case 8: return 2.0F;
      case 1: return 16.0F;
      case 2: return 8.0F;
    }
    return 4.0F;
  }
}
