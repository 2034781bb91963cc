package ru.taltavia.faktura.jur.model;

import androidx.constraintlayout.core.SolverVariable$Type$EnumUnboxingSharedUtility;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.platforminfo.GlobalLibraryVersionRegistrar;
import com.google.firebase.platforminfo.LibraryVersion;

import java.util.Objects;

/**
 * Supplies a DefaultUserAgentPublisher to the component container. It also holds the int-ordinal
 * helpers for the BankContactsType values.
 */
public final class BankContactsType$EnumUnboxingLocalUtility implements ComponentFactory {
    public static final BankContactsType$EnumUnboxingLocalUtility INSTANCE = new BankContactsType$EnumUnboxingLocalUtility();

    @Override
    public Object create(ComponentContainer container) {
        // The cast expects a RestrictedComponentContainer. Any other container type throws
        // ClassCastException here.
        RestrictedComponentContainer restricted = (RestrictedComponentContainer)container;
        return new DefaultUserAgentPublisher(restricted.setOf(LibraryVersion.class),
                GlobalLibraryVersionRegistrar.getInstance());
    }

    // Ordinals of the unboxed BankContactsType enum: 1 = CURRENT, 2 = ALL.
    public static int[] _values() {
        return SolverVariable$Type$EnumUnboxingSharedUtility.values(2);
    }

    public static String name(int ordinal) {
        if (ordinal == 1) {
            return "CURRENT";
        }
        // Any ordinal other than 1 or 2, including 0, throws a NullPointerException through throw
        // null.
        if (ordinal != 2) {
            throw null;
        }
        return "ALL";
    }

    public static int valueOf(String name) {
        Objects.requireNonNull(name, "Name is null");
        if (name.equals("CURRENT")) {
            return 1;
        }
        // Matching is exact and case-sensitive, so "all" is rejected. A null name has already
        // failed above with "Name is null".
        if (!name.equals("ALL")) {
            throw new IllegalArgumentException("No enum constant ru.taltavia.faktura.jur.model.BankContactsType.".concat(name));
        }
        return 2;
    }
}
