/*
 * Maps the one-letter type codes in point data to map point types. Each type has two drawable
 * resources: pointer and icon. getByType matches codes without regard to case and falls back to
 * ATM when nothing matches, including a null code. BASE and POST are fixed groupings of these
 * types, and ATM belongs to both.
 */
package ru.taltavia.faktura.jur.platform_services.maps;

import java.util.ArrayList;
import java.util.Arrays;

import ru.taltavia.faktura.jur.rostfinance.R;

public enum PointType {
    ATM("A", R.drawable.ic_map_atm_pointer, R.drawable.ic_map_atm),
    OFFICE_BANK("D", R.drawable.ic_map_office_pointer, R.drawable.ic_map_office),
    /**
     * TERMINAL reuses the ATM pointer drawable and differs only in its icon.
     */
    TERMINAL("T", R.drawable.ic_map_atm_pointer, R.drawable.ic_map_terminal),
    ATM_PARTNER("P", R.drawable.ic_map_atm_partner_pointer, R.drawable.ic_map_atm_partner),
    OFFICE_MFC("M", R.drawable.ic_map_office_mfc_pointer, R.drawable.ic_map_office_mfc),
    OFFICE_POST_BANK("B", R.drawable.ic_map_office_post_be_pointer, R.drawable.ic_map_office_post_be),
    OFFICE_POST_POST("E", R.drawable.ic_map_office_post_pe_pointer, R.drawable.ic_map_office_post_pe),
    OFFICE_PARTNER("U", R.drawable.ic_map_office_partner_pointer, R.drawable.ic_map_office_partner),
    OFFICE_MINI("R", R.drawable.ic_map_office_mini_pointer, R.drawable.ic_map_office_mini),
    OFFICE_CLIENT("K", R.drawable.ic_map_office_client_pointer, R.drawable.ic_map_office_client),
    OFFICE_POST_RU("W", R.drawable.ic_map_office_post_pointer, R.drawable.ic_map_office_post),
    ;

    /**
     * These are ordinary mutable ArrayLists, so any caller that changes one changes it for every
     * user.
     */
    public static final ArrayList<PointType> BASE = new ArrayList<>(Arrays.asList(OFFICE_BANK, TERMINAL, ATM));
    public static final ArrayList<PointType> POST = new ArrayList<>(Arrays.asList(OFFICE_CLIENT, OFFICE_POST_BANK, OFFICE_MINI, OFFICE_POST_POST, OFFICE_POST_RU, OFFICE_MFC, ATM, ATM_PARTNER));

    public String type;
    public int pointer;
    public int icon;

    PointType(String type, int pointer, int icon) {
        this.type = type;
        this.pointer = pointer;
        this.icon = icon;
    }

    /**
     * Scans values() in declaration order, e.g. "d" returns OFFICE_BANK, while "X" or null returns
     * ATM.
     */
    public static PointType getByType(String type) {
        for (PointType pointType : PointType.values()) {
            if (pointType.type.equalsIgnoreCase(type)) return pointType;
        }
        return ATM;
    }
}
