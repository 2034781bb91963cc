// Stand-in for Yandex AppMetrica's UserProfile (com.yandex.android:mobmetricalib): a list of attribute
// updates, built as the app builds it.
package com.yandex.metrica.profile;

import java.util.ArrayList;
import java.util.List;

public final class UserProfile {
    private final List<Attribute.Update> updates;

    private UserProfile(List<Attribute.Update> updates) {
        this.updates = updates;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return updates.toString();
    }

    public static final class Builder {
        private final List<Attribute.Update> updates = new ArrayList<>();

        public Builder apply(Attribute.Update update) {
            updates.add(update);
            return this;
        }

        public UserProfile build() {
            return new UserProfile(new ArrayList<>(updates));
        }
    }
}
