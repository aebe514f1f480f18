package com.zenrarex.iniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Reads the value of a key from a particular section of an .ini file
 *
 */
public class IniReader {
	FileInputStream inputStream = null;
	BufferedReader reader = null;
	File fileToRead;

	public IniReader(File fileToRead) {
		this.fileToRead = fileToRead;
	}

	/**
	 * reads value associated with given key in section
	 * @param section - from which we need value from key
	 * @param key - for which we need value from section
	 * @param defaultValue - default value returned if the key cannot be read
	 */
	public String readString(String section, String key, String defaultValue) {
		String value = readFromFile(section, key, defaultValue);
		// A value that matches the default apart from letter case is returned with the default's
		// casing.
		if (value.equalsIgnoreCase(defaultValue)) {
			value = defaultValue;
		}
		// Runs after every read, including failed ones, since readFromFile leaves both streams
		// open.
		closeStreams();
		return value;
	}
	
	/**
	 * Reads ini file and for given section and key value is retrieved
	 * @param section : section in which key belongs to.
	 * @param key : given key to retrieve value from section
	 * @param defaultValue - default value returned if the key cannot be read
	 * @return : value of given key
	 */
	private String readFromFile(String section, String key, String defaultValue) {
		try {
			inputStream = new FileInputStream(fileToRead);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = reader.readLine()) != null) {
				// Headers have the form "[section]=N", where N is how many key lines follow. Only
				// those N lines are searched for the key.
				if ((line.split("=")[0].trim()).trim().equalsIgnoreCase("[" + section + "]")) {
					int count = Integer.parseInt(line.split("=")[1].trim().toString());
					for (int i = 0; i < count; i++) {
						line = reader.readLine();
						if (line != null && line.split("=")[0].trim().toString().equalsIgnoreCase(key)) {
							// Everything after the first "=" is the value, so "path=a=b" yields "a=b".
							return line.split("=", 2)[1].trim().toString();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing file or a header without a number, falls through to
			// the default.
			System.out.println("readFromFile File Function");
		}
		return defaultValue;
	}
	
	/**
	 * closes the streams opened for reading the ini file
	 */
	private void closeStreams(){
		try {
			if (reader != null)
				reader.close();
			if (inputStream != null)
				inputStream.close();
		} catch (Exception e) {
			System.out.println("readFromFile File Function : After Finally Block");
		}
	}
}
