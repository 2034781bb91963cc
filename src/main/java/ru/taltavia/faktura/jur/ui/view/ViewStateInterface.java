/*
 * Contract for a screen that adds or removes progress, saves state into a Bundle and exposes a
 * repeat button.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.os.Bundle;
import android.view.View;

public interface ViewStateInterface {
	void setProgressAdd();

	void setProgressRemove();

	boolean progressHide();

	void saveState(Bundle outState);

	View getRepeatBtn();
}
