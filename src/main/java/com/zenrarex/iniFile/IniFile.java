package com.zenrarex.iniFile;

import java.io.File;

/**
 * This IniFile class has the ability to write a string to the .ini file so that
 * it can be reused that key to get the value, it can delete the requets key from
 * the .ini file.
 * 
 * Key is associated with value in a key=value structure without spaces in between 
 * for each section to which it belongs.
 * 
 */
public class IniFile {
	/**
	 * This method creates a new object of IniWriter to write to the ini file
	 * @param fileToWrite - file created by pathname of an ini file
	 * @param section - to write into particular section
	 * @param key - to write key=values in associated with section
	 * @param value - to set value to key
	 */
	public static void writeString(File fileToWrite, String section, String key, String value){
		// Each call opens the file afresh and caches nothing between calls. Write failures are
		// only printed and are never reported to the caller.
		IniWriter iniWriter=new IniWriter(fileToWrite);
		iniWriter.writeString(section, key, value);
	}
	
	/**
	 * This method creates a new object of IniReader to read the ini file
	 * @param fileToRead - file created by pathname of an ini file
	 * @param section - from which we need value from key 
	 * @param key - to get value that is associated with this key
	 * @param defaultValue - default value returned if the key cannot be read
	 * @return - returns requested value of key
	 */
	public static String readString(File fileToRead, String section, String key, String defaultValue){
		// Returns defaultValue unchanged if the file, the section or the key cannot be read.
		IniReader iniReader=new IniReader(fileToRead);
		return iniReader.readString(section, key, defaultValue);
	}
	
	/**
	 * This method creates a new object of IniWriter to delete a key from a section
	 * @param fileToWrite - file created by pathname of an ini file
	 * @param section - section from which the key is deleted
	 * @param key - requested key to be deleted
	 * @return - returns true if deleted successfully else return false
	 */
	public static boolean deleteKey(File fileToWrite, String section, String key) {
		// Returns false when the file has no section header, the section is absent, or the key is
		// not in it.
		IniWriter iniWriter=new IniWriter(fileToWrite);
		return(iniWriter.deleteKey(section,key));	
	}
}
