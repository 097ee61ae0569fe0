/*
 * Callbacks a GL view hands back to its host for size changes, screen swaps and showing the game
 * menu.
 */
package com.aldetro.drasticcn.ui.VKBoard;

public interface DraSticGlViewInterface {
	public void onSizeChanged(int w, int h);
	public void doSwapScreen();
	public void gamemuneShow();
}
