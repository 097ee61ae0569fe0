/*
 * Reads the key=value entries of one bracketed section, named by id, from an INI-style stream into
 * Properties. It returns null if the section is absent or reading fails, and an empty Properties
 * if the section has no valid entries.
 */
package com.zalvevik.gba;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ReadALLROMCONFIG {
	public static Properties readallromconfig(InputStream is,String id){
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		Properties properties = null;
		try {
			String header="["+id+"]";
			String line;
			// skip ahead to the section header of this id
			while (true){
				line=reader.readLine();
				// The header must start the line exactly, with no leading spaces.
				if(line==null||line.startsWith(header)){
					break;
				}
			}
			if (line!=null){
				properties = new Properties();
				// read key=value pairs until the next section or end of input
				while (true){
					line=reader.readLine();
					if (line==null){
						break;
					}
					line=line.trim();
					if (line.length()==0||line.charAt(0)=='#'){
						continue;
					}
					if (line.charAt(0)=='['){
						break;
					}
					int index=line.indexOf('=');
					if (index>=0){
						String name=line.substring(0, index).trim();
						String value=line.substring(index+1).trim();
						// Lines with an empty name, an empty value or no '=' are skipped.
						if (name.length()>0&&value.length()>0){
							properties.setProperty(name, value);
						}
					}
				}
			}
		}catch (IOException e) {
			return null;
		}catch (Throwable e) {
			return null;
		}
		try {
			// This also closes the caller's stream.
			reader.close();
		} catch (IOException e) {
			
		}
		return  properties;
	}
}
