package ru.taltavia.faktura.jur;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.util.LinkedHashSet;

public class BuildConfig implements ObjectConstructor {

    public static final BuildConfig INSTANCE = new BuildConfig();

    /** The bank this build is made for (its resources are in ru.taltavia.faktura.jur.rostfinance). */
    public static final String FLAVOR = "rostfinance";

    public static final String[] CERT_PINS = new String[]{
            "H7CYBwzuE/esjDKmvN6mwIcNYczRAqJQhvPUa0yUWcs=", "fsPDVAchQ48KTT8osn9WVCkW7rUaWpzo8ReLZ4nWXVk=", "IT65JU+H4zxBeP249E4Kvfy6Chc7a6TS3QuWt/xgt4E="
    };

    public BuildConfig(ConstructorConstructor constructor) {
    }

    public BuildConfig() {
    }

    @Override
    public Object construct() {
        return new LinkedHashSet<>();
    }

    // Zig-zag decoding of a 32-bit value
    public static int decodeZigZag32(int n) {
        return -(n & 1) ^ n >>> 1;
    }

    // Zig-zag decoding of a 64-bit value
    public static long decodeZigZag64(long n) {
        return -(n & 1L) ^ n >>> 1;
    }
}
