package ru.taltavia.faktura.jur.api.network;

import android.content.Context;

import androidx.constraintlayout.core.SolverVariable$Type$EnumUnboxingSharedUtility;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.RestrictedComponentContainer;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;

public final class Resource$Status$EnumUnboxingLocalUtility implements ComponentFactory {
    public static final Resource$Status$EnumUnboxingLocalUtility INSTANCE = new Resource$Status$EnumUnboxingLocalUtility();

    // Codes of the three resource statuses
    public static int[] _values() {
        return SolverVariable$Type$EnumUnboxingSharedUtility.values(3);
    }

    @Override
    public final Object create(ComponentContainer componentContainer) {
        // Builds heartbeat info from the container's Context and the set of HeartBeatConsumer
        // components.
        return new DefaultHeartBeatInfo(((RestrictedComponentContainer) componentContainer).get(Context.class), ((RestrictedComponentContainer) componentContainer).setOf(HeartBeatConsumer.class));
    }
}
