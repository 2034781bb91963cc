/*
 * Lists dashboard event kinds. Each kind bundles drawable and string resource ids, a JSON field
 * name and a request path for its counter, and a title and image for the events screen.
 * NO_RESOURCE marks a missing resource id, and null marks a missing name or path. getByName maps
 * text to a constant ignoring case, and getListUrl gives a list endpoint for the two kinds that
 * have one.
 */
package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.rostfinance.R;

public enum EventType {
    PAYMENT_TO_SIGN(R.drawable.rounded_count_bg, R.string.event_payment_to_sign, R.string.event_payment_to_sign_title,
            R.string.event_no_payment_to_sign, R.drawable.empty_payments_to_sign, "paymentsToSign", "getPaymentsToSignCounter", R.string.events_title, EventType.NO_RESOURCE),
    PAYMENT_RETURNED(R.drawable.rounded_count_red_bg, R.string.event_payment_returned, R.string.event_payment_returned_title,
            R.string.event_no_payment_returned, R.drawable.empty_payments_returned, "paymentsReturned", "getRejectedPaymentsCounter", R.string.events_title, EventType.NO_RESOURCE),
    URGENT_DOCUMENTS(R.drawable.rounded_count_red_bg, R.string.event_urgent_documents, R.string.event_urgent_documents_title,
            R.string.event_no_urgent_documents, R.drawable.empty_documents_urgent, "urgentMessage", "getUrgentFreeDocumentsCounter", R.string.events_title, EventType.NO_RESOURCE),
    RETURNED_DOCUMENTS(R.drawable.rounded_count_red_bg, R.string.event_returned_documents, R.string.event_returned_documents_title,
            R.string.event_no_returned_documents, R.drawable.empty_payments_returned, "freeDocumentsRejectedNew", "getNewRejectedFreeDocumentsCounter", R.string.events_title, EventType.NO_RESOURCE),
    BOOKER_CALENDAR(R.drawable.rounded_count_bg, R.string.event_booker, R.string.event_booker_title, R.string.no_objects, EventType.NO_RESOURCE, "bookerEvents", "getBookerEvents", R.string.calendar_booker_title, R.drawable.ic_booker_calendar),
    /**
     * Has no background, text, empty image, JSON name or counter path, so readers of those fields
     * must expect NO_RESOURCE and null here.
     */
    INN_CHECK(EventType.NO_RESOURCE, EventType.NO_RESOURCE, R.string.inn_check_title, R.string.no_objects, EventType.NO_RESOURCE, null, null, R.string.events_service_title, R.drawable.ic_control);

    /**
     * A compile-time constant, so the constants above can use it even though it is declared after
     * them.
     */
    public static final int NO_RESOURCE = -1;

    /**
     * Public, non-final fields: any assignment changes the value seen by every user of that
     * constant.
     */
    public int bg;
    public int text;
    public int title;
    public int emptyText;
    public int emptyImage;
    public String jsonName;
    public String url;
    public int eventTitle;
    public int eventImage;

    EventType(int bg, int text, int title, int emptyText, int emptyImage, String jsonName, String url, int eventTitle, int eventImage) {
        this.bg = bg;
        this.text = text;
        this.title = title;
        this.emptyText = emptyText;
        this.emptyImage = emptyImage;
        this.jsonName = jsonName;
        this.url = url;
        this.eventTitle = eventTitle;
        this.eventImage = eventImage;
    }

    /**
     * Compares against the constant name ignoring case, so "inn_check" returns INN_CHECK. A null
     * or unknown name returns null, since equalsIgnoreCase(null) is false.
     */
    public static EventType getByName(String name) {
        for (final EventType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Only PAYMENT_RETURNED and RETURNED_DOCUMENTS have a list path, given as a relative path;
     * every other type returns null.
     */
    public String getListUrl() {
        if (this == PAYMENT_RETURNED) {
            return "json/dashboard/getNewRejectedPayments";
        } else if (this == RETURNED_DOCUMENTS) {
            return "json/dashboard/getNewRejectedFreeDocuments";
        } else {
            return null;
        }
    }
}
