/*
 * Stand-in for the Java layer of the outside PSP emulator program (its NativeActivity, which can't
 * be had here): a plain activity with only the members GarranixActivity calls. It shows the game
 * it was given through setShortcutParam and finishes when the "finish" command comes.
 */
package org.garranix.garranix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NativeActivity extends Activity {
	private String shortcutParam;

	public void setShortcutParam(String shortcutParam) {
		this.shortcutParam = shortcutParam;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView game = new TextView(this);
		game.setText(shortcutParam);
		setContentView(game);
	}

	/**
	 * Returns whether the command was understood: "finish" closes the screen, "event" is taken
	 * without effect, anything else is refused.
	 */
	public boolean processCommand(String command, String params) {
		if ("finish".equals(command)) {
			finish();
			return true;
		}
		return "event".equals(command);
	}
}
