/*
 * Checks whether a ROM file's header declares the same BIOS type as the alternative BIOS files
 * that ImportBIOS finds.
 */
package com.aldetro.drasticcn.ui;

import com.aldetro.drasticcn.Mobel.ImportBIOS;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class LylUtil {
	static int biosFlags = -1;
	public static boolean matchesBiosType(File rom) {
		boolean matches = false;
		// biosFlags starts at -1, so the file system is scanned only on the first call and the
		// result is reused after that.
		if(biosFlags < 0) {
	    	biosFlags =  ImportBIOS.getBiosBin();
	    }
		try {
			DataInputStream din = new DataInputStream(new FileInputStream(rom));
			// bits 2-3 of the header byte at 0x24 hold the BIOS type
			din.skipBytes(0x24);
			// If the file ends early, read() returns -1 and the shift and mask turn it into 3. Any
			// exception leaves the result false.
			int b = din.read();
			b = (b >>> 2) & 0x3;
			if(biosFlags == b)
				matches = true;
			din.close();
		}catch(Exception e){}
		return matches;
	}
}
