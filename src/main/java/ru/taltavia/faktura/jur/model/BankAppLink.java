package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.rostfinance.R;

/**
 * The bank's own apps in the app stores, offered on the contacts screen when the link (a string
 * resource) is not empty.
 */
public enum BankAppLink {
    GOOGLE_PLAY(R.string.bank_app_link_google_play, R.drawable.ic_bank_app_google_play, R.string.bank_app_google_play),
    APP_GALLERY(R.string.bank_app_link_app_gallery, R.drawable.ic_bank_app_app_gallery, R.string.bank_app_app_gallery);

    public final int link;
    public final int icon;
    private final int name;

    BankAppLink(int link, int icon, int name) {
        this.link = link;
        this.icon = icon;
        this.name = name;
    }

    public int getName() {
        return name;
    }
}
