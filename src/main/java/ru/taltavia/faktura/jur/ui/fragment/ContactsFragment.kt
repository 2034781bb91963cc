/*
 * Shows contact cards for banks: an optional chat entry, phone numbers, a support email link and
 * mobile app links. The "strategy" argument chooses a FragmentUiStrategy in onCreateView, and the
 * "bank" argument builds the ContactsViewModel. onViewCreated then observes the view model's
 * contacts and fills one card per bank inside the strategy's content container. onCreateView must
 * run before onViewCreated and customBackBehaviour, because uiStrategy, itemsView and viewState
 * are lateinit and are only set there.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import ru.taltavia.faktura.jur.databinding.ItemBankContactBinding
import ru.taltavia.faktura.jur.databinding.ItemChatBinding
import ru.taltavia.faktura.jur.databinding.ItemContactAppBinding
import ru.taltavia.faktura.jur.databinding.ItemPhoneBinding
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.BankAppLink
import ru.taltavia.faktura.jur.model.BankContactsType
import ru.taltavia.faktura.jur.BuildConfig
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.BackInterface
import ru.taltavia.faktura.jur.ui.ContactsPopupStrategy
import ru.taltavia.faktura.jur.ui.ContactsUiStrategy
import ru.taltavia.faktura.jur.ui.FragmentUiStrategy
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.jur.utils.ActionUtils
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.viewmodel.ContactsViewModel
import ru.taltavia.faktura.jur.viewmodel.ContactsViewModelFactory
import ru.taltavia.faktura.network.AbstractSession

class ContactsFragment : BaseFragmentKt(), BackInterface {

    private lateinit var viewState: ViewState
    private lateinit var uiStrategy: FragmentUiStrategy
    private lateinit var itemsView: ViewGroup

    /**
     * The view model is built lazily from the "bank" argument. A missing argument falls back to
     * the first BankContactsType constant, and an unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    private val viewModel: ContactsViewModel by viewModels {
        val bank = BankContactsType.valueOf(arguments?.getString("bank")
            ?: BankContactsType.values()[0].name)
        ContactsViewModelFactory(bank)
    }

    /**
     * Back handling goes to the strategy chosen in onCreateView; calling this earlier throws
     * UninitializedPropertyAccessException.
     */
    override fun customBackBehaviour(): Boolean {
        return uiStrategy.customBackBehaviour()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val activity = activity as? MainActivity
        val strategyName = arguments?.getString("strategy")

        // Only the two names that newInstance callers pass are accepted. A missing or different
        // value throws IllegalStateException through error.
        uiStrategy = when (strategyName) {
            "Contacts" -> ContactsUiStrategy()
            "ContactsPopup" -> ContactsPopupStrategy()
            else -> error("Unknown strategy")
        }

        // The strategy inflates the layout and returns both the root and the content group; bank
        // cards are later added to the content group.
        val result = uiStrategy.bindView(inflater, container, activity)
        val view = result.root
        itemsView = result.content
        viewState = ViewState(view, savedInstanceState, false)

        return view
    }

    override fun onDestroyView() {
        uiStrategy.onDestroyView()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val owner = viewLifecycleOwner
        // The observer is tied to the view lifecycle, so it stops after onDestroyView. For each
        // bank in the emitted list, the strategy supplies a binding keyed by the bank name, and
        // the cast requires it to be an ItemBankContactBinding.
        viewModel.contacts.observe(owner, Observer { banks ->

            for (bank in banks) {
                val binding = uiStrategy.getBinding(layoutInflater, itemsView, bank.name) as ItemBankContactBinding

                val bankSettings = bank.settings
                // The chat entry appears only when settings exist, chat is enabled and a session
                // is logged in.
                if (bankSettings != null
                    && bankSettings.isChatEnabled
                    && AbstractSession.logged()
                ) {
                    val bankId = bank.id
                    val chat = binding.chatItem
                    val currentOrganization = BanksHelper.getCurrentOrganization()
                    // With no current organization, clientId and clientName are null and are
                    // passed to ChatFragment as null.
                    val clientId = currentOrganization?.inn
                    val clientName = currentOrganization?.name

                    val chatBinding = ItemChatBinding.inflate(layoutInflater, chat, true)
                    chatBinding.icon.setImageResource(R.drawable.ic_chat)
                    chatBinding.text.setText(R.string.chat_to_the_bank)
                    chatBinding.root.setOnClickListener {
                        innerClick(ChatFragment.newInstance(bankId, clientId, clientName))
                    }
                }

                val contacts = bank.contacts
                if (contacts != null) {
                    val contactsContainer = binding.container
                    for (contact in contacts) {

                        val itemBinding = ItemPhoneBinding.inflate(layoutInflater, contactsContainer, true)
                        val item = itemBinding.root
                        val notes = itemBinding.notes
                        val numberTv = itemBinding.number

                        numberTv.text = contact.phone
                        // Each phone row carries its contact in the tag_operation tag, and a tap
                        // dials that phone.
                        item.setTag(R.id.tag_operation, contact)
                        item.setOnClickListener {
                            ActionUtils.actionDial(context, contact.phone)
                        }
                        // Notes become visible only when non-empty; otherwise the notes view keeps
                        // its layout visibility.
                        if (!contact.notes.isNullOrEmpty()) {
                            notes.visibility = View.VISIBLE
                            notes.text = contact.notes
                        }
                    }
                }

                val appList = binding.appList

                val supportEmails = bank.supportEmails
                if (!supportEmails.isNullOrEmpty()) {
                    val logUserUid = BanksHelper.instance.user
                    val logUserBank = BanksHelper.instance.bankClient

                    // With both a logged user and a bank client, the subject is formatted from the
                    // bank name, the user name, the organization name and the INN. The
                    // "pochtabank" flavor uses a fixed bank name. Otherwise the subject is the
                    // single_bank_name string.
                    val subject =
                        if (logUserUid != null && logUserBank != null) {
                            val organization = logUserBank.organization
                            requireContext().getString(R.string.contact_bank_title,
                                if (BuildConfig.FLAVOR == "pochtabank") "Почтабанк" else logUserBank.bank!!.name,
                                logUserUid.name, organization.name, organization.inn)
                        } else {
                            requireContext().getString(R.string.single_bank_name)
                        }

                    val recipients = supportEmails.joinToString()
                    val url = "mailto:$recipients?subject=${Uri.encode(subject)}"
                    addContactItem(appList, R.drawable.ic_email, R.string.write_to_the_bank, Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
                }

                val bankBic = bank.bic
                val context = FakturaApp.getContext()
                val singleBic = context.getString(R.string.single_bank_bic)
                // App links are shown only if the bank BIC equals single_bank_bic ignoring case
                // and at least one BankAppLink resource string is non-empty.
                val needShowMobileApp = !TextUtils.isEmpty(bankBic)
                    && bankBic.equals(singleBic, ignoreCase = true)
                    && BankAppLink.values().any { !TextUtils.isEmpty(context.getString(it.link)) }

                if (needShowMobileApp) {
                    for (app in BankAppLink.values()) {
                        val link = getString(app.link)
                        // Each empty link string is skipped on its own, so only the apps that have
                        // a link appear.
                        if (!TextUtils.isEmpty(link)) {
                            addContactItem(appList, app.icon, app.getName(), Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                        }
                    }
                }
                // The app list is hidden when neither the email item nor any app item was added.
                appList.visibility = if (appList.childCount > 0) View.VISIBLE else View.GONE
            }
        })
        // Each view-state emission updates the ViewState wrapper and tells the strategy that
        // loading has finished.
        viewModel.viewState.observe(owner, Observer { info ->
            viewState.setState(info)
            uiStrategy.finishLoading()
        })
    }

    /**
     * Inflates an icon-and-title row attached to the container and stores the intent in
     * tag_req_key. A tap starts the intent and shows a toast when no activity can handle it.
     */
    fun addContactItem(container: ViewGroup, @DrawableRes icon: Int, @StringRes title: Int, intent: Intent) {
        val binding = ItemContactAppBinding.inflate(layoutInflater, container, true)

        val item = binding.root
        val iconView = binding.icon
        val textView = binding.text

        iconView.setImageResource(icon)
        textView.setText(title)

        item.setTag(R.id.tag_req_key, intent)
        item.setOnClickListener {
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, R.string.no_app_for_send, Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {

        /**
         * Packs the strategy and the BankContactsType name into the arguments that onCreateView
         * and the view model read. The page name is registered with the trackPage flag.
         */
        fun newInstance(strategy: String, type: BankContactsType, trackPage: Boolean): ContactsFragment {
            val fragment = ContactsFragment()
            val args = Bundle()
            args.putString("strategy", strategy)
            args.putString("bank", type.name)
            fragment.arguments = args
            fragment.setPageName("contacts-page", trackPage)
            return fragment
        }

        fun newPopupInstance(): ContactsFragment {
            // The popup variant uses the second BankContactsType constant and turns page tracking
            // off.
            return newInstance("ContactsPopup", BankContactsType.values()[1], false)
        }
    }
}
