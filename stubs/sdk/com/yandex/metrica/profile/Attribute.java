// Stand-in for Yandex AppMetrica's profile Attribute (com.yandex.android:mobmetricalib): custom string and
// boolean attributes of a UserProfile, each giving one update with its value.
package com.yandex.metrica.profile;

public final class Attribute {

    private Attribute() {
    }

    public static Custom customString(String key) {
        return new Custom(key);
    }

    public static Custom customBoolean(String key) {
        return new Custom(key);
    }

    public static final class Custom {
        private final String key;

        Custom(String key) {
            this.key = key;
        }

        public Update withValue(String value) {
            return new Update(key, value);
        }

        public Update withValue(boolean value) {
            return new Update(key, value);
        }
    }

    public static final class Update {
        private final String key;
        private final Object value;

        Update(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }
}
