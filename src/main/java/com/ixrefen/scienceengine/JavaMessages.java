/*
 * Supplies localized message strings from two Java ResourceBundles, a base bundle and a main
 * bundle, both loaded for the current Locale. getMessageString looks in the main bundle first and
 * falls back to the base one, returning null when neither has the key. setLanguage swaps the
 * Locale and reloads both bundles, and formatting goes through java.text.MessageFormat.
 */
package com.ixrefen.scienceengine;

import com.ixrefen.scienceengine.app.services.IMessage;
import com.ixrefen.scienceengine.app.utils.Platform;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class JavaMessages implements IMessage {

    Locale locale = new Locale("en");
	private ResourceBundle resourceBundle;
	private ResourceBundle baseBundle;
	private Platform platform;
	private static final String BASE_BUNDLE_NAME = "com.ixrefen.scienceengine.messages.BaseMessages";
	private static final String ROOT_BUNDLE_NAME = "com.ixrefen.scienceengine.messages.Messages";
	
	public JavaMessages(Platform platform) {
		this.platform = platform;
		load();
	}

	@Override
	public String getLanguage() {
	    return locale.getLanguage();
	}
	
	@Override
	public String formatMessageString(String message, Object... args) {
        try {
	       // quote braces that are not placeholders so MessageFormat leaves them alone
	       String s = message.replaceAll("(\\{+)(?![0-9])", "'$1'");
	       message = MessageFormat.format(s, args);		
        } catch (Exception e) {
        }
        return message;
	}
	
	@Override
	public String getMessageString(String key) {
    	try {
			String s = resourceBundle.getString(key);
			// Outside Android, iOS and the Android emulator, the string is re-decoded by taking
			// its chars as ISO-8859-1 bytes and reading those bytes as UTF-8. This assumes the
			// bundle read UTF-8 file bytes as Latin-1.
			if (platform != Platform.Android && platform != Platform.IOS && platform != Platform.AndroidEmulator) {
			    s = new String(s.getBytes("ISO-8859-1"), "UTF-8");
			}
			return s;
		} catch (MissingResourceException e) {
			// Fall back on base bundle
	    	try {
				String s = baseBundle.getString(key);
				if (platform != Platform.Android && platform != Platform.IOS && platform != Platform.AndroidEmulator) {
				    s = new String(s.getBytes("ISO-8859-1"), "UTF-8");
				}
				return s;
			} catch (MissingResourceException e1) {
				return null;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return null;
	}

	@Override
	public void setLanguage(String language) {
		locale = new Locale(language);
		load();
	}
	
	private void load() {
		try {
			// If either bundle is missing, the error is printed and any field not yet reassigned
			// keeps its previous bundle.
			baseBundle = ResourceBundle.getBundle(BASE_BUNDLE_NAME, locale);
			resourceBundle = ResourceBundle.getBundle(ROOT_BUNDLE_NAME, locale);
		} catch (MissingResourceException e) {
			System.err.println("Could not load messages file");
		}
	}

}
