package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.rostfinance.R;

/**
 * What the user does to a document: the button text (name), the confirmation screen's title and
 * its confirmed message. 0 means none (the screen keeps its own text).
 */
public enum Action {
    NONE(0, 0, 0),
    SAVE(R.string.action_save, R.string.action_save_title, R.string.action_save_message),
    SEND(R.string.action_send, R.string.action_send_title, R.string.action_send_message),
    SIGN(R.string.action_sign, R.string.action_sign_title, R.string.action_sign_message),
    EDIT(R.string.action_edit, 0, 0),
    COPY(R.string.action_copy, 0, 0),
    DELETE(R.string.action_delete, R.string.action_delete_title, R.string.action_delete_message),
    REVOKE(R.string.action_revoke, R.string.action_revoke_title, R.string.action_revoke_message),
    REPEAT(R.string.action_repeat, 0, 0),
    REPLY(R.string.action_reply, 0, 0),
    SHARE(R.string.action_share, 0, 0),
    EXPORT(R.string.action_export, 0, 0),
    BLOCK_CORP_CARD(R.string.action_block_corp_card, R.string.action_block_corp_card_title,
            R.string.action_block_corp_card_message),
    UNBLOCK_CORP_CARD(R.string.action_unblock_corp_card, R.string.action_unblock_corp_card_title,
            R.string.action_unblock_corp_card_message),
    SERVICE_PACKAGE_SET(R.string.action_service_package_set, R.string.action_service_package_set_title,
            R.string.action_service_package_set_message),
    SERVICE_PACKAGE_CHANGE(R.string.action_service_package_change, R.string.action_service_package_change_title,
            R.string.action_service_package_change_message),
    WHITE_ACCOUNTING_CONNECTION(R.string.action_white_accounting_connection,
            R.string.action_white_accounting_connection_title, 0);

    private final int name;
    private final int title;
    private final int message;

    Action(int name, int title, int message) {
        this.name = name;
        this.title = title;
        this.message = message;
    }

    public int getName() {
        return name;
    }

    public int getTitle() {
        return title;
    }

    public int getMessage() {
        return message;
    }

    /**
     * The constant of that name; a null or unknown name gives NONE.
     */
    public static Action getActionByName(String name) {
        if (name != null) {
            for (Action action : values()) {
                if (action.name().equals(name)) {
                    return action;
                }
            }
        }
        return NONE;
    }

    /**
     * The action a document's signatureAvailability allows: SIGN or SEND by name, otherwise NONE.
     */
    public static Action getActionByAvailability(String availability) {
        Action action = getActionByName(availability);
        return action == SIGN || action == SEND ? action : NONE;
    }
}
