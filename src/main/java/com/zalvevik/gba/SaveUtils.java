/*
 * Names a save-state file; for example, "game" with slot 10 gives game.st10 in the save folder.
 */
package com.zalvevik.gba;

import java.io.File;

public class SaveUtils {
	public static File getStateFile(String romName,int slot){
		File fg= MakeAllDir.gsave();
		return new File(fg,romName+".st"+slot);
	}
}
