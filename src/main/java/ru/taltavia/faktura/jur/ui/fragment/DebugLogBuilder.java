package ru.taltavia.faktura.jur.ui.fragment;

/**
 * Builds the text of debug log lines.
 */
public final class DebugLogBuilder {

	private DebugLogBuilder() {
	}

	public static StringBuilder newStringBuilder(String start) {
		return new StringBuilder(start);
	}
}
