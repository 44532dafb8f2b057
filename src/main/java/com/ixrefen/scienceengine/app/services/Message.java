/*
 * Resolves user-visible text in the current language through the wrapped IMessage. Keyed lookups
 * fall back to the key itself, and topic lookups fall back to the plain key. Free text is looked
 * up by fingerprint, first with the context prefix and then without, and falls back to the text
 * itself. Arguments are formatted only when some are given, so with no args the stored string
 * comes back unformatted. When a generation source is set, each untranslated fingerprinted text
 * that the source does not know is appended once to a local properties file.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.ixrefen.scienceengine.Topic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's messages in the current language, looked up through an IMessage.
 * <p>
 * Keyed messages: getMessage("Key", args). Free text (syllabus names, tutor texts, rule
 * messages) is translated through its fingerprint: getFingerprint(text) is the key under which a
 * translation of the text is stored ("FP" and 8 hex digits), optionally prefixed by a context
 * ("<context>.FP..."), which takes precedence. Without a translation the text itself is used.
 */
public class Message {
	private final IMessage messages;
	/** In i18n generation mode, the source holding the known fingerprints, and the texts found missing. */
	private IMessage generateI18N;
	/**
	 * Fingerprints already written in this run, in first-seen order; this stops the same text from
	 * being appended again on every lookup.
	 */
	private final Map<String, String> missingFingerprints = new LinkedHashMap<String, String>();

	public Message(IMessage messages) {
		this.messages = messages;
	}

	public String getLanguage() {
		return messages.getLanguage();
	}

	public void setLanguage(String language) {
		// Only a real change reaches the source, so null or the language already in use does
		// nothing.
		if (language != null && !language.equals(messages.getLanguage())) {
			messages.setLanguage(language);
		}
	}

	/** @return the message for the key with its {n} filled by the args; the key itself if there is none */
	public String getMessage(String key, Object... args) {
		String msg = messages.getMessageString(key);
		if (msg == null) {
			return key;
		}
		return args.length == 0 ? msg : messages.formatMessageString(msg, args);
	}

	/** @return the topic's own message for the key ("<Topic>.<key>"), else the message for the key */
	public String getMessage(Topic topic, String key, Object... args) {
		String msg = messages.getMessageString(topic.name() + "." + key);
		if (msg == null) {
			return getMessage(key, args);
		}
		return args.length == 0 ? msg : messages.formatMessageString(msg, args);
	}

	/** @return the translation of the text (see class comment) with its {n} filled by the args */
	public String getFPMessage(String context, String text, Object... args) {
		if (text == null) return null;
		String fingerprint = getFingerprint(text);
		// With context "Menu" the lookup tries "Menu." plus the fingerprint first, and then the
		// bare fingerprint.
		String msg = context == null ? null : messages.getMessageString(context + "." + fingerprint);
		if (msg == null) {
			msg = messages.getMessageString(fingerprint);
		}
		if (msg == null) {
			msg = text;
			recordMissing(fingerprint, text);
		}
		return args.length == 0 ? msg : messages.formatMessageString(msg, args);
	}

	/**
	 * "FP" followed by the 8 hex digits of the String hash of the text with its white space runs
	 * made single spaces and its ends trimmed; e.g. "Hello  world " gives the same as "Hello world".
	 */
	public String getFingerprint(String text) {
		// Normalizing first lets reflowed texts share a key, but a change to any other character
		// gives a new fingerprint, and the text then shows untranslated.
		String normalized = text.trim().replaceAll("\\s+", " ");
		String hex = Integer.toHexString(normalized.hashCode());
		while (hex.length() < 8) hex = "0" + hex;
		return "FP" + hex;
	}

	/**
	 * Turns on i18n generation: fingerprinted texts that the given source does not know are
	 * written as "fingerprint=text" lines to i18n/Messages_generated.properties (local storage).
	 */
	public void setGenerateI18N(IMessage generateI18N) {
		this.generateI18N = generateI18N;
	}

	private void recordMissing(String fingerprint, String text) {
		// Writes nothing when generation is off, when the fingerprint was already recorded, or
		// when the source already has it.
		if (generateI18N == null || missingFingerprints.containsKey(fingerprint)
				|| generateI18N.getMessageString(fingerprint) != null) return;
		missingFingerprints.put(fingerprint, text);
		FileHandle file = Gdx.files.local("i18n/Messages_generated.properties");
		// Newlines are escaped as \n so each entry stays on a single properties line, and the file
		// is appended to rather than rewritten.
		file.writeString(fingerprint + "=" + text.trim().replace("\n", "\\n") + "\n", true, "UTF-8");
	}
}
