/*
 * Hosts the MaerchenBuch view and a monospace text view inside a scroll view, switching between
 * them on request, and wires stored preferences to the view and the shared Model. onCreate builds
 * both views and registers itself with the model. onStart applies every preference, registers for
 * changes and starts the model, while onStop stops it. Later preference edits reach the same
 * setters through onSharedPreferenceChanged. view and setSheetText post their work with
 * runOnUiThread, so they can be called off the UI thread.
 */
package net.dalvaza.showviewer;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import net.dalvaza.showviewer.model.Model;
import net.dalvaza.showviewer.util.Log;

/**
 * The main activity.
 */

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = "ShowDroid:main";

    private MaerchenBuch   maerchenbuch;
    private ScrollView     scrollView;
    private TextView       textView;
    private final Model    model = Model.getInstance();

    public static final String PREF_KEY_DISPLAY = "display";
    public static final String PREF_KEY_SHEET   = "sheet";
    public static final String PREF_KEY_GERMAN  = "german";
    public static final String PREF_KEY_SIZE    = "size";
    public static final String PREF_KEY_SPLIT   = "split";
    public static final String PREF_KEY_HOST    = "host";
    public static final String PREF_KEY_ADJUST  = "adjust";
    public static final String PREF_KEY_NAME    = "name";

    /**
     * Truncates toward zero, e.g. 5 dp at density 2.75 gives 13 pixels.
     */
    private int dpToPx(int dp) {
        return (int)(dp * getApplicationContext().getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        // Lifts all StrictMode thread checks on this thread, so network or disk work on the main
        // thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // MaerchenBuch casts its context to FragmentActivity, so it must be built with this
        // activity; it is the first content shown.
        maerchenbuch = new MaerchenBuch(this);
        setContentView(maerchenbuch);

        scrollView  = new ScrollView(getApplicationContext());
        FrameLayout.LayoutParams sp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(sp);
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
        linearLayout.setLayoutParams(lp);
        scrollView.addView(linearLayout);

        textView = new TextView(getApplicationContext());
        ViewGroup.LayoutParams tp = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(tp);
        textView.setTextSize(20);
        Typeface monospaceTypeface = Typeface.create("monospace", Typeface.NORMAL);
        textView.setTypeface(monospaceTypeface);
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextColor(Color.BLACK);
        linearLayout.addView(textView);

        model.mainActivity = this;
    }

    public void view(boolean isText) {
        if (isText) {
            setView(scrollView);
        }
        else {
            setView(maerchenbuch);
        }
    }

    public void setSheetText(final String text) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes every "**" before display, e.g. "**Verse**" becomes "Verse".
                String s = text.replaceAll("\\*\\*", "");
                textView.setText(s);
            }
        });
    }

    private void setView(final View view) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                setContentView(view);
            }
        });
    }

    /**
     * Reads each setting with its default. setDisplay runs before setSplit because the split
     * calculation depends on whether chords are shown.
     */
    private void sharedPreferences() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(this);

        maerchenbuch.setDisplay(sp.getString(PREF_KEY_DISPLAY, "both"));
        maerchenbuch.setPreferredSheet(sp.getString(PREF_KEY_SHEET, "default"));
        maerchenbuch.setGerman(sp.getBoolean(PREF_KEY_GERMAN, false));
        maerchenbuch.setSize(makeSize(sp.getString(PREF_KEY_SIZE, "M")));
        maerchenbuch.setSplit(sp.getString(PREF_KEY_SPLIT, "33"));
        model.setViewerName(sp.getString(PREF_KEY_NAME, Build.USER));
        model.setAdjust(makeAdjust(sp.getString(PREF_KEY_ADJUST, "10")));
        model.setHost(sp.getString(PREF_KEY_HOST, ""));
    }

    /**
     * Maps size codes to bar heights in points; unknown codes get 16, the same as "M".
     */
    private float makeSize(String size) {
        switch(size) {
            case "XXS":
                return  10;
            case "XS":
                return 12;
            case "S":
                return 14;
            case "M":
                return 16;
            case "L":
                return 18;
            case "XL":
                return 20;
            case "XXL":
                return 22;
            default:
                return 16;
        }
    }

    /**
     * Non-numeric input, including null, gives 0 rather than the default of 10.
     */
    private long makeAdjust(String adj) {
        try {
            return Long.parseLong(adj);
        }
        catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: Starting network.");

        sharedPreferences();
        model.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: " + maerchenbuch.getWidthPx());
        // Keeps the display awake while the activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: Stopping network");
        // Stops the model's network activity started in onStart, so it runs only while the
        // activity is visible.
        model.stop();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (PREF_KEY_DISPLAY.equalsIgnoreCase(key)) {
            String value = sharedPreferences.getString(key, "both");
            maerchenbuch.setDisplay(value);
        }
        if (PREF_KEY_SHEET.equalsIgnoreCase(key)) {
            String value = sharedPreferences.getString(key, "default");
            maerchenbuch.setPreferredSheet(value);
        }
        if (PREF_KEY_GERMAN.equalsIgnoreCase(key)) {
            maerchenbuch.setGerman(sharedPreferences.getBoolean(key, false));
        }
        if (PREF_KEY_SIZE.equalsIgnoreCase(key)) {
            maerchenbuch.setSize(makeSize(sharedPreferences.getString(PREF_KEY_SIZE, "M")));
        }
        if (PREF_KEY_SPLIT.equalsIgnoreCase(key)) {
            maerchenbuch.setSplit(sharedPreferences.getString(PREF_KEY_SPLIT, "33"));
        }
        if (PREF_KEY_HOST.equalsIgnoreCase(key)) {
            model.setHost(sharedPreferences.getString(PREF_KEY_HOST, ""));
        }
        if (PREF_KEY_ADJUST.equalsIgnoreCase(key)) {
            model.setAdjust(makeAdjust(sharedPreferences.getString(PREF_KEY_ADJUST, "10")));
        }
        if (PREF_KEY_NAME.equalsIgnoreCase(key)) {
            model.setViewerName(sharedPreferences.getString(PREF_KEY_NAME, Build.USER));
        }

    }
}
