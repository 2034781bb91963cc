/*
 * Runs a chat screen for one employer of a bank: it reads the bank id, INN and name from its
 * arguments, builds the message list and input, and opens a WebSocket to the server's "chat"
 * endpoint, sending along the app's stored cookies. Server events go to a ChatAdapter that calls
 * this fragment back as its Delegate. Scrolling back asks for older history over the open socket,
 * 20 messages at a time, counted back from the oldest message already loaded. The toolbar copy and
 * close items follow the adapter's static selection flag, and the back action clears a selection
 * before leaving the screen. The socket is disconnected on destroy, and the chat notification is
 * cleared on resume.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketState;
import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.ui.MessageInputView;
import ru.taltavia.faktura.chat.ui.MessagesListAdapter;
import ru.taltavia.faktura.chat.ui.MessagesListView;
import ru.taltavia.faktura.jur.api.chat.ChatAdapter;
import ru.taltavia.faktura.jur.api.chat.ChatRequest;
import ru.taltavia.faktura.jur.rostfinance.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.InsetUtils;
import ru.taltavia.faktura.network.impl.NetworkConnectionImpl;
import ru.taltavia.faktura.network.request.Request;

public class ChatFragment extends BaseFragment implements BackInterface, MessageInputView.InputListener, MessagesListAdapter.SelectionListener, MessagesListAdapter.OnLoadMoreListener, ChatAdapter.Delegate, View.OnClickListener {

	/**
	 * Argument keys written by newInstance and read back in onCreateView.
	 */
	private static final String ARG_BANK_ID = "bank_id_key";
	private static final String ARG_INN = "inn_key";
	private static final String ARG_NAME = "name_key";

	/**
	 * bankId is stored with putLong, so a null bankId throws NullPointerException on
	 * auto-unboxing; callers must pass a non-null id.
	 */
	public static ChatFragment newInstance(Long bankId, String employerINN, String employerName) {
		Bundle args = new Bundle();
		args.putLong(ARG_BANK_ID, bankId);
		args.putString(ARG_INN, employerINN);
		args.putString(ARG_NAME, employerName);

		ChatFragment chatFragment = new ChatFragment();
		chatFragment.setArguments(args);

		String pageName = "chat-room-page";
		chatFragment.setPageNameExtra(pageName, null);
		return chatFragment;
	}

	public MessagesListAdapter<Message> messagesAdapter;
	public Long bankId;
	public String employerInn;
	public String employerName;
	public String chatId;
	public ViewState viewState;
	/**
	 * Null until checkWebSocket creates it, then reused by later calls, which only reconnect it.
	 */
	public WebSocket webSocket;
	public Toolbar toolbar;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat, container, false);
		Bundle args = getArguments();
		if (args != null) {
			// The containsKey checks leave a field null when its argument is missing, instead of
			// taking getLong's default of 0.
			bankId = args.containsKey(ARG_BANK_ID) ? Long.valueOf(args.getLong(ARG_BANK_ID)) : null;
			employerInn = args.containsKey(ARG_INN) ? args.getString(ARG_INN) : null;
			employerName = args.containsKey(ARG_NAME) ? args.getString(ARG_NAME) : null;
		}
		toolbar = view.findViewById(R.id.toolbar);
		toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
		toolbar.setNavigationOnClickListener(v -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});
		// Sets the copy and close items' visibility from the current selection flag before the
		// adapter reports any change.
		onSelectionChanged();
		InsetUtils.applyTopInset(toolbar);

		InsetUtils.applyBottomInset(view.findViewById(R.id.content));
		viewState = new ViewState(view, savedInstanceState, true);
		if (viewState.repeatBtn != null) {
			// The repeat button retries socket creation or connection through the same path used
			// at startup.
			viewState.repeatBtn.setOnClickListener(v -> checkWebSocket());
		}
		MessageInputView chatInput = view.findViewById(R.id.input);
		chatInput.setInputListener(this);
		MessagesListView messagesList = view.findViewById(R.id.messages_list);
		messagesAdapter = new MessagesListAdapter<>(null);
		messagesList.setAdapter(messagesAdapter);
		// The adapter calls back onSelectionChanged when the selection changes and onLoadMore when
		// more history is needed.
		messagesAdapter.selectionListener = this;
		messagesAdapter.loadMoreListener = this;

		checkWebSocket();
		return view;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Does nothing unless the socket is open. It scans the adapter items from the end and skips
	 * entries whose item is not a Message. For example, with items [M1, header, M2] the scan picks
	 * M2 at index 2, and its id becomes lastId. If no Message is found, lastId is sent as null.
	 */
	public void onLoadMore(int page, int totalItemsCount) {
		if (webSocket != null && webSocket.isOpen()) {
			// the oldest loaded message is the last one in the adapter
			Message lastMessage = null;
			for (int i = messagesAdapter.items.size() - 1; i >= 0; i--) {
				Object item = messagesAdapter.items.get(i).item;
				if (item instanceof Message) {
					lastMessage = (Message) item;
					break;
				}
			}
			ChatRequest request = new ChatRequest(4, null, null);
			if (bankId != null) {
				request.requestObject.addProperty("bankId", bankId);
				request.requestObject.addProperty("chatId", chatId);
				request.requestObject.addProperty("firstId", (Number) null);
				request.requestObject.addProperty("lastId", lastMessage != null ? lastMessage.id : null);
				request.requestObject.addProperty("count", Integer.valueOf(20));
			} else {
				// With no bankId the properties are left out and a non-fatal exception is
				// recorded.
				Analytics.recordException(new RuntimeException("chat getHistory bankId is null"));
			}
			webSocket.sendText(request.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the socket so the ChatAdapter listener stops receiving events after the fragment
		// is gone.
		if (webSocket != null) {
			webSocket.disconnect();
		}
	}

	/**
	 * Creates the socket only once, from Request.baseUrl plus "chat". If creation throws, the
	 * error empty state is shown and webSocket stays null, so the next call, such as a
	 * repeat-button press, tries creating it again.
	 */
	public final void checkWebSocket() {
		if (webSocket == null) {
			WebSocketFactory factory = new WebSocketFactory();
			webSocket = null;
			try {
				String socketUrl = Request.baseUrl + "chat";
				if (socketUrl.startsWith("https") && !Request.isSslValidationEnabled()) {
					SSLSocketFactory sslSocketFactory = NetworkConnectionImpl.getAllHostsValidSocketFactory();
					factory.setSSLSocketFactory(sslSocketFactory);
					factory.setVerifyHostname(false);
				}
				webSocket = factory.createSocket(socketUrl);
				// Cookies are copied only when the process-wide handler is a CookieManager. They
				// are looked up for the base URL, not the socket URL.
				CookieHandler cookieHandler = CookieHandler.getDefault();
				if (cookieHandler instanceof CookieManager) {
					URI uri = URI.create(Request.baseUrl);
					List<HttpCookie> cookies = ((CookieManager) cookieHandler).getCookieStore().get(uri);
					if (cookies != null) {
						for (HttpCookie cookie : cookies) {
							// Each stored cookie is added as its own "cookie" header.
							webSocket.addHeader("cookie", cookie.toString());
						}
					}
				}
			} catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
				Analytics.recordException(e);
				webSocket = null;
			}
			if (webSocket == null) {
				viewState.setEmptyShow(R.string.chat_error);
			} else {
				// The listener is attached only to a newly created socket, so repeated calls don't
				// stack listeners.
				webSocket.addListener(new ChatAdapter(this));
			}
		}
		// Connects only when the socket is neither OPEN nor CONNECTING, so repeated calls don't
		// start a second connection attempt. The progress state is shown before the asynchronous
		// connect begins.
		if (webSocket != null && (webSocket.getState() == WebSocketState.OPEN || webSocket.getState() == WebSocketState.CONNECTING) == false) {
			viewState.setProgressShowImmediately();
			webSocket.connectAsynchronously();
		}
	}

	/**
	 * Обработчик нажатий в ActionBar
	 *
	 * @param item нажатый элемент меню
	 * @return обработалось или нет
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_copy:
				copySelectedMessagesToClipboard();
				return true;
			// The close item clears the current selection.
			case R.id.close_btn:
				messagesAdapter.unselectAllItems();
				return true;
			default:
				return false;
		}
	}

	/**
	 * Clears the selection and shows the toast even when no context or clipboard service is
	 * available. requireContext throws if the fragment is detached.
	 */
	private void copySelectedMessagesToClipboard() {
		String text = messagesAdapter.getSelectedListText();

		Context context = getContext();
		if (context != null) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null) {
				// The copied text is used both as the clip's label and as its content.
				ClipData clip = ClipData.newPlainText(text, text);
				clipboard.setPrimaryClip(clip);
			}
		}
		messagesAdapter.unselectAllItems();
		Toast.makeText(requireContext(), R.string.chatui_copied_message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads the static MessagesListAdapter.isSelectionModeEnabled flag, not state kept by this
	 * adapter instance. The null check on toolbar covers calls made before onCreateView has set
	 * it.
	 */
	public void onSelectionChanged() {
		if (toolbar != null) {
			MenuItem copyMenuItem = toolbar.getMenu().findItem(R.id.action_copy);
			if (copyMenuItem != null) {
				copyMenuItem.setVisible(MessagesListAdapter.isSelectionModeEnabled);
			}

			MenuItem closeItem = toolbar.getMenu().findItem(R.id.close_btn);
			if (closeItem != null) {
				closeItem.setVisible(MessagesListAdapter.isSelectionModeEnabled);
			}
		}
	}

	@Override
	public boolean customBackBehaviour() {
		if (MessagesListAdapter.isSelectionModeEnabled) {
			messagesAdapter.unselectAllItems();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Context context = getContext();
		// The context is null when the fragment is not attached, and then nothing is cancelled.
		NotificationManager notificationManager = context != null ? (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE) : null;
		if (notificationManager != null) {
			// notification id used for new chat messages
			notificationManager.cancel(3);
		}
	}
}
