/*
 * Loads key/value message text from internal properties files into a map and fills numbered
 * placeholders in messages. setLanguage, also run by the constructor with "en", rebuilds the map
 * from a base file, a general file and a language file in that order, so later files override
 * earlier keys. Values are unescaped once at load, with MessageFormat-style quoting, and
 * formatting later substitutes {n} by plain concatenation.
 */
package com.ixrefen.scienceengine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.ixrefen.scienceengine.app.services.IMessage;

import java.util.HashMap;
import java.util.Map;

public class BasicMessages implements IMessage {

    private Map<String, String> i18nMessages = new HashMap<String, String>();
    private String language;

	public BasicMessages() {
		setLanguage("en");
	}

	@Override
	public String getLanguage() {
	    return language;
	}
	/**
	 * If there is no Gdx file system or the file is missing, it returns silently and leaves the
	 * map unchanged. Keys are split at the first '=', so values may hold '='.
	 */
	private void loadMessages(Map<String, String> i18nMap, String messagesFilePath) {
	    if (Gdx.files == null) return;
		FileHandle file = Gdx.files.internal(messagesFilePath);
		if (!file.exists()) {
			return;
		}
		String contents = file.readString("UTF8");
		String[] contentLines = contents.split("\n");
		for (String line : contentLines) {
			if (line.length() == 0 || line.charAt(0) == '#') continue; // Blank or comment lines
			int equalPos = line.indexOf("=");
			if (equalPos == -1) {
				Gdx.app.error("com.ixrefen.scienceengine", "Improper message line: " + line);
				continue;
			}
			String key = line.substring(0, equalPos).trim();
			String value = cleanupString(line.substring(equalPos+1)).trim();
			i18nMap.put(key, value);
		}
	}
	
	private String cleanupString(String value) {
		String s = value.replace("\\n", "\n");
		// Lines are split on \n only, so a Windows line ending leaves a trailing \r that is
		// removed here.
		if (s.endsWith("\r")) s = s.substring(0, s.length() - 1);
		StringBuilder sb = new StringBuilder();
		// Each step peeks at the next character, so the loop stops one short of the end; It''s
		// becomes It's and '{0}' becomes {0}.
		int i = 0;
		// Process quotes according to the rules of Java MessageFormat
		for (; i < s.length() - 1; i++) {
			char c = s.charAt(i);
			char d = s.charAt(i + 1);
			if (c == '\'' && d != '\'') { // Single ' starts a quoted section
				// Copy up to the closing '
				for( ; i < s.length() - 1; i++) {
					d = s.charAt(i + 1);
					if (d == '\'') break; 
					sb.append(d);
				}
				i++; // skip ' 
			} else if (c == '\'' && d == '\'') {
				sb.append(c);
				i++;
			} else {
				sb.append(c);
			}
		}
		// Adds the last character only if the loop left it: for ab, i stops at 1 and b is added
		// here, while for 'x' the closing quote pushes i past the end.
		if (s.length() > 0 && i < s.length()) {  // Last character
			sb.append(s.charAt(s.length() - 1));
		}
		return sb.toString();
	}
	
	@Override
	public String getMessageString(String key) {
		return i18nMessages.get(key);
	}
	
	/**
	 * "\\n" is converted to "\n" 
	 * Replaces {0..9} with arguments. The rest of the braces are protected from replacement.
	 */
	@Override
	public String formatMessageString(String message, Object... args) {
	    // An empty message returns at once. Messages from the files were unquoted at load, so
	    // only "\\n" is converted here.
	    if (message.length() == 0) return message;
		String s = message.replace("\\n", "\n");
		// On a formatting failure the converted but unformatted string is returned.
		try {
		  s = format(s, args);
		} catch (Exception e) {
		}
        return s;
	}

	/* 
	 * Reloads the messages for the given language.
	 */
	@Override
	public void setLanguage(String language) {
        i18nMessages = new HashMap<String, String>();
		loadMessages(i18nMessages, "messages/BaseMessages.properties");
		loadMessages(i18nMessages, "messages/Messages.properties");
		loadMessages(i18nMessages, "messages/Messages_" + language + ".properties");
		this.language = language;		
	}

	/**
	 * Replaces {n} or {n,...} with args[n] by toString concatenation and ignores any format type
	 * after the comma. Braces whose content does not start with a digit are copied as they are.
	 * Example: {0} of {x} with the argument 3 gives 3 of {x}.
	 */
	private static String format(String format, Object... args) {
        if (args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int cur = 0;
        int len = format.length();
		while (cur < len) {
            int fi = format.indexOf('{', cur);
            if (fi == -1) {
                sb.append(format.substring(cur, len));
                break;
            }
            sb.append(format.substring(cur, fi));
            int si = format.indexOf('}', fi);
            if (si == -1) {
                sb.append(format.substring(fi));
                break;
            }
            String nStr = format.substring(fi + 1, si);
            int commaPos = nStr.indexOf(",");
            if (commaPos != -1) {
          	  nStr = nStr.substring(0, commaPos).trim();
            }
            if (nStr.length() == 0
                    || nStr.charAt(0) < '0' || nStr.charAt(0) > '9') {
                sb.append(format.substring(fi, si + 1));
                cur = si + 1;
                continue;
            }
            int i;
            try {
                i = Integer.parseInt(nStr);
                // An index beyond args or a non-numeric index throws here, and the whole
                // unformatted string is returned rather than a partial result.
                sb.append(args[i]);
            } catch (Exception e) {
                Gdx.app.error("com.ixrefen.scienceengine", "BasicMessages: ", e);
                return format;
            }
            cur = si + 1;
        }
        return sb.toString();
    }
}
