/*
 * Looks up message strings in the current language and fills their placeholders; setLanguage
 * switches the language that later lookups use.
 */
package com.ixrefen.scienceengine.app.services;

/**
 * A source of translated messages for one language at a time.
 */
public interface IMessage {
    String getLanguage();

    /** @return the message for the key in the current language, or null if there is none */
    String getMessageString(String key);

    /** Fills the {n} placeholders of a message with the args. */
    String formatMessageString(String msg, Object... args);

    void setLanguage(String language);
}
