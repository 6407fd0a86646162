/*
 * Maps song section names and named highlight colours to Android ARGB colour ints.
 */
package net.dalvaza.showviewer.util;

import android.graphics.Color;

public class ColorUtil {

	private static final int PINK = Color.parseColor("#FFC0CB");
	private static final int INDIGO = Color.parseColor("#5a4fcf");
	private static final int MINT = Color.parseColor("#3eb489");
    private static final int BROWN = Color.parseColor("#964B00");
    private static int ORANGE = Color.parseColor("#ffa500");

	/**
	 * Lowercases the name and returns the colour of the first matching prefix, or gray if none
	 * matches. For example, Verse 2 becomes verse 2 and gets orange. pre-chorus is not caught by
	 * the chorus check, because it does not start with chorus.
	 */
	public static int color(String name) {
		name = name.toLowerCase();
		if (name.startsWith("intro")) {
			return Color.GREEN;
		} else if (name.startsWith("chorus")) {
			return Color.YELLOW;
		} else if (name.startsWith("verse")) {
			return ORANGE;
		} else if (name.startsWith("solo")) {
			return Color.RED;
		} else if (name.startsWith("instr")) {
			return Color.CYAN;
		} else if (name.startsWith("ad lib")) {
			return Color.BLUE;
		} else if (name.startsWith("outro")) {
			return PINK;
		} else if (name.startsWith("pre-chorus")) {
            return INDIGO;
        } else if (name.startsWith("interlude")) {
            return MINT;
        } else if (name.startsWith("bridge")) {
            return BROWN;
        } else if (name.startsWith("end")) {
			return Color.RED;
        }
		return Color.GRAY;
	}

	/**
	 * Shared 40% opacity: 255 * 0.4 truncated to 102.
	 */
	private static int alpha = (int)(255*0.4);

	/**
	 * Returns a translucent colour for four names, ignoring case, and 0, which is fully
	 * transparent, for null or any other name.
	 */
	public static int tmColorOf(String color) {
		if (color == null) {
			return 0;
		}
		switch (color.toLowerCase()) {
			case "yellow":
				return Color.argb(alpha, 0xff,0xff,0x00);
			case "cyan":
				return Color.argb(alpha, 0x00,0xff,0xff);
			case "pink":
				return Color.argb(alpha, 0xff, 105, 180);
			case "green":
				return Color.argb(alpha, 0x00,0xff,0x00);
            default:
                return 0;
		}
	}
}
