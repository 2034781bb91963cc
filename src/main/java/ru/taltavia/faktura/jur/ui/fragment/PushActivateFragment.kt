/*
 * Offers push notifications for the current organization, or lists the devices already registered
 * for them and lets the user add this device or remove one. With the "OFFER" argument the offer
 * view shows at once; otherwise onCreateView requests the notification channels and
 * NotificationChannelsListener picks the view. Connecting first fetches the FCM token, then sends
 * RegisterPushRequest with it, and RegisterRequestListener clears the "activation required" flag
 * once it gets its bundle. Delete buttons carry their channel as a view tag, and
 * DeleteRequestListener opens a confirmation popup. The companion keeps that flag in shared
 * preferences under a key built from login, bank and organization.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.firebase.messaging.FirebaseMessaging
import ru.taltavia.faktura.jur.api.network.listener.ConfirmationRequestListener
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener
import ru.taltavia.faktura.jur.api.network.request.DeleteNotificationChannelRequest
import ru.taltavia.faktura.jur.api.network.request.GetNotificationChannelsRequest
import ru.taltavia.faktura.jur.api.network.request.RegisterPushRequest
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.datamanager.Session
import ru.taltavia.faktura.jur.model.ClientNotification
import ru.taltavia.faktura.jur.model.NotificationChannel
import ru.taltavia.faktura.jur.model.PushConfirmationInfo
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.BackInterface
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface
import ru.taltavia.faktura.jur.utils.checkApiAvailability
import ru.taltavia.faktura.jur.utils.Analytics
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.InsetUtils

class PushActivateFragment : DataDroidFragment(), View.OnClickListener, BackInterface {

    private lateinit var viewStateHolder: ViewState
    /**
     * Falls back to an empty string when there is no current organization, and is still used in
     * the hints and in both confirmation infos.
     */
    private lateinit var orgName: String

    private lateinit var deviceView: View
    private lateinit var offerView: View
    private lateinit var button: Button
    private lateinit var offerButton: View

    /**
     * Last loaded channel list. It is saved under the same key the response bundle uses and
     * restored in onCreateView, but list mode still sends a fresh request.
     */
    private var channels: ArrayList<NotificationChannel>? = null

    override val viewState: ViewStateInterface get() = viewStateHolder

    /**
     * Clears the required flag before leaving, so isPushActivateRequired then reads false as long
     * as the bank allows push.
     */
    override fun customBackBehaviour(): Boolean {
        setPushActivateRequired(false)
        return false
    }

    override fun onClick(v: View) {
        // connect_btn (offer view) and btn (device view) both register this device. Every id not
        // matched here or by delete, including later_btn and the toolbar, falls through to back
        // navigation.
        if (v.id == R.id.connect_btn || v.id == R.id.btn) {
            val deviceModel = Build.MODEL

            // If the services check fails, the same error as a token failure is shown and nothing
            // is sent.
            if (!checkApiAvailability(requireActivity(), true)) {
                showRequestErrorDialog(getString(R.string.get_registration_id_error))
                return
            }

            val confirmationInfo = PushConfirmationInfo(orgName, deviceModel, true)
            val listener = RegisterRequestListener(this, confirmationInfo)
            val registerRequest = RegisterPushRequest(deviceModel)

            // The request is built before the token arrives. pushId is appended and the request is
            // sent only inside this callback, so it never goes out without a token.
            val onSuccess: (token: String) -> Unit = { token ->
                registerRequest.appendParameter("pushId", token)
                registerRequest.listener = listener
                sendRequest(registerRequest)
            }
            val onError: (exception: Exception) -> Unit = {
                showRequestErrorDialog(getString(R.string.get_registration_id_error))
            }

            // The FCM token is sent to the server as the push id of this device
            try {
                // Exceptions thrown synchronously here go to the same onError as asynchronous
                // failures of the token task, so the user sees one error in both cases.
                FirebaseMessaging.getInstance()
                    .token
                    .addOnSuccessListener(onSuccess)
                    .addOnFailureListener(onError)
            } catch (ex: Exception) {
                onError.invoke(ex)
            }
        } else if (v.id == R.id.delete) {
            // The channel was attached to the delete button by NotificationChannelsListener.
            val notificationChannel = v.getTag(R.id.tag_req_key) as NotificationChannel
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(R.string.notifications_disconnect_text)
            // The delete request is sent only after the user confirms; the negative button just
            // dismisses the dialog.
            builder.setPositiveButton(R.string.notifications_disconnect) { _, _ ->
                val request = DeleteNotificationChannelRequest(notificationChannel.id)
                request.listener = DeleteRequestListener(this)
                sendRequest(request)
            }
            builder.setNegativeButton(R.string.negative, null)
            builder.show()
        } else {
            activity?.onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_push_offer, container, false)
        viewStateHolder = ViewState(view, savedInstanceState, false)

        // Restores the list saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            channels = savedInstanceState.getParcelableArrayList("json/notifications/getList")
        }

        deviceView = view.findViewById(R.id.device_view)
        button = deviceView.findViewById(R.id.btn)
        button.setOnClickListener(this)
        orgName = BanksHelper.getCurrentOrganization()?.name ?: ""
        val hint = getString(R.string.notifications_hint, orgName, getString(R.string.app_name))
        deviceView.findViewById<TextView>(R.id.hint).text = hint

        offerView = view.findViewById(R.id.offer_view)
        offerView.findViewById<TextView>(R.id.title).text = getString(R.string.notifications_offer_title, orgName)
        offerView.findViewById<TextView>(R.id.text).text = getString(R.string.notifications_offer_hint, orgName)
        offerButton = view.findViewById(R.id.connect_btn)
        offerButton.setOnClickListener(this)

        val laterBtn = view.findViewById<View>(R.id.later_btn)
        laterBtn.setOnClickListener(this)

        // Offer mode hides the toolbar, insets the whole view, sends no request and shows content
        // at once.
        if (arguments?.getBoolean("OFFER") == true) {
            InsetUtils.applyTopAndBottomInset(view)
            view.findViewById<View>(R.id.toolbar).visibility = View.GONE
            deviceView.visibility = View.GONE
            offerView.visibility = View.VISIBLE
            offerButton.visibility = View.VISIBLE
            laterBtn.visibility = View.VISIBLE
            viewStateHolder.setContentShow()
        } else {
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            // Passes the toolbar itself, whose id matches no branch in onClick, so the tap goes
            // back.
            toolbar.setNavigationOnClickListener { onClick(toolbar) }
            InsetUtils.applyTopInset(toolbar)
            InsetUtils.applyBottomInset(view)
            // List mode leaves the content hidden until NotificationChannelsListener fills the
            // device list and calls setContentShow.
            val request = GetNotificationChannelsRequest()
            request.listener = NotificationChannelsListener(this)
            sendRequest(request)
        }

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        channels?.let { outState.putParcelableArrayList("json/notifications/getList", it) }
    }

    class RegisterRequestListener(fragment: PushActivateFragment, confirmationInfo: PushConfirmationInfo) :
        ConfirmationRequestListener<PushActivateFragment>(fragment, confirmationInfo) {

        override fun setBundle(bundle: Bundle) {
            // Lets the base listener do its confirmation handling first, then stops the offer from
            // being required again.
            super.setBundle(bundle)
            setPushActivateRequired(false)
        }
    }

    class DeleteRequestListener(fragment: PushActivateFragment) :
        OverContentRequestListener<PushActivateFragment>(fragment) {

        override fun setBundle(bundle: Bundle) {
            // A null device model and false mark this confirmation as a disconnect, unlike the
            // connect case in onClick.
            val confirmationInfo = PushConfirmationInfo(fragment!!.orgName, null, false)
            val confirmed = ConfirmedFragment.newInstance(confirmationInfo)
            fragment!!.popupClick(confirmed)
        }
    }

    class NotificationChannelsListener(parent: PushActivateFragment) :
        InsteadOfContentRequestListener<PushActivateFragment>(parent, null) {

        override fun setBundle(bundle: Bundle) {
            var hasConnected = false
            var channels: ArrayList<NotificationChannel>? = null

            // Only the first ClientNotification's channels are used. A missing or empty list
            // leaves channels null, which clears the list and leads to the offer view.
            val list = bundle.getParcelableArrayList<ClientNotification>("json/notifications/getList")
            if (list?.isNotEmpty() == true) {
                channels = list[0].channels
            }

            fragment!!.channels = channels
            val deviceList = fragment!!.deviceView.findViewById<LinearLayout>(R.id.device_list)
            // Cleared every time so repeated responses do not stack rows.
            deviceList.removeAllViews()

            if (!channels.isNullOrEmpty()) {
                val inflater = LayoutInflater.from(deviceList.context)
                for (channel in channels) {
                    // hasConnected is collected over every channel, push or not, whose address
                    // equals this install's instance id.
                    val hasAddress = Session.getInstanceId() == channel.address
                    hasConnected = hasConnected || hasAddress
                    // Only push channels get a row. The current device shows its model name, and
                    // every other device a generic label.
                    if (channel.isPushType) {
                        val item = inflater.inflate(R.layout.item_channel_device, deviceList, false)
                        val delBtn = item.findViewById<View>(R.id.delete)
                        delBtn.setTag(R.id.tag_req_key, channel)
                        delBtn.setOnClickListener(fragment)
                        val name = if (hasAddress) fragment!!.getString(R.string.notifications_current_device, Build.MODEL) else
                            fragment!!.getString(R.string.notifications_another_device)
                        item.findViewById<TextView>(R.id.name).text = name
                        deviceList.addView(item)
                    }
                }
            }

            // Example: two push rows, one matching this device, gives hasConnected true, so btn
            // and device_hint are hidden. With no match both show. With no push rows the offer
            // view appears, even if non-push channels exist.
            if (deviceList.childCount > 0) {
                fragment!!.button.visibility = if (hasConnected) View.GONE else View.VISIBLE
                fragment!!.deviceView.findViewById<View>(R.id.device_hint).visibility = if (hasConnected) View.GONE else View.VISIBLE
                fragment!!.deviceView.visibility = View.VISIBLE
                fragment!!.offerView.visibility = View.GONE
            } else {
                fragment!!.deviceView.visibility = View.GONE
                fragment!!.offerView.visibility = View.VISIBLE
                fragment!!.offerButton.visibility = View.VISIBLE
            }
            fragment!!.viewStateHolder.setContentShow()
            // Logs the stored list, which may be null.
            Analytics.logPushState(fragment!!.channels)
        }
    }

    companion object {

        // Preference key is unique per login, bank and organization
        @JvmStatic
        val key: String
            get() {
                // Example: login "u", bank 5 and organization 7 give "uneed_push_5_7". The login
                // part is empty when "fragment_login" is not stored.
                val bankId = BanksHelper.getCurrentBankId().toString()
                val clientId = BanksHelper.getCurrentOrgId().toString()
                val userLogin = FakturaApp.getPrefs().getString("fragment_login", "")
                return "${userLogin}need_push_${bankId}_$clientId"
            }

        /**
         * Defaults to true, so activation stays required until something stores false. It is
         * always false when the current bank does not allow push.
         */
        @JvmStatic
        val isPushActivateRequired: Boolean
            get() = BanksHelper.getCurrentBank()?.settings?.isPushNotificationAllowed == true &&
                FakturaApp.getPrefs().getBoolean(key, true)

        @JvmStatic
        fun setPushActivateRequired(required: Boolean) {
            val pushAllowed = BanksHelper.getCurrentBank()?.settings?.isPushNotificationAllowed == true
            // When push is not allowed the write is skipped and any stored value stays as it was.
            if (pushAllowed)
                FakturaApp.getPrefs().edit().putBoolean(key, required).apply()
        }

        @JvmStatic
        fun newPopupInstance(): PushActivateFragment {
            // Creates the fragment in offer mode, which skips the channel request.
            val result = PushActivateFragment()
            val fragmentArguments = Bundle()
            fragmentArguments.putBoolean("OFFER", true)
            result.arguments = fragmentArguments
            result.setPageNameExtra("offer-notifications-page", null)
            return result
        }
    }
}
