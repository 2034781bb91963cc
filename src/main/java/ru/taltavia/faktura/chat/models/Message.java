package ru.taltavia.faktura.chat.models;

import java.util.Date;

import ru.taltavia.faktura.chat.utils.ChatDateFormatter;

/**
 * One chat message, as the chat server sends it (read by Gson) and as the app makes it when the
 * user sends one. id is the server's; locMsgId is the one the app gave a message it sent, which
 * the server's copy of that message repeats. date is in server time ("dd.MM.yyyy HH:mm:ss").
 */
public class Message implements MessageContentType.Image {

    public enum SenderType {
        FROM_USER,
        FROM_BANK
    }

    public Long id;
    public Long locMsgId;
    public String date;
    public String msg;
    public SenderType senderType;
    public String imageUrl;

    public Message(Long id, Long locMsgId, String date, String msg, SenderType senderType, String imageUrl) {
        this.id = id;
        this.locMsgId = locMsgId;
        this.date = date;
        this.msg = msg;
        this.senderType = senderType;
        this.imageUrl = imageUrl;
    }

    /**
     * The date in local time: timeDifference (local clock minus server clock, in ms) is added.
     * Null when the date is missing or does not parse.
     */
    public Date getCreatedAt(long timeDifference) {
        return ChatDateFormatter.parseDateFromServer(date, timeDifference);
    }

    public boolean isOutgoing() {
        return senderType == SenderType.FROM_USER;
    }

    public boolean isSameAuthor(Message other) {
        return other != null && other.senderType == senderType;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The same message: the same server id, or the same id the app gave it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;
        Message other = (Message) o;
        return (id != null && id.equals(other.id)) || (locMsgId != null && locMsgId.equals(other.locMsgId));
    }

    /**
     * Constant: two equal messages may share only one of their two ids.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return msg;
    }
}
