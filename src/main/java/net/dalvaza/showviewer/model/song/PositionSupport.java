package net.dalvaza.showviewer.model.song;

public abstract class PositionSupport implements Comparable<PositionSupport> {
  protected final Song song;
  protected Position position;
  private float posBar = 0;

  /**
   * posBar is computed once, so the song's bars must be filled before positioned items are
   * created. Later position changes don't update it.
   */
  public PositionSupport(Song song, Position position) {
    this.song = song;
    this.position = position;
    this.posBar = positionBar(song, position);
  }

  public Position getPosition() {
    return position;
  }

  /**
   * Every earlier bar counts as 1 whatever its length, plus (beat-1) over the bar's beats, e.g.
   * bar 3 beat 3 in 4/4 gives 2.5 and in 3/4 gives 2.667. A bar past the end gives the bar count.
   */
  public static float positionBar(Song song, Position position) {
    float x = 0.0F;
    int b = 0;
    for (Bar bar : song.bars) {
      ++b;
      if (b == position.bar) {
        x += (float) (position.beat - 1) / bar.getBeats();
        break;
      } else {
        ++x;
      }
    }
    return x;
  }

  @Override
  public int compareTo(PositionSupport other) {
    return position.compareTo(other.position);
  }

  public float getPositionBar() {
    return posBar;
  }
}
