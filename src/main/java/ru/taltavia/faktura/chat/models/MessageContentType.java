package ru.taltavia.faktura.chat.models;

/**
 * Kinds of message content besides plain text, each with what the message list needs to show it.
 */
public interface MessageContentType {

    /**
     * A message that carries a picture; a null URL shows it as text.
     */
    interface Image {
        String getImageUrl();
    }
}
