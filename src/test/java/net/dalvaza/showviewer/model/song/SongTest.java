/*
 * Builds songs from compact JSON via small string helpers and checks how Song derives bar meters
 * and tempos, sheet transpositions, linked parts and conversions between time and position.
 */
package net.dalvaza.showviewer.model.song;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.stream.Collectors;

import net.dalvaza.showviewer.dto.SongDTO;

import org.junit.Test;

/** The rules a Song is built by from the SongDTO that a `song` line carries. */
public class SongTest {

    /** A song as TcpClient reads it; single quotes stand for double ones. */
    static Song song(String json) throws Exception {
        // Every single quote is swapped, so texts in these tests cannot hold an apostrophe.
        return new Song(new ObjectMapper().readValue(json.replace('\'', '"'), SongDTO.class));
    }

    static String part(String id, int bar, int length, String more) {
        // The name equals the id, and the position gives only a bar.
        return "{'id':'" + id + "','name':'" + id + "','length':" + length + ",'position':{'bar':" + bar + "}" + more + "}";
    }

    static String song(String parts, String chords, String lyrics, String more) {
        // Song defaults: 4/4 at tempo 120, named S.
        return "{'name':'S','tempo':120,'beatsPerBar':4,'division':4,'parts':[" + parts + "],'chords':[" + chords
                + "],'lyrics':[" + lyrics + "]" + more + "}";
    }

    static String chord(int bar, int beat, int chord, String more) {
        return "{'position':{'bar':" + bar + ",'beat':" + beat + "},'chord':" + chord + more + "}";
    }

    static List<String> texts(Song song, String sheet) {
        // Each chord reads as bar:text, in English spelling.
        return song.getChords(sheet).stream()
                .map(c -> c.getPosition().getBar() + ":" + c.text(false)).collect(Collectors.toList());
    }

    @Test
    public void partBarsRepeatTheirDefinitionsWithCounts() throws Exception {
        Song song = song(song(part("a", 1, 5, ",'bars':[{'count':2,'beatsPerBar':3,'division':4},{'beatsPerBar':6,'division':8,'tempo':90}]")
                + "," + part("b", 6, 1, ",'tempo':100"), "", "", ""));
        // Part a's list is 3/4 twice then 6/8 once, repeated over its five bars: 3,3,6,3,3; bar 6
        // is in part b, which has no list and takes 4/4.
        assertEquals(List.of(3, 3, 6, 3, 3, 4), List.of(song.getBeats(1), song.getBeats(2), song.getBeats(3),
                song.getBeats(4), song.getBeats(5), song.getBeats(6)));
        assertEquals(8, song.getDivision(3));
        assertEquals(90f, song.getTempo(3), 0);
        // Bar 4 comes from the 3/4 definition, which has no tempo, so it takes the song's 120
        // rather than bar 3's 90.
        assertEquals(120f, song.getTempo(4), 0);
        assertEquals(100f, song.getTempo(6), 0);
        // The widest bar counts in quarter notes: 6/8 and 4/4 are both 3 or 4 quarters long.
        assertEquals(4f, song.getMaxBeatRel(), 0);
        // A placeholder part builds its bars at the song's tempo: 5 s at 120 are two and a half bars.
        assertEquals(2.5f, Song.dummy.barsPlayed(5f), 0);
    }

    @Test
    public void sheetsAreTransposedFallBackToDefaultAndCopyTheDefaultMoved() throws Exception {
        Song song = song(song(part("a", 1, 4, ""),
                "{'name':'Default','chords':[" + chord(1, 1, 0, "") + "," + chord(2, 3, 11, ",'minor':true") + ","
                        + chord(3, 1, -1, "") + "]},{'name':'Up','defaultTansposed':3,'chords':[]}",
                "", ",'transposition':2"));
        // Song transposition 2 moves C to D and 11 minor to 13 mod 12 = 1, C♯m; the -1 chord stays
        // n/c; sheet names match regardless of case.
        assertEquals(List.of("1:D", "2:C♯m", "3:n/c"), texts(song, "default"));
        assertEquals(texts(song, "default"), texts(song, "no such sheet"));
        // Up has no chords, so it copies the default moved 2 + 3 = 5: C becomes F, 11 becomes 16
        // mod 12 = 4, Em.
        assertEquals(List.of("1:F", "2:Em", "3:n/c"), texts(song, "UP"));
        // The sheet's own 3 is returned, without the song's 2.
        assertEquals(3, song.getSheetTransposition("up"));
    }

    @Test
    public void linkedPartsCopyChordsAndLyricsOfTheWholeLinkedPart() throws Exception {
        Song song = song(song(part("intro", 1, 1, "") + "," + part("a", 2, 4, "") + ","
                        + part("b", 6, 4, ",'lyricsLink':'A','chordsLink':'a'") + "," + part("c", 10, 2, ",'chordsLink':'a'"),
                "{'name':'default','chords':[" + chord(1, 1, 7, "") + "," + chord(2, 1, 0, "") + ","
                        + chord(5, 3, 5, "") + "]}",
                "{'position':{'bar':1},'text':'intro'},{'position':{'bar':2},'text':'first','color':'pink'},"
                        + "{'position':{'bar':5},'text':'last'}", ""));
        // Part a's chords at offsets 0 and 3 (bars 2 and 5) repeat in b at bars 6 and 9; c is two
        // bars long, so only bar 10 gets one.
        assertEquals(List.of("1:G", "2:C", "5:F", "6:C", "9:F", "10:C"), texts(song, "default"));
        // The link written "A" still copies part a's lyrics into b; c links chords only, so it
        // gets no lyrics.
        assertEquals(List.of("1 intro", "2 first", "5 last", "6 first", "9 last"), song.getLyrics().stream()
                .map(l -> l.getPosition().getBar() + " " + l.getText()).collect(Collectors.toList()));
        assertEquals(song.getLyrics().get(1).getColor(), song.getLyrics().get(3).getColor());
    }

    @Test
    public void positionsInABarFollowItsBeats() throws Exception {
        Song song = song(song(part("a", 1, 1, ",'bars':[{'beatsPerBar':3,'division':4}]")
                + "," + part("b", 2, 1, ",'bars':[{'beatsPerBar':6,'division':8}]"), "", "", ""));
        // Positions count in bars from the song's start: beat 3 of 3/4 is (3-1)/3 = 2/3, beat 4 of
        // 6/8 is 1 + 3/6 = 1.5, and bar 5, past the two bars, gives 2, the end.
        assertEquals(2 / 3f, PositionSupport.positionBar(song, new Position(1, 3)), 1e-6);
        assertEquals(1.5f, PositionSupport.positionBar(song, new Position(2, 4)), 1e-6);
        assertEquals(2f, PositionSupport.positionBar(song, new Position(5, 1)), 0);
    }

    @Test
    public void timeAndBarsPlayedAcrossMetersAndTempos() throws Exception {
        // 4/4 at 120 lasts 2 s, 6/8 at 120 lasts 1.5 s, 3/4 at 60 lasts 3 s.
        Song song = song(song(part("a", 1, 1, "") + "," + part("b", 2, 1, ",'bars':[{'beatsPerBar':6,'division':8}]")
                + "," + part("c", 3, 1, ",'tempo':60,'bars':[{'beatsPerBar':3,'division':4}]"), "", "", ""));
        assertEquals(0f, song.timePlayed(1), 0);
        // Bars 1 and 2 take 2 + 1.5 = 3.5 s.
        assertEquals(3.5f, song.timePlayed(3), 1e-6);
        // 2.75 s is all of bar 1 plus 0.75 of bar 2's 1.5 s, so 1.5 bars; 99 s is capped at the
        // song's 3 bars.
        assertEquals(1.5f, song.barsPlayed(2.75f), 1e-6);
        assertEquals(3f, song.barsPlayed(99f), 0);
        // 0.75 of 1.5 s is 3 of bar 2's six eighths, so beat 4; 4.5 s is 1 s into bar 3 at 60,
        // beat 2; 6.5 s is the end, bar 4 beat 1.
        assertEquals(new Position(2, 4, 1), song.position(2.75));
        assertEquals(new Position(3, 2, 1), song.position(4.5));
        assertEquals(new Position(4, 1, 1), song.position(6.5));
    }
}
