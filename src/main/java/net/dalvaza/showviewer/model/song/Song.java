/*
 * Builds the song model from a SongDTO: parts sorted by start bar, one flat list of bars, chord
 * sheets keyed by lowercase name, lyrics and bar comments. After loading, update() copies lyrics
 * and chords into parts that link to other parts. The timing methods walk the bar list in order,
 * summing each bar's duration, to convert between seconds and bar positions.
 */
package net.dalvaza.showviewer.model.song;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.dalvaza.showviewer.dto.ChordDTO;
import net.dalvaza.showviewer.dto.ChordSheetDTO;
import net.dalvaza.showviewer.dto.CommentDTO;
import net.dalvaza.showviewer.dto.LyricsFragmentDTO;
import net.dalvaza.showviewer.dto.PartDTO;
import net.dalvaza.showviewer.dto.SongDTO;
import net.dalvaza.showviewer.util.ColorUtil;

public class Song {
  static Song dummy = new Song();

  /**
   * Bars of all parts placed back to back, with index 0 as bar 1; positions, timing and per-bar
   * lookups all index into this list.
   */
  List<Bar> bars = new ArrayList<>();
  /**
   * Longest bar in quarter notes, e.g. 4 for 4/4 or 3.5 for 7/8.
   */
  float maxBeatRel = 1;

  private final String id;
  private final String name;
  private final float tempo;
  private final int beatsPerBar;
  private final int division;
  private final int countInBars;
  private final List<Part> parts = new ArrayList<>();
  private final Map<String, ChordSheet> chords = new HashMap<>();
  private final List<LyricsFragment> lyrics = new ArrayList<>();
  private final List<Comment> comments = new ArrayList<>();
  private Integer transposition;
  private String artist;
  private boolean isTriplet;
  private String sheet;

  private Song() {
    id = UUID.randomUUID().toString();
    name = "Dummy song";
    tempo = 120.0F;
    beatsPerBar = 4;
    division = 4;
    countInBars = 2;
    // Meter and tempo are already assigned here, because the dummy part reads them from this song.
    Part part = Part.dummy(this);
    parts.add(part);
    bars.addAll(part.getBars());
    transposition = 0;
    update();
  }

  public Song(SongDTO dto) {
    id = dto.id;
    name = dto.name;
    artist = dto.artist;
    tempo = dto.tempo;
    beatsPerBar = dto.beatsPerBar;
    division = dto.division;
    countInBars = dto.countInBars == null ? 0 : dto.countInBars.intValue();
    isTriplet = dto.isTriplet != null && dto.isTriplet;
    sheet = dto.sheet;
    transposition = dto.transposition == null ? 0 : dto.transposition.intValue();

    // Bars must exist before chords and lyrics are built, since each PositionSupport computes its
    // fractional bar from song.bars in its constructor.
    for (PartDTO partDto : dto.parts) {
      Part part = new Part(this, partDto);
      parts.add(part);
      bars.addAll(part.getBars());
    }
    Collections.sort(parts);
    for (ChordSheetDTO sheetDto : dto.chords) {
      ChordSheet sheet = new ChordSheet(this, sheetDto.name);
      if (sheetDto.defaultTansposed != null) {
        sheet.setDefaultTransposed(sheetDto.defaultTansposed);
      }
      chords.put(sheet.getName().toLowerCase(), sheet);
      for (ChordDTO chordDto : sheetDto.chords) {
        // Chord and bass are shifted by the song's transposition at load, while the no-chord and
        // no-bass sentinels pass through unchanged.
        int tc = Chord.transpose(chordDto.chord, transposition);
        int btc = Chord.transpose(chordDto.bass == null ? Chord.NOPE : chordDto.bass.intValue(), transposition);
        boolean flat = chordDto.b != null && chordDto.b.booleanValue();
        boolean minorChord = chordDto.minor != null && chordDto.minor.booleanValue();
        String ext = chordDto.ext == null ? "" : chordDto.ext;
        boolean bassFlat = chordDto.bassB != null && chordDto.bassB.booleanValue();
        sheet.addChord(new Chord(
            this,
            new Position(chordDto.position),
            tc,
            flat,
            minorChord,
            ext,
            btc,
            bassFlat));
      }
    }
    // Every sheet with a nonzero defaultTransposed gets the default sheet's chords appended and
    // shifted again, e.g. C loaded as D with transposition 2 becomes F for a sheet transposed by
    // 3. No-chord and empty entries are added as the same objects.
    ChordSheet defaultSheet = chords.get("default");
    for (ChordSheet sheet : chords.values()) {
      // don't try on default sheet
      if (sheet.getDefaultTransposed() == 0) {
        continue;
      }
      for (Chord chord : defaultSheet.getChords()) {
        if (chord.getChord() == Chord.NC || chord.getChord() == Chord.NOPE) {
          sheet.addChord(chord);
          continue;
        }

        sheet.addChord(new Chord(
            chord,
            sheet.getDefaultTransposed()));
      }
    }
    for (LyricsFragmentDTO lfDto : dto.lyrics) {
      LyricsFragment lf = new LyricsFragment(this, new Position(lfDto.position), lfDto.text);
      lf.setColor(ColorUtil.tmColorOf(lfDto.color));
      lyrics.add(lf);
    }
    if (dto.comments != null) {
      for (CommentDTO commentDto : dto.comments) {
        comments.add(new Comment(commentDto.bar, commentDto.text));
      }
      Collections.sort(comments);
    }

    update();
  }

  public boolean isSheet() {
    return sheet != null;
  }

  public String getSheet() {
    return sheet;
  }

  public void setSheet(String sheet) {
    this.sheet = sheet;
  }

  /**
   * Records the widest bar first. Then, for each part with a lyricsLink, it copies the linked
   * part's lyrics, widened by its leading bars and trimmed by its ending bars. Then, for each part
   * with a chordsLink, it copies the linked part's chords in every sheet and re-sorts each sheet.
   */
  void update() {
    maxBeatRel = 0.0F;
    for (Bar bar : bars) {
      if (bar.getBeatsRel() > maxBeatRel) {
        maxBeatRel = bar.getBeatsRel();
      }
    }
    for (Part part : parts) {
      Part lp = findPart(part.getLyricsLink());
      if (lp == null) {
        continue;
      }

      // The offset moves copies from the linked part's bars onto this part's bars, e.g. start 25
      // linking to start 9 gives 16.
      int offset = part.getStart() - lp.getStart();
      // For example, lp from 9 to 16 with 1 leading bar and 0 ending bars gives bars 8..16. Copies
      // added for earlier parts are already in lyrics, so a later link can pick them up.
      // findLyrics returns a new list, so appending to lyrics here doesn't disturb the loop.
      Collection<LyricsFragment> l = findLyrics(lp.getStart() - lp.getLeadingBars(), lp.getEnd() - lp.getEndingBars());
      for (LyricsFragment lf : l) {
        lyrics.add(new LyricsFragment(this, lf, offset));
      }
    }
    Collections.sort(lyrics);
    for (Part part : parts) {
      Part lp = findPart(part.getChordsLink());
      if (lp == null) {
        continue;
      }

      int offset = part.getStart() - lp.getStart();
      // Length minus one, so findChords copies at most this part's span, e.g. a 4-bar part linking
      // to bars 9..16 takes bars 9..12.
      int max = part.getEnd() - part.getStart();
      for (ChordSheet cs : chords.values()) {
        Collection<Chord> l = cs.findChords(lp.getStart(), lp.getEnd(), max);
        for (Chord chord : l) {
          cs.add(new Chord(this, chord, offset));
        }
        cs.sort();
      }
    }
  }

  /**
   * Returns the first part whose id matches ignoring case, or null when there is no link or no
   * match.
   */
  private Part findPart(String link) {
    if (link == null) {
      return null;
    }

    for (Part part : parts) {
      if (link.equalsIgnoreCase(part.getId())) {
        return part;
      }
    }
    return null;
  }

  /**
   * Returns a new list of lyrics whose bar lies in start..end inclusive.
   */
  private Collection<LyricsFragment> findLyrics(int start, int end) {
    List<LyricsFragment> list = new ArrayList<>();
    for (LyricsFragment l : lyrics) {
      if (l.getPosition().getBar() >= start && l.getPosition().getBar() <= end) {
        list.add(l);
      }
    }
    return list;
  }

  public String getName() {
    return name;
  }

  public String getArtist() {
    return artist;
  }

  public float getTempo() {
    return tempo;
  }

  public int getBeatsPerBar() {
    return beatsPerBar;
  }

  public int getDivision() {
    return division;
  }

  public boolean isTriplet() {
    return isTriplet;
  }

  public int getTransposition() {
    return transposition == null ? 0 : transposition.intValue();
  }

  public List<LyricsFragment> getLyrics() {
    return lyrics;
  }

  /**
   * The lookup ignores case and falls back to the sheet named default when no other sheet matches.
   */
  public Collection<Chord> getChords(String sheet) {
    String name = sheet.toLowerCase();
    if (!chords.containsKey(name)) {
      name = "default";
    }
    return chords.get(name).getChords();
  }

  public Collection<Comment> getComments() {
    return comments;
  }

  public Collection<Part> getParts() {
    return parts;
  }

  public Collection<Bar> getBars() {
    return bars;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Song song = (Song) o;
    return Objects.equals(id, song.id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }

  @Override
  public String toString() {
    return "Song{" +
        "id='" + id + '\'' +
        ", name='" + name + '\'' +
        '}';
  }

  /**
   * Seconds from the start of bar 1 to the start of currentBar, adding the bars before it, e.g.
   * currentBar 3 adds bars 1 and 2; a value of 1 or less gives 0.
   */
  public float timePlayed(int currentBar) {
    float t = 0.0F;
    int i = 1;
    for (Bar bar : bars) {
      if (i++ >= currentBar) {
        break;
      }
      t += bar.getBarTime();
    }
    return t;
  }

  /**
   * Inverse of timePlayed, with a fraction: each whole bar that ends by timePlayed counts 1 and
   * the bar in progress adds its elapsed share, e.g. 3 s over 2 s bars gives 1.5. Past the end, it
   * returns the bar count.
   */
  public float barsPlayed(float timePlayed) {
    float t = 0.0F;
    float b = 0.0F;
    for (Bar bar : bars) {
      if (bar.getBarTime() + t <= timePlayed) {
        t += bar.getBarTime();
        b += 1.0F;
      } else {
        float timeInBar = timePlayed - t;
        b += timeInBar / bar.getBarTime();
        break;
      }
    }
    return b;
  }

  /**
   * Finds the bar by summing durations, then the beat as whole beat times into that bar, with sub
   * always 1, e.g. 2.6 s over 2 s bars of 4/4 at 120 gives bar 2 beat 2. Past the end, it gives
   * the bar after the last one.
   */
  public Position position(double time) {
    if (bars.isEmpty()) {
      return new Position(1, 1, 1);
    }

    Bar currentBar = null;
    double t = 0.0;
    int bar = 0;
    for (Bar b : bars) {
      currentBar = b;
      if (time < t + b.getBarTime()) {
        break;
      }
      t = t + b.getBarTime();
      bar++;
    }
    double timeInBar = time - t;
    int beat = (int) (timeInBar / currentBar.getBeatTime());
    return new Position(bar + 1, beat + 1, 1);
  }

  /**
   * b is 1-based and at least 1; bars beyond the list fall back to the song-wide value, as they do
   * in getDivision and getTempo.
   */
  public int getBeats(int b) {
    if (b > bars.size()) {
      return beatsPerBar;
    }
    Bar bar = bars.get(b - 1);
    return bar.getBeats();
  }

  public int getDivision(int b) {
    if (b > bars.size()) {
      return division;
    }
    Bar bar = bars.get(b - 1);
    return bar.getDivision();
  }

  public float getTempo(int b) {
    if (b > bars.size()) {
      return tempo;
    }
    Bar bar = bars.get(b - 1);
    return bar.getTempo();
  }

  public float getMaxBeatRel() {
    return maxBeatRel;
  }

  public Bar getBar(int b) {
    return bars.get(b - 1);
  }

  public int getSheetTransposition(String sheet) {
    ChordSheet s = chords.get(sheet.toLowerCase());
    if (s == null) {
      s = chords.get("default");
    }
    return s.getDefaultTransposed();
  }
}
