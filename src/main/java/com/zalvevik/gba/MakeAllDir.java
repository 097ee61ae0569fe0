/*
 * Creates on demand, and returns, named subdirectories of one fixed root folder.
 */
package com.zalvevik.gba;

import com.midatec.app.data.DataConest;

import java.io.File;

public class MakeAllDir {
	private static File rootDir = new File(DataConest.SDPATH+"/pujia/GBA", "SO");
	static{
		rootDir.mkdir();
	}
	public static File getConfigDir(){
		return mkdir("config");
	}
	private static File mkdir(String name){
		File dir = new File(rootDir, name);
		// Only one level is created and a failure is ignored, so the File is returned either way.
		dir.mkdir();
		return dir;
	}
	public static File gsave(){
		return mkdir("save");
	}
	public static File gcheat(){
		return mkdir("cheat");
	}
	public static File gscreenshot(){
		return mkdir("screenshot");
	}
}
