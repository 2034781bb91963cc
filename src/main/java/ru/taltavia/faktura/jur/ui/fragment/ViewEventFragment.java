/*
 * Gives fragments that list Viewable items for an EventType shared read-state behaviour: checking
 * for unread items, asking the user to mark all as read, and announcing count changes. Counts
 * travel as local broadcasts whose action is the event type's name, so receivers register per
 * type. Implementers supply the type, the list and its adapter. showViewAllDialog sends a server
 * request on confirmation, and its listener then calls viewAllDocuments, which updates the items,
 * the adapter and the broadcast count.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.ViewDocumentsRequest;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.jur.model.Viewable;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.utils.CoreApp;

public interface ViewEventFragment {

	EventType getEventType();

	ArrayList<? extends Viewable> getViewableList();

	RecyclerView.Adapter getViewableAdapter();

	/**
	 * Sends i under COUNT_CHANGE, while viewAllDocuments sends an absolute COUNT_SET of 0; a null
	 * type sends nothing.
	 */
	default void broadcastCountChanged(EventType eventType, int i) {
		if (eventType != null) {
			LocalBroadcastManager.getInstance(CoreApp.getAppContext()).sendBroadcast(
					new Intent(eventType.name()).putExtra("COUNT_CHANGE", i)
			);
		}
	}

	/**
	 * Returns true at the first item not viewed; a null or empty list gives false.
	 */
	default boolean hasNotViewedDocuments() {
		ArrayList<? extends Viewable> viewableList = getViewableList();
		if (viewableList != null && !viewableList.isEmpty()) {
			for (Viewable viewable : viewableList) {
				if (!viewable.isViewed()) {
					return true;
				}
			}
		}
		return false;
	}

	default void showViewAllDialog(DataDroidFragment dataFragment) {
		if (dataFragment.getActivity() != null && getEventType() != null) {
			EventType eventType = getEventType();
			// RETURNED_DOCUMENTS and PAYMENT_RETURNED each map to their own read-all endpoint; any
			// other type gets an empty path.
			ViewDocumentsRequest request = eventType == EventType.RETURNED_DOCUMENTS
					? new ViewDocumentsRequest("json/freedocuments/readAll")
					: eventType == EventType.PAYMENT_RETURNED
					? new ViewDocumentsRequest("json/payments/readAllRejected")
					: new ViewDocumentsRequest("");

			// The callback casts the listener's fragment to ViewEventFragment, so dataFragment
			// must implement this interface.
			OverContentRequestListener listener = new OverContentRequestListener(dataFragment) {
				@Override
				public void setBundle(Bundle bundle) {
					((ViewEventFragment) fragment).viewAllDocuments();
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(dataFragment.getActivity());
			builder.setMessage(R.string.read_all_message);

			// The request is sent only after the user confirms
			builder.setPositiveButton(R.string.read_all, (d, w) -> {
						request.listener = listener;
						dataFragment.sendRequest(request);
					}
			);

			builder.setNegativeButton(R.string.negative, null);
			builder.show();
		}
	}

	// Marks every item as viewed and resets the unread counter
	default void viewAllDocuments() {
		ArrayList<? extends Viewable> viewableList = getViewableList();
		if (viewableList != null) {
			for (Viewable viewable : viewableList) {
				viewable.setViewed();
			}
		}

		if (getViewableAdapter() != null) {
			getViewableAdapter().notifyDataSetChanged();
		}

		if (getEventType() != null) {
			LocalBroadcastManager.getInstance(CoreApp.getAppContext())
					.sendBroadcast(new Intent(getEventType().name())
							.putExtra("COUNT_SET", 0));
		}
	}
}
