/*
 * Represents a chord at a song position as a semitone index with 0 for C, plus a minor flag,
 * extension text and an optional bass note, and renders it with English or German note names. Two
 * sentinel values mark no chord and an empty slot. Transposition wraps indices into 0..11 and
 * leaves the sentinels unchanged. One copy constructor shifts pitch and the other shifts bar.
 */
package net.dalvaza.showviewer.model.song;

public class Chord extends PositionSupport {
  private static final String[] chords = {"C", "C♯", "D", "D♯", "E", "F", "F♯", "G", "G♯", "A", "A♯", "B"};
  private static final String[] flatChords = {"C", "D♭", "D", "E♭", "E", "F", "G♭", "G", "A♭", "A", "B♭", "B"};
  private static final String[] germanChords = {"C", "C♯", "D", "D♯", "E", "F", "F♯", "G", "G♯", "A", "A♯", "H"};
  private static final String[] germanFlatChords = {"C", "D♭", "D", "E♭", "E", "F", "G♭", "G", "A♭", "A", "B", "H"};
  /**
   * These values sit outside 0..11. NC renders as "n/c" and NOPE renders as nothing; as a bass,
   * NOPE means there is no slash bass.
   */
  public static int NC = -1;
  public static int NOPE = -2;
  private int chord = 0;
  /**
   * Chooses the spelling only, not the pitch: index 10 shows as A♯, or as B♭ when this is set.
   */
  private boolean flat = false;
  private boolean minor = false;
  private String ext = "";
  private int bass = NOPE;
  private boolean bassFlat = false;

  /**
   * Transposed copy that keeps the original's song and shares its Position object, shifting chord
   * and bass by the same step.
   */
  public Chord(Chord o, int transposed) {
    super(o.song, o.position);
    this.chord = transpose(o.chord, transposed);
    this.flat = o.flat;
    this.minor = o.minor;
    this.ext = o.ext;
    this.bass = transpose(o.bass, transposed);
    this.bassFlat = o.bassFlat;
  }

  /**
   * Bar-shifted copy with unchanged pitch, e.g. offset 8 moves bar 9 beat 3 to bar 17 beat 3.
   */
  public Chord(Song song, Chord o, int offset) {
    super(song, new Position(o.position.getBar() + offset, o.position.getBeat(), o.position.getSub()));
    this.chord = o.chord;
    this.flat = o.flat;
    this.minor = o.minor;
    this.ext = o.ext;
    this.bass = o.bass;
    this.bassFlat = o.bassFlat;
  }

  public Chord(Song song, Position position, int chord) {
    super(song, position);
    this.chord = chord;
  }

  public Chord(Song song, Position position, int chord, boolean flat, boolean minor, String ext, int bass, boolean bassFlat) {
    this(song, position, chord);
    this.flat = flat;
    this.minor = minor;
    this.ext = ext;
    this.bass = bass;
    this.bassFlat = bassFlat;
  }

  public int getChord() {
    return chord;
  }

  public boolean isFlat() {
    return flat;
  }

  public boolean isMinor() {
    return minor;
  }

  public String getExt() {
    return ext;
  }

  public int getBass() {
    return bass;
  }

  public boolean isBassFlat() {
    return bassFlat;
  }

  @Override
  public String toString() {
    return "Chord{" +
        "position=" + position +
        ", chord=" + chord +
        '}';
  }

  /**
   * e.g. chord 9, minor, ext "7" and bass 4 give "Am7/E"; German names turn B into H and flat A♯
   * into B.
   */
  public String text(boolean german) {
    if (chord == NC) return "n/c";
    if (chord == NOPE) return "";

    // chord must be 0..11 here. flat picks the flat spelling, and the German tables replace the
    // lookup rather than add to it.
    String t = flat ? flatChords[chord] : chords[chord];
    if (german) {
      t = flat ? germanFlatChords[chord] : germanChords[chord];
    }
    if (minor) {
      t += "m";
    }
    if (ext != null) {
      t += ext;
    }
    if (bass != NOPE) {
      t += "/";
      if (german) {
        t += bassFlat ? germanFlatChords[bass] : germanChords[bass];
      } else {
        t += bassFlat ? flatChords[bass] : chords[bass];
      }
    }

    return t;
  }

  /**
   * Wraps the sum into 0..11, e.g. 10 + 5 = 15 becomes 3 and 2 − 5 = −3 becomes 9.
   */
  static int transpose(int chord, int transpose) {
    if (chord != Chord.NC && chord != Chord.NOPE) {
      int c = chord + transpose;
      while (c > 11) c -= 12;
      while (c < 0) c += 12;
      return c;
    } else {
      return chord;
    }
  }
}
