/*
 * Renders a scrolling song sheet driven by the shared Model singleton. On every draw it reads the
 * play position, bars played and widest bar length from the model. It then paints coloured part
 * bands, a chord grid, lyrics and comments whose vertical offset depends on how far the song has
 * progressed, and finally a header with transport readout, song names and timing delta. Touches on
 * the header strip open SettingsActivity, and other touches only request a redraw. MainActivity
 * pushes display, split, sheet, language and size settings through the public setters, and while
 * the model reports playing, onDraw invalidates itself so the sheet keeps redrawing.
 */
package net.dalvaza.showviewer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Collection;
import java.util.Iterator;

import net.dalvaza.showviewer.model.Model;
import net.dalvaza.showviewer.model.song.Bar;
import net.dalvaza.showviewer.model.song.Chord;
import net.dalvaza.showviewer.model.song.Comment;
import net.dalvaza.showviewer.model.song.LyricsFragment;
import net.dalvaza.showviewer.model.song.Part;
import net.dalvaza.showviewer.model.song.Position;
import net.dalvaza.showviewer.util.ColorUtil;

/**
 * A fairytale book.
 */

public class MaerchenBuch extends View {

    private final FragmentActivity   activity;
    private final Model              model       = Model.getInstance();
    /**
     * Scale from the abstract points used throughout this view to pixels, fixed at construction
     * from the display density; every coordinate passes through toPx.
     */
    private final float              px;
    private       float              w;
    private       float              h;
    /**
     * Height of one bar row in points; lyric and chord text is drawn at size-2.
     */
    private       float              size        = 16f;
    private final float              chordsX     = 23f;
    /**
     * Left edge of the lyrics column in points, recomputed from the view width and factor whenever
     * the width or split changes.
     */
    private       float              lyricsX     = 123f;
    /**
     * Largest relative bar length reported by the model, so that the longest bar spans the whole
     * chord column.
     */
    float                            maxBeatRel  = 1f;
    /**
     * Share of the width right of chordsX given to chords before the lyrics column starts: 1/3,
     * 1/2 or 2/3 depending on setSplit.
     */
    float                            factor      = 1/3f;
    private       boolean            showChords  = true;
    private       boolean            showLyrics  = true;
    Paint                            headBgPaint;
    Paint                            headBg1Paint;
    Paint                            headPaint;
    Paint                            headPaintSmall;
    Paint                            headTextPaint;
    Paint                            headTransPaintWhite;
    Paint                            headTransPaintGray;
    Paint                            paintGray   = new Paint();
    Paint                            pRed;
    Paint                            pLyrics;
    Paint                            pComments;
    Paint                            paintTm;
    Paint                            paintPart;
    Paint                            paintPartBorder;
    Paint                            paintPartText;
    private Position                 position    = Position.START;
    /**
     * Fractional number of bars already played; it is the scroll offset for all rows.
     */
    private float                    barsPlayed  = 0;
    /**
     * One-based bar containing the playhead, e.g. barsPlayed 4.3 gives currentBar 5.
     */
    int                              currentBar = 1;
    private String                   preferredSheet = "default";
    private boolean                  german = false;
    private String TAG = "ShowDroid:MB";

    public MaerchenBuch(Context context) {
        super(context);

        activity = ((FragmentActivity)context);
        // Hands this view to the shared model.
        model.maerchenBuch = this;

        // For example, densityDpi 320 gives 2 * 20/9, about 4.44 pixels per point.
        px       = context.getResources().getDisplayMetrics().densityDpi / 160f * (20f / 9f);

        headTransPaintGray = new Paint();
        headTransPaintGray.setTextSize(toPx(14));
        headTransPaintGray.setColor(Color.argb(255, 80,80,80));
        headTransPaintGray.setTextAlign(Paint.Align.LEFT);
        headTransPaintGray.setStrokeWidth(toPx(0.75f));

        headTransPaintWhite = new Paint();
        headTransPaintWhite.setTextSize(toPx(14));
        headTransPaintWhite.setColor(Color.WHITE);
        headTransPaintWhite.setTextAlign(Paint.Align.LEFT);

        headTextPaint = new Paint();
        headTextPaint.setTextSize(toPx(14));
        headTextPaint.setColor(Color.WHITE);
        headTextPaint.setTextAlign(Paint.Align.CENTER);

        headPaint = new Paint();
        headPaint.setTextSize(toPx(10));
        headPaint.setColor(Color.WHITE);
        headPaint.setTextAlign(Paint.Align.LEFT);

        headPaintSmall = new Paint();
        headPaintSmall.setTextSize(toPx(6));
        headPaintSmall.setColor(Color.WHITE);
        headPaintSmall.setTextAlign(Paint.Align.LEFT);

        headBgPaint = new Paint();
        headBgPaint.setColor(Color.DKGRAY);

        headBg1Paint = new Paint();
        headBg1Paint.setColor(Color.BLACK);

        pRed = new Paint();
        pRed.setColor(Color.RED);
        pRed.setStrokeWidth(toPx(1));

        // Copies headPaint so lyrics keep its white, left-aligned style, then overrides the text
        // size.
        pLyrics = new Paint(headPaint);
        pLyrics.setTextSize(toPx(size-2));

        pComments = new Paint();
        pComments.setTextSize(toPx(size-4));
        pComments.setColor(Color.rgb(30, 144, 255));
        pComments.setTextAlign(Paint.Align.RIGHT);

        paintTm = new Paint();

        paintPart = new Paint();
        paintPartBorder = new Paint();
        paintPartBorder.setStyle(Paint.Style.STROKE);
        paintPartBorder.setStrokeWidth(toPx(1.5f));
        paintPartText = new Paint();
        paintPartText.setTextSize(toPx(12));

        paintGray.setColor(Color.GRAY);
        paintGray.setStrokeWidth(toPx(1));
    }

    private float toPx(float pt) {
        return px * pt;
    }

    /**
     * Like the int overload, but adds 0.8 of a row so the result is a text baseline inside the
     * row; e.g. size 16, barsPlayed 4.5, bar 5.0 gives toPx(8) + h/2 + toPx(12.8). Java picks this
     * overload only for double arguments.
     */
    private float toPxBar(double bar) {
        float pt = (float)((bar-barsPlayed) * size);
        return toPx(pt) + h/2 + toPx(size*0.8f);
    }
    /**
     * Top edge of a row: the row for bar index barsPlayed sits at h/2, so content scrolls up past
     * the fixed centre line while the song advances; e.g. barsPlayed 2.25 and bar 3 gives 12
     * points below centre at size 16. Bar n occupies the band from toPxBar(n-1) to toPxBar(n).
     */
    private float toPxBar(int bar) {
        float pt = (bar - barsPlayed) * size;
        return toPx(pt) + h/2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float ey   = event.getY();

        // The top 22 points are the header strip, the same height drawHeader paints.
        if (ey < toPx(22)) {
            Intent intent = new Intent(activity, SettingsActivity.class);
            activity.startActivity(intent);
        }
        else {
            invalidate();
        }

        return super.onTouchEvent(event);
    }

    /**
     * Rotates the view layout and recalculates positions.
     *
     * @param w width in pixel
     * @param h height in pixel
     * @param oldw former width
     * @param oldh former height
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.w = w;
        this.h = h;

        // A view narrower than 250 points requests landscape orientation.
        if (this.w / px < 250) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // E.g. a width of 400 points with factor 1/3 gives 23 + 377/3, about 148.7; without chords
        // the lyrics start at chordsX.
        lyricsX = showChords ? chordsX + (w/px - chordsX) * factor : chordsX;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Snapshots the model state once per frame so every drawing step below uses the same
        // position.
        this.position  = model.getPosition();
        this.barsPlayed = model.barsPlayed();
        this.currentBar = (int)(barsPlayed + 1);
        this.maxBeatRel = model.getMaxBeatRel();

        // The header is drawn last, so it covers anything scrolled up under the top 22 points.
        canvas.drawRect(0, toPx(22), w, h, headBg1Paint);
        if (model.isConnected()) drawParts(canvas);
        if (showChords && model.isConnected()) drawChords(canvas);
        if (showLyrics && model.isConnected()) drawLyrics(canvas);

        if (model.isConnected()) {
            for (Comment c: getComments()) {
                float docY = toPxBar(c.getBar()-1);
                // Skips comments above the screen; the break stops at the first one below it, so
                // later entries are expected to lie further down.
                if (docY < 0 ) continue;
                if (docY > h + toPx(size)) break;
                canvas.drawText(c.getText(), w - toPx(2), docY, pComments);
            }
        }

        drawHeader(canvas);

        // Keeps redrawing frame after frame while playback runs; when stopped, only touches or
        // other invalidations repaint.
        if (model.isPlaying()) invalidate();
    }

    private void drawHeader(Canvas canvas) {
        canvas.drawRect(0,0, w, toPx(22), headBgPaint);
        // Black rounded box behind the transport readout, spanning 3 to 154 points.
        canvas.drawRoundRect(toPx(3), toPx(2), toPx(154), toPx(20), toPx(3), toPx(3), headBg1Paint);

        drawTransport(canvas);
        canvas.drawText(getSongName(), toPx(158), toPx(10), headPaint);
        canvas.drawText(getNextSong(), toPx(158), toPx(19), headPaintSmall);
        canvas.drawText(getTimeDelta() + " ms", w - toPx(35), toPx(19), headPaintSmall);
    }

    /**
     * Each number is drawn as gray leading zeros followed by white digits shifted right by xDigit
     * per zero; e.g. bar 42 passes the <1000 and <100 checks, so two gray zeros are drawn and "42"
     * starts at xBar + 2*7.8.
     */
    private void drawTransport(Canvas canvas) {
        float xBar = 5;
        float xBeat = 40;
        float xTS = 62;
        float xTempo = 100;
        float xDigit = 7.8f;
        int bar = position.getBar();
        int d = 0;
        if (bar < 1000) {
            canvas.drawText("0", toPx(xBar), toPx(16), headTransPaintGray);
            d++;
        }
        if (bar < 100) {
            canvas.drawText("0", toPx(xBar+xDigit), toPx(16), headTransPaintGray);
            d++;
        }
        if (bar < 10) {
            canvas.drawText("0", toPx(xBar+2*xDigit), toPx(16), headTransPaintGray);
            d++;
        }
        canvas.drawText(Integer.toString(bar), toPx(xBar + d * xDigit), toPx(16), headTransPaintWhite);

        int beat = position.getBeat();
        d = 0;
        if (beat < 10) {
            canvas.drawText("0", toPx(xBeat), toPx(16), headTransPaintGray);
            d++;
        }
        canvas.drawText(Integer.toString(beat), toPx(xBeat + d * xDigit), toPx(16), headTransPaintWhite);

        canvas.drawLine(toPx(xTS-4), toPx(4), toPx(xTS-4), toPx(18), headTransPaintGray);
        // Time signature of the current bar, with beats padded to two places, e.g. 6/8 shows a
        // gray zero then "6/8".
        int beats, division;
        beats = model.getBeats(position.getBar());
        division = model.getDivision(position.getBar());
        d = 0;
        if (beats < 10) {
            canvas.drawText("0", toPx(xTS), toPx(16), headTransPaintGray);
            d++;
        }
        String ts = String.format("%d/%d", beats, division);
        canvas.drawText(ts, toPx(xTS+d*xDigit), toPx(16), headTransPaintWhite);

        canvas.drawLine(toPx(xTempo-4), toPx(4), toPx(xTempo-4), toPx(18), headTransPaintGray);
        // Tempo with three decimals; e.g. 95.5 draws one gray zero then "95.500".
        float t = model.getTempo(position.getBar());
        String s = String.format("%.3f", t);
        d = 0;
        if (t < 100) {
            canvas.drawText("0", toPx(xTempo), toPx(16), headTransPaintGray);
            d++;
        }
        if (t < 10) {
            canvas.drawText("0", toPx(xTempo+xDigit), toPx(16), headTransPaintGray);
            d++;
        }
        canvas.drawText(s, toPx(xTempo+d*xDigit), toPx(16), headTransPaintWhite);
    }


    /**
     * Each part's band runs from the top of its start bar to the bottom of its end bar.
     */
    private void drawParts(Canvas canvas) {
        for (Part part: getParts()) {
            float docYs = toPxBar(part.getStart() - 1);
            if (docYs > h + toPx(size)) break;
            float docYe = toPxBar(part.getEnd());
            if (docYe < 0) continue;
            paintPart.setColor(part.getColor());
            // setColor also replaces the alpha, so the half transparency must be set afterwards.
            paintPart.setAlpha(128);
            canvas.drawRect(0, docYs, toPx(chordsX - 3), docYe, paintPart);
            paintPartBorder.setColor(part.getColor());
            canvas.drawRect(0, docYs, toPx(chordsX - 3), docYe - toPx(1), paintPartBorder);
            paintPartText.setColor(part.getColor());
            canvas.save();
            // Rotating 90 degrees makes the part name run down the narrow strip; save and restore
            // keep the rotation off later drawing.
            canvas.rotate(90f, toPx(chordsX - 17), toPx(4) + docYs);
            canvas.drawText(part.getName(), toPx(chordsX - 17), toPx(4) + docYs, paintPartText);
            canvas.restore();
        }
        canvas.drawRect(toPx(chordsX-3), 0, toPx(chordsX), h, headBgPaint);
    }

    private void drawChords(Canvas canvas) {
        // Right edge of the chord area: just left of the lyrics, or three quarters across when
        // lyrics are hidden. The local w below is this column's width in points, not the view
        // width.
        float wl = showLyrics ? lyricsX - 3 : chordsX + (w/px - chordsX) * 0.75f;
        float w = wl - chordsX;
        // Highlights the current bar's row in cyan.
        float docYy0 = toPxBar(currentBar-1);
        float docYy1 = toPxBar(currentBar);
        paintPart.setColor(ColorUtil.tmColorOf("cyan"));
        canvas.drawRect(toPx(chordsX), docYy0, toPx(wl), docYy1, paintPart);
        int b = 0;
        // Bar list index b is drawn in row b, i.e. index 0 is bar 1.
        for (Bar bar: model.getBars()) {
            float docYs = toPxBar(b);

            if (docYy0 > h + toPx(size)) break;
            float docYe = toPxBar(b+1);
            if (docYy1 < 0) continue;

            // E.g. a column width of 120 points, maxBeatRel 1 and beat ratio 0.25 give 30 points
            // per beat.
            float beatWidth = w/maxBeatRel * bar.getBeatRatio();

            for (int i=1; i < bar.getBeats();i++) {
                float xx = toPx(i*beatWidth + chordsX);
                canvas.drawLine(xx, docYs, xx, docYe, paintGray);
            }

            // Bars shorter than the longest are filled gray from their last beat to the column
            // edge.
            if (bar.getBeatsRel() < maxBeatRel) {
                float xx = toPx(bar.getBeats() * beatWidth + chordsX);
                canvas.drawRect(xx, docYs, toPx(wl), docYe, paintGray);
            }

            b++;
        }

        Iterator<Chord> it = model.getChords(preferredSheet).iterator();
        while (it.hasNext()) {
            Chord chord = it.next();
            Position position = chord.getPosition();
            Bar bar = model.getBar(position.getBar());
            float docY = toPxBar(position.getBar());
            if (docY > h + toPx(size)) break;
            if (docY < 0) continue;
            float beatWidth = w/maxBeatRel * bar.getBeatRatio();
            float subWidth = beatWidth / bar.subsPerBeat();
            // E.g. beat 3, sub 2, 30 points per beat and 4 subs per beat give 23 + 2 + 60 + 7.5 =
            // 92.5 points.
            float docX = toPx(chordsX + 2 + (position.getBeat()-1) * beatWidth +
                            (position.getSub()-1) * subWidth);

            canvas.drawText(chord.text(german), docX, docY - toPx(size * 0.2f), pLyrics);
        }

        // Red playhead line at the start of the current beat inside the highlighted bar; it moves
        // in whole beats.
        Bar bar = model.getBar(this.position.getBar());
        float xx = toPx(chordsX + (this.position.getBeat()-1)*w/maxBeatRel * bar.getBeatRatio());
        canvas.drawLine(xx, docYy0, xx, docYy1, pRed);
        // Separator strip between the chord and lyrics columns.
        canvas.drawRect(toPx(wl), 0, toPx(wl+3), h, headBgPaint);
    }

    private void drawLyrics(Canvas canvas) {
        for (LyricsFragment lf : getLyrics()) {
            float docYl = toPxBar(lf.getPositionBar());
            if (docYl < 0) continue;
            if (docYl > h + toPx(size)) break;

            canvas.drawText(lf.getText(), toPx(lyricsX + 2), docYl, pLyrics);
            if (lf.hasColor()) {
                paintTm.setColor(lf.getColor());
                // The coloured band reaches from 0.8 of a row above the baseline to 0.2 below it,
                // across to the right edge.
                canvas.drawRect(toPx(lyricsX), docYl - toPx(size * 0.8f), w, docYl + toPx(size * 0.2f), paintTm);
            }
        }
        // The red centre line marks where barsPlayed falls, matching toPxBar's h/2 origin.
        canvas.drawLine(toPx(lyricsX), getLineY(), w, getLineY(), pRed);
    }

    private Collection<Part> getParts() {
        return model.getParts();
    }

    private Collection<Comment> getComments() {
        return model.getComments();
    }

    private Collection<LyricsFragment> getLyrics() {
        return model.getLyrics();

    }

    private float getLineY() {
        return h/2;
    }



    private String getTimeSignature() {
        int beats, division;
        beats = model.getBeats(position.getBar());
        division = model.getDivision(position.getBar());
        // E.g. 6 beats in eighths gives "06/8".
        return String.format("%02d/%1d", beats, division);
    }

    /**
     * E.g. 7.5 gives "007.500" and 95.5 gives "095.500".
     */
    private String getTempo() {
        float t = model.getTempo(position.getBar());
        String s = String.format("%.3f", t);
        if (t < 10) {
            return "00"+s;
        }
        else if (t < 100) {
            return "0"+s;
        }
        else return s;
    }

    private String getPosition() {
        // E.g. bar 12, beat 3 gives "0012 03".
        return String.format("%04d %02d", position.getBar(), position.getBeat());
    }

    private String getSongName() { return model.getSongName(); }

    private String getNextSong() { return model.getNext(); }

    private long getTimeDelta() {
        return model.getTimeDeltaRaw();
    }

    /**
     * View width in points rather than pixels.
     */
    public float getWidthPx() {
        return w / px;
    }

    /**
     * Anything other than "chords" or "lyrics", including null, shows both. showChords feeds the
     * lyricsX calculation in setSplit and onSizeChanged, so it has to be set before those run, as
     * MainActivity does.
     */
    public void setDisplay(String disp) {
        if      ("chords".equalsIgnoreCase(disp)) {
            showChords = true;
            showLyrics = false;
        }
        else if ("lyrics".equalsIgnoreCase(disp)) {
            showChords = false;
            showLyrics = true;
        }
        else {
            showChords = true;
            showLyrics = true;
        }
    }

    /**
     * Unknown or null values fall back to 1/3. Before the first layout w is 0, so onSizeChanged
     * later recomputes lyricsX with the real width.
     */
    public void setSplit(String split) {
        factor = 1/3f;
        if      ("50".equals(split)) factor = 1/2f;
        else if ("66".equals(split)) factor = 2/3f;

        lyricsX = showChords ? chordsX + (w/px - chordsX) * factor : chordsX;
    }

    public void setPreferredSheet(String sheet) {
        preferredSheet = sheet;
    }

    public void setGerman(boolean isGerman) {
        german = isGerman;
    }

    /**
     * Only the lyric and chord text size follows; comment text keeps the size set in the
     * constructor.
     */
    public void setSize(float size) {
        this.size = size;
        pLyrics.setTextSize(toPx(this.size - 2));
    }

}
