package ru.taltavia.faktura.jur.ui.adapter;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.AdapterElementWithDate;
import ru.taltavia.faktura.jur.utils.TimeUtils;

/**
 * Lists of dated rows shown with a date header before each day: a null entry stands for the
 * header, and the header shows the date of the row after it.
 */
public final class AdapterElements {

    private AdapterElements() {
    }

    public static boolean isElement(List<? extends AdapterElementWithDate> list, int position) {
        return list.get(position) != null;
    }

    public static String getDate(List<? extends AdapterElementWithDate> list, int position) {
        return list.get(position + 1).getDate();
    }

    /**
     * Returns the rows with a null header before the first row of each day. The rows keep their
     * order, so they must come sorted by date.
     */
    public static <T extends AdapterElementWithDate> List<T> withDateHeaders(List<T> elements) {
        List<T> list = new ArrayList<>();
        if (elements == null) return list;
        String lastDate = null;
        for (T element : elements) {
            if (lastDate == null || !TimeUtils.isSameDay(lastDate, element.getDate())) {
                list.add(null);
                lastDate = element.getDate();
            }
            list.add(element);
        }
        return list;
    }
}
