/*
 * Places a piece of lyric text at a song position with an optional color, where 0 means no color.
 */
package net.dalvaza.showviewer.model.song;

public class LyricsFragment extends PositionSupport {
  private final String text;
  private int color = 0;

  /**
   * Copy for the given song moved by offset bars, keeping beat, sub, text and color; Song.update
   * uses it when one part reuses another's lyrics.
   */
  public LyricsFragment(Song song, LyricsFragment o, int offset) {
    super(song, new Position(o.position.getBar() + offset, o.position.getBeat(), o.position.getSub()));
    this.text = o.getText();
    this.color = o.getColor();
  }

  public LyricsFragment(Song song, Position position, String text) {
    super(song, position);
    this.text = text;
  }

  @Override
  public Position getPosition() {
    return position;
  }

  public String getText() {
    return text;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public boolean hasColor() {
    return color != 0;
  }

  @Override
  public String toString() {
    return "LyricsFragment{" +
        "position=" + position +
        ", text='" + text + '\'' +
        '}';
  }
}
