/*
 * Checks Chord.text. The helper builds a chord at bar 1 of Song.dummy from a root and bass given
 * in semitones above C, with flat flags picking the flat spelling. Chord.NOPE stands for no bass
 * or no chord and Chord.NC for "n/c".
 */
package net.dalvaza.showviewer.model.song;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChordTest {
    private static String text(int chord, boolean flat, boolean minor, String ext, int bass, boolean bassFlat, boolean german) {
        return new Chord(Song.dummy, new Position(1), chord, flat, minor, ext, bass, bassFlat).text(german);
    }

    @Test
    public void textSpellsSharpsFlatsMinorExtensionsAndSlashBass() {
        assertEquals("C♯", text(1, false, false, "", Chord.NOPE, false, false));
        assertEquals("D♭m7", text(1, true, true, "7", Chord.NOPE, false, false));
        assertEquals("Gsus4/B", text(7, false, false, "sus4", 11, false, false));
        assertEquals("E/A♭", text(4, false, false, "", 8, true, false));
        assertEquals("n/c", text(Chord.NC, false, false, "", Chord.NOPE, false, false));
        // NOPE as the chord gives an empty text.
        assertEquals("", text(Chord.NOPE, false, false, "", Chord.NOPE, false, false));
    }

    @Test
    public void germanNamesCallBHAndBFlatB() {
        assertEquals("Hm", text(11, false, true, "", Chord.NOPE, false, true));
        // German spells 10 with the flat flag as B, while 10 without it stays A♯, and 11 becomes
        // H, also as a bass.
        assertEquals("B", text(10, true, false, "", Chord.NOPE, false, true));
        assertEquals("A♯", text(10, false, false, "", Chord.NOPE, false, true));
        assertEquals("G/H", text(7, false, false, "", 11, false, true));
        assertEquals("F/B", text(5, false, false, "", 10, true, true));
    }
}
