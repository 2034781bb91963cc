/*
 * Integer codes for chat message types, together with their wire names. values() and name() let a
 * received type string be mapped back to its code; name() throws NullPointerException for any code
 * other than 1 to 6, so a request with an unnamed type cannot be built.
 */
package ru.taltavia.faktura.jur.api.chat;

public final class ChatRequestType {

    public static final int CREATE_CHAT = 1;
    public static final int CHAT = 2;
    public static final int HISTORY = 3;
    public static final int GET_HISTORY = 4;
    public static final int SEND_MESSAGE = 5;
    public static final int INCOMING = 6;

    public static int[] values() {
        return new int[]{CREATE_CHAT, CHAT, HISTORY, GET_HISTORY, SEND_MESSAGE, INCOMING};
    }

    public static String name(int type) {
        switch (type) {
            case CREATE_CHAT:
                return "CREATE_CHAT";
            case CHAT:
                return "CHAT";
            case HISTORY:
                return "HISTORY";
            case GET_HISTORY:
                return "GET_HISTORY";
            case SEND_MESSAGE:
                return "SEND_MESSAGE";
            case INCOMING:
                return "INCOMING";
        }
        throw new NullPointerException();
    }
}
