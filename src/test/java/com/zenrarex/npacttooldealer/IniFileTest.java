/*
 * Plain JUnit checks of IniFile's static write, read and delete methods on files in a
 * TemporaryFolder, which the rule creates for each test and removes afterwards.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenrarex.iniFile.IniFile;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IniFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aKeyWrittenIsReadBackAndADeletedKeyReadsAsTheDefault() throws Exception {
		File file = folder.newFile("settings.ini");
		IniFile.writeString(file, "VERSION", "VERSION_CODE", "7");
		IniFile.writeString(file, "NEW FEATURE", "COUNT", "2");
		IniFile.writeString(file, "VERSION", "NAME", "Dealer Tool");

		// The keys were written in upper case and are read here in lower case, so section and key
		// lookups ignore case.
		assertEquals("7", IniFile.readString(file, "version", "version_code", "1"));
		assertEquals("Dealer Tool", IniFile.readString(file, "VERSION", "NAME", ""));
		assertEquals("2", IniFile.readString(file, "NEW FEATURE", "COUNT", "0"));

		// deleteKey returns true here. Afterwards the key reads as the default passed in, and
		// other keys in the same section stay.
		assertTrue(IniFile.deleteKey(file, "VERSION", "VERSION_CODE"));
		assertEquals("1", IniFile.readString(file, "VERSION", "VERSION_CODE", "1"));
		assertEquals("Dealer Tool", IniFile.readString(file, "VERSION", "NAME", ""));
	}

	@Test
	public void aValueHoldingAnEqualsSignComesBackWhole() throws Exception {
		File file = folder.newFile("appversion.ini");
		IniFile.writeString(file, "URL", "URL_APK", "http://www.vendor.example/download.aspx?app=tool&v=2");

		// The value contains '=' characters after the first one, and the test checks that it is
		// not cut at them.
		assertEquals("http://www.vendor.example/download.aspx?app=tool&v=2", IniFile.readString(file, "URL", "URL_APK", ""));
	}
}
