package ru.taltavia.faktura.jur.ui.dialog;

@SuppressWarnings("unused")
public final class ButtonCodes {

	/**
	 * NEXT and VIEW are the only codes valueOf can return.
	 */
	public final static int NEXT = 1;

	public final static int VIEW = 2;

	public final static int AUTH_ERROR = 3;

	/**
	 * Returns the name stored for the given code, or "null" for an unknown one.
	 */
	public static String stringValueOf(int btn) {
		// These names are not the ones valueOf accepts. For example, NEXT gives "OK" here, and
		// valueOf("OK") throws.
		switch (btn) {
			case NEXT: return "OK";
			case VIEW: return "BAD_CONFIG";
			case AUTH_ERROR: return "AUTH_ERROR";
			default: return "null";
		}
	}

	/**
	 * Returns the button code for the given name.
	 *
	 * @throws IllegalArgumentException if the name is neither "NEXT" nor "VIEW"
	 * @throws NullPointerException     if the argument is null
	 */
	public static int valueOf(String name) {
		if (name == null) throw new NullPointerException("Name is null");
		switch (name) {
			case "NEXT": return NEXT;
			case "VIEW": return VIEW;
			default: throw new IllegalArgumentException("No enum constant ru.taltavia.faktura.jur.ui.dialog.WarningDialogFragment.Button.".concat(name));
		}
	}

	/**
	 * Holds constants only and is never instantiated.
	 */
	private ButtonCodes() {}
}
