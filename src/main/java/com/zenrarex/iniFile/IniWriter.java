package com.zenrarex.iniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Writes key=value pairs to a section of an .ini file or deletes a key from a section
 *
 */
public class IniWriter {
	FileOutputStream outputStream = null;
	File fileToWrite;

	public IniWriter(File fileToWrite) {
		this.fileToWrite = fileToWrite;
	}
	
	public void writeString(String section, String key, String value){
		try {
			writeTofile(section, key, value);
		} catch (IOException e) {
			System.out.println("WriteString function");
		}
	}

	/**
	 * an object of ArrayList called sectionBlocks is created to store the sections in the output file
	 * delete's the key of section that is searched count is also decreased
	 * @param section - from which key is been deleted
	 * @param key - that needs to be deleted
	 * @return - true if deleted else returns false
	 */
	public boolean deleteKey(String section, String key) {
		int sections = 0;
		try {
			sections = getSectionCount();
			if (sections > 0) {
				ArrayList<ArrayList<String>> sectionBlocks = readSections();
				if (searchSection(sectionBlocks, section)) {
					boolean deleted = false;
					for (int x = 0; x < sections; x++) {
						String sectionKey = sectionBlocks.get(x).get(0).split("=")[0].trim().toString();
						if (sectionKey.equalsIgnoreCase("[" + section + "]")) {
							boolean keyFound = isKeyExists(sectionBlocks.get(x), key);
							deleted = true;
							if (keyFound) {
								for (int i = 0; i < sectionBlocks.get(x).size(); i++) {
									if (sectionBlocks.get(x).get(i).split("=")[0].trim().toString().equalsIgnoreCase(key)) {
										// Keeps the header count in step with the lines left, e.g.
										// "[net]=3" becomes "[net]=2", so readers scan the right
										// number of lines.
										sectionBlocks.get(x).set(0, sectionKey + "=" + (Integer.parseInt(sectionBlocks.get(x).get(0).split("=")[1].trim().toString()) - 1));
										sectionBlocks.get(x).remove(i);
									}
								}
							} else
								deleted = false;

							// The file is truncated and every stored block is rewritten with CRLF
							// endings, even when the key was not found.
							outputStream = new FileOutputStream(fileToWrite);
							for (int i = 0; i < sectionBlocks.size(); i++) {
								for (int j = 0; j < sectionBlocks.get(i).size(); j++) {
									String outLine = sectionBlocks.get(i).get(j).toString() + "\r\n";
									outputStream.write(outLine.getBytes());
								}
							}
							outputStream.close();
						}
					}
					return deleted;
				}
			}
		} catch (Exception e) {
			System.out.println("In Delete Function");
		}
		return false;
	}

	/**
	 * If file exist, Writes key=value to given section.
	 * If file does not exist, creates new file and writes key=value to given section
	 * @param section : section which key is been updated
	 * @param key : given key
	 * @param value : value of given key
	 * @throws IOException : IO exception 
	 */
	private void writeTofile(String section, String key, String value) throws IOException {
		try {
			// Zero sections, including a missing or unreadable file, leads to the branch that
			// overwrites the file with one new section.
			int sections = getSectionCount();
			if (sections > 0) {
				sections = getSectionCount();
				ArrayList<ArrayList<String>> sectionBlocks = readSections();
				boolean keyFound = false;
				if (searchSection(sectionBlocks, section)) {
					for (int x = 0; x < sections; x++) {
						String sectionKey = sectionBlocks.get(x).get(0).split("=")[0].trim().toString();
						if (sectionKey.equalsIgnoreCase("[" + section + "]")) {
							keyFound = isKeyExists(sectionBlocks.get(x), key);
							if (keyFound) {
								for (int i = 0; i < sectionBlocks.get(x).size(); i++)
									if (sectionBlocks.get(x).get(i).split("=")[0].trim().toString().equalsIgnoreCase(key)) {
										// Keeps the key's own spelling and spacing; only the value
										// after "=" is replaced.
										String keyPart = sectionBlocks.get(x).get(i).split("=")[0];
										sectionBlocks.get(x).set(i, keyPart + "=" + value);
									}
							} else {
								sectionBlocks.get(x).add(key + "=" + value);
								// The new line goes at the end of the block, so the count must
								// grow by one for it to be read, e.g. "[net]=2" becomes "[net]=3".
								sectionBlocks.get(x).set(0, sectionKey + "="+ (Integer.parseInt(sectionBlocks.get(x).get(0).split("=")[1]. trim().toString()) + 1));
							}
							outputStream = new FileOutputStream(fileToWrite);
							for (int i = 0; i < sectionBlocks.size(); i++) {
								for (int j = 0; j < sectionBlocks.get(i).size(); j++) {
									String outLine = sectionBlocks.get(i).get(j).toString() + "\r\n";
									outputStream.write(outLine.getBytes());
								}
							}
							outputStream.close();
						}
					}
				} else {
					ArrayList<String> addSection = new ArrayList<String>();
					// A new section is appended after all existing blocks with a count of 1.
					addSection.add("[" + section + "]" + "=" + 1);
					addSection.add(key + "=" + value);
					sectionBlocks.add(addSection);
					outputStream = new FileOutputStream(fileToWrite);
					for (int i = 0; i < sectionBlocks.size(); i++) {
						for (int j = 0; j < sectionBlocks.get(i).size(); j++) {
							String outLine = sectionBlocks.get(i).get(j).toString() + "\r\n";
							outputStream.write(outLine.getBytes());
						}
					}
					outputStream.close();
				}
			} else {
				outputStream = new FileOutputStream(fileToWrite);
				// Unlike the rewrite branches, this leaves no line break after the last line.
				String line = "[" + section + "]" + "=" + 1 + "\r\n" + key + "=" + value;
				outputStream.write(line.getBytes());
				outputStream.close();
			}
		} catch (Exception e) {
			System.out.println("In WriteToFile function");
		}
	}

	/**
	 * checks if the given key exists in the list
	 * @param sectionLines : list of data read from ini file
	 * @param key : given key
	 * @return : true if given key is found in sectionLines
	 */
	private boolean isKeyExists(ArrayList<String> sectionLines, String key) {
		for (int i = 0; i < sectionLines.size(); i++) {
			// Compares the text before the first "=" without trimming, so "key =v" does not match
			// "key".
			if (sectionLines.get(i).toString().split("=")[0].equalsIgnoreCase(key)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * checks if given section exists in list sectionBlocks
	 * @param sectionBlocks : list of data read from ini
	 * @param section : given section
	 * @return : true if given section is found in sectionBlocks
	 */
	private boolean searchSection(ArrayList<ArrayList<String>> sectionBlocks, String section) {	
		for (int i = 0; i < sectionBlocks.size(); i++) {
			for (int j = 0; j < sectionBlocks.get(i).size(); j++) {
				// Every line is checked, not just headers, so a key line starting with "[section]"
				// also counts as a match.
				if ((sectionBlocks.get(i).get(j).split("=")[0].trim()).toString().equalsIgnoreCase("[" + section + "]"))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * checks for number of sections present in a file
	 * @return - number of sections 
	 */
	private int getSectionCount() {
		int sections = 0;
		FileInputStream inputStream = null;
		BufferedReader reader = null;

		try {
			inputStream = new FileInputStream(fileToWrite);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;

			while ((line = reader.readLine()) != null) {
				// Key lines holding both brackets are counted as sections too.
				if (line.contains("[") && line.contains("]")) {
					sections++;
				}
			}
		} catch (Exception e) {
			System.out.println("getSectionCount function");
		} finally {
			try {
				if (reader != null) 
					reader.close();
				if (inputStream != null) 
					inputStream.close();
			} catch (Exception e1) {
				System.out.println("getSectionCount function : finally Block");
			}
		}
		return sections;
	}
	
	/**
	 * reads section and key present in that section into an arraylist seperately 
	 * @return - sectionBlocks - temporary array list
	 */
	private ArrayList<ArrayList<String>> readSections() {
		ArrayList<ArrayList<String>> sectionBlocks = new ArrayList<ArrayList<String>>();
		FileInputStream inputStream = null;
		BufferedReader reader = null;
		String line;

		try {
			inputStream = new FileInputStream(fileToWrite);
			reader = new BufferedReader(new InputStreamReader(inputStream));

			while ((line = reader.readLine()) != null) {
				// Lines outside a section's counted block are skipped here, so they are dropped
				// when the file is rewritten.
				if (line.contains("[")) {
					if (line.contains("]")) {
						ArrayList<String> sectionLines = new ArrayList<String>();
						int keys = Integer.parseInt(line.split("=")[1].trim().toString());
						sectionLines.add(line);

						// Exactly N lines are taken after each header; if the file ends first,
						// null entries are stored.
						for (int i = 0; i < keys; i++) {
							line = reader.readLine();
							sectionLines.add(line);
						}
						sectionBlocks.add(sectionLines);
					}
				}
			}
		} catch (Exception e) {
			// A header without a number after "=" stops reading, but the blocks read so far are
			// still returned.
			System.out.println("readSections Function");
		} finally {
			try {
				if (reader != null) 
					reader.close();
				if (inputStream != null) 
					inputStream.close();
			} catch (Exception e1) {
				System.out.println("readSections function : finally block");
			}
		}
		return sectionBlocks;
	}
}
