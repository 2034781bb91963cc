/*
 * Shows a popup with the details of one free document passed in the arguments, and turns its
 * buttons into follow-up screens or server requests. onCreateView reads the FreeDoc, builds the
 * view model and fills the header from it. Observers then build the details, state history, file
 * list and action buttons each time the view model's freeDocument emits. Tapping a file that has
 * no local uri asks the view model for a download URL. The fileInfo observer then opens a save
 * dialog, and the chosen uri comes back as a local broadcast to CreateDocumentReceiver, which
 * starts a DownloadFile request. DownloadFileListener writes the saved uri into the matching file
 * and reposts the document, so a later tap opens the file directly.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.content.ActivityNotFoundException

import ru.taltavia.faktura.jur.utils.appearWithAnimationAlpha
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.snackbar.Snackbar

import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener
import ru.taltavia.faktura.jur.api.network.request.DeleteFreeDocRequest
import ru.taltavia.faktura.jur.api.network.request.DownloadFile
import ru.taltavia.faktura.jur.api.network.request.FreeDocSendRequest
import ru.taltavia.faktura.jur.appMessage
import ru.taltavia.faktura.jur.model.Action
import ru.taltavia.faktura.jur.model.FreeDoc
import ru.taltavia.faktura.jur.model.FreeDocConfirmationInfo
import ru.taltavia.faktura.jur.model.FreeDocField
import ru.taltavia.faktura.jur.model.FreeDocInfo
import ru.taltavia.faktura.jur.model.PaymentStateGroup
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.PropsHelper
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.animation.AnimUtils
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout
import ru.taltavia.faktura.jur.ui.view.StateView
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.jur.utils.ActionUtils
import ru.taltavia.faktura.jur.utils.FileUtils
import ru.taltavia.faktura.jur.utils.fixBottomMargin
import ru.taltavia.faktura.jur.viewmodel.FreeDocDetailsViewModel
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.listener.RequestListener
import ru.taltavia.faktura.network.request.Request
import ru.taltavia.faktura.utils.CoreApp

class FreeDocPopupFragment : PopupFragment() {

    /**
     * Read from the arguments in onCreateView; the many non-null assertions below assume it is
     * present.
     */
    private var freeDoc: FreeDoc? = null
    private lateinit var viewModel: FreeDocDetailsViewModel
    override lateinit var viewState: ViewState
    /**
     * A new receiver is registered on each view creation and unregistered in onDestroyView.
     */
    private lateinit var receiver: CreateDocumentReceiver
    /**
     * Assigned only when freeDocument emits a non-null value, so code that runs earlier must check
     * isInitialized.
     */
    private lateinit var stateList: ExpandableLayout
    /**
     * Latest details from the view model; the reply, source and answered-docs handlers assert it
     * is non-null.
     */
    private var freeDocInfo: FreeDocInfo? = null

    /**
     * Packs the document name, the action and this class's simple name into a
     * FreeDocConfirmationInfo. The form fragment's send listener is reused, so delete, send and
     * sign results are handled the same way the form handles them.
     */
    private fun getConfirmListener(action: Action): RequestListener {
        val info = FreeDocConfirmationInfo(freeDoc!!.name, action, javaClass.simpleName)
        return FreeDocFormFragment.FreeDocSendListener(this, info)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The same key is used at the reply step to pass a list of answer types to
        // FreeDocTypesFragment.
        freeDoc = arguments?.getParcelable("json/freedocuments/groups/creatableTypes")
        // The view model is scoped to this fragment, so it outlives a view rebuild and its
        // LiveData replays the last values to the new observers.
        viewModel = ViewModelProvider(this,
                FreeDocDetailsViewModel.Factory(ApiService.api, freeDoc!!, this, null))
                .get(FreeDocDetailsViewModel::class.java)

        // The parent builds the popup shell and `content`, so the layout can only be inflated into
        // content after this call.
        val viewParent = super.onCreateView(inflater, container, savedInstanceState)
        inflater.inflate(R.layout.fragment_popup_free_doc, content)

        viewState = ViewState(viewParent, savedInstanceState, false)

        val name = freeDoc!!.name
        val number = freeDoc!!.number
        val date = freeDoc!!.date
        val state = freeDoc!!.state

        content.findViewById<TextView>(R.id.title).text = name
        content.findViewById<TextView>(R.id.number_and_date).text =
                getString(R.string.payment_from_date, number, date)
        val view = content.findViewById<TextView>(R.id.current_state)
        view.text = state.name
        // A processed state gets a check icon on the right; any other state keeps no icon and only
        // changes its text colour.
        if (PaymentStateGroup.isProcessed(state.code)) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0)
        } else {
            view.setTextColor(resources.getColor(R.color.title_text))
        }

        // A null value is stored in freeDocInfo but leaves every view untouched.
        viewModel.freeDocument.observe(viewLifecycleOwner, {
            freeDocInfo = it
            if (it != null) {
                val otherInfo = content.findViewById<LinearLayout>(R.id.other_info)
                // This observer fires again after a download reposts the document, so old rows are
                // removed first to avoid duplicates.
                otherInfo.removeAllViews()
                val propsHelper = PropsHelper(otherInfo)
                propsHelper.addPropsView(R.string.free_doc_sender, it.sender)
                propsHelper.addPropsView(R.string.free_doc_recipient, it.recipient)
                addPropsFromFields(propsHelper, it.fields)

                stateList = content.findViewById(R.id.state_list)
                stateList.removeAllViews()

                val states = it.states
                if (states.isNotEmpty()) {
                    content.findViewById<View>(R.id.state_group).setOnClickListener(this)
                    content.findViewById<View>(R.id.arrow_state).visibility = View.VISIBLE
                    val inflater = LayoutInflater.from(stateList.context)
                    for (state in states) {
                        // inflate with a root attaches the row and returns the root, so the new
                        // StateView is fetched as the last child.
                        inflater.inflate(R.layout.item_state, stateList)
                        val stateView = stateList.getChildAt(stateList.childCount - 1) as StateView
                        stateView.setState(state)
                    }
                } else {
                    // With no states, the whole state section, its header, arrow and bottom
                    // divider are hidden, and the click listener is never set.
                    stateList.visibility = View.GONE
                    content.findViewById<View>(R.id.state_group).visibility = View.GONE
                    content.findViewById<View>(R.id.details_bottom).visibility = View.GONE
                    content.findViewById<View>(R.id.state).visibility = View.GONE
                    content.findViewById<View>(R.id.arrow_state).visibility = View.GONE
                }
                // Only a positive id counts as a reference; 0 or a negative value hides the source
                // link.
                val hasDocRef = it.sourceDocumentId > 0L
                content.findViewById<View>(R.id.source_doc).setOnClickListener(this)
                content.findViewById<View>(R.id.source_doc).visibility = if (hasDocRef) View.VISIBLE else View.GONE

                val ansDocsGr = content.findViewById<TextView>(R.id.answered_docs)
                val answerIds = it.answeredDocumentIds
                // A null list is treated the same as an empty one.
                val hasAnswerDoc = answerIds?.isNotEmpty() ?: false
                if (hasAnswerDoc) {
                    ansDocsGr.visibility = View.VISIBLE
                    ansDocsGr.setOnClickListener(this)
                    val ansDocsCount = content.findViewById<TextView>(R.id.answered_docs_count)
                    ansDocsCount.visibility = View.VISIBLE
                    ansDocsCount.text = answerIds!!.size.toString()
                }

                val actionsTopLayoutParams =
                    content.findViewById<View>(R.id.actions_top).layoutParams as ConstraintLayout.LayoutParams
                // The action block sits flush under a visible link row; with neither link shown it
                // gets the edge margin instead.
                if (hasDocRef || hasAnswerDoc) {
                    actionsTopLayoutParams.topMargin = 0
                } else {
                    actionsTopLayoutParams.topMargin = resources.getDimension(R.dimen.edge_margin).toInt()
                }

                val files = it.files
                val fileView = content.findViewById<ViewGroup>(R.id.files)
                if (files != null) {
                    // Keeps child 0 and drops file rows left from an earlier emission.
                    fileView.removeViews(1, fileView.childCount - 1)
                    for (file in files) {
                        if (file != null) {
                            View.inflate(content.context, R.layout.item_file_attachment, fileView)
                            val textView = fileView.getChildAt(fileView.childCount - 1) as TextView
                            textView.setText(file.fileName)
                            // The file object rides on the tag, and onClick reads it back and
                            // casts it to FileInfo.
                            textView.setTag(R.id.tag_position, file)
                            textView.setOnClickListener(this)
                        }
                    }
                }
                fileView.visibility = if (files != null && files.isNotEmpty()) View.VISIBLE else View.GONE

                // Collects whether any action button ended up visible. Incoming documents can only
                // be answered, while outgoing ones may offer edit, copy, send, sign and delete.
                var hasAction = false
                if (it.isIncome) {
                    hasAction = (it.answerDocumentTypes?.isNotEmpty() ?: false)
                        .also { hasAnswerTypes ->
                            val answerButton = content.findViewById<View>(R.id.action_reply)
                            answerButton.visibility = if (hasAnswerTypes) View.VISIBLE else View.GONE
                            answerButton.setOnClickListener(this)
                        }
                } else {
                    (freeDoc?.isEditable ?: false).let { editable ->
                        val editButton = content.findViewById<View>(R.id.action_edit)
                        editButton.visibility = if (editable) View.VISIBLE else View.GONE
                        editButton.setOnClickListener(this)
                        hasAction = editable

                        (freeDoc?.isCopyable ?: false).let { copyable ->
                            val copyButton = content.findViewById<View>(R.id.action_copy)
                            copyButton.visibility = if (copyable) View.VISIBLE else View.GONE
                            copyButton.setOnClickListener(this)
                            // Overwrites the value from the edit step with the combined result, so
                            // an editable but non-copyable document still counts.
                            hasAction = editable || copyable
                        }
                    }

                    // A single available action is compared, so send and sign are never both
                    // shown.
                    val availableAction = it.availableAction
                    val canSend = Action.SEND == availableAction
                    val sendButton = content.findViewById<View>(R.id.action_send)
                    sendButton.visibility = if (canSend) View.VISIBLE else View.GONE
                    sendButton.setOnClickListener(this)
                    hasAction = hasAction || canSend

                    val canSign = Action.SIGN == availableAction
                    val signButton = content.findViewById<View>(R.id.action_sign)
                    signButton.visibility = if (canSign) View.VISIBLE else View.GONE
                    signButton.setOnClickListener(this)
                    hasAction = canSign || hasAction

                    // Delete needs both conditions; for example, an editable document whose state
                    // is not READY shows no delete button.
                    val isReady = PaymentStateGroup.READY == freeDoc?.state?.code
                    val isEditable = freeDoc?.isEditable ?: false
                    val statusDelete = isReady && isEditable
                    val deleteButton = content.findViewById<View>(R.id.action_delete)
                    deleteButton.visibility = if (statusDelete) View.VISIBLE else View.GONE
                    deleteButton.setOnClickListener(this)
                    hasAction = hasAction || statusDelete
                }

                val flow = content.findViewById<Flow>(R.id.actions)
                // With no button visible, the whole button flow and its bottom block are hidden so
                // no empty area remains.
                if (!hasAction) {
                    flow.visibility = View.GONE
                    content.findViewById<View>(R.id.actions_bottom).visibility = View.GONE
                } else {
                    flow.fixBottomMargin(content)
                }

                // Posted so insets are applied again after this layout pass has changed the
                // content size.
                scrollingView.post { ViewCompat.requestApplyInsets(scrollingView) }

                // The fade-in runs only when progressHide reports true.
                val progressHide = viewState.progressHide()
                viewState.emptyHide()
                viewState.content.visibility = View.VISIBLE
                if (progressHide) {
                    appearWithAnimationAlpha(viewState.content, 200L)
                }
            }
        })
        viewModel.fileInfo.observe(viewLifecycleOwner, {
            val activity = activity as MainActivity?
            if (activity != null && it != null) {
                val fileName = it.fileName
                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                val mimeType = FileUtils.getMimeType(fileName)
                intent.type = mimeType
                // Unless the type is application/octet-stream, the extension is cut off the
                // suggested title. For example, "act.pdf" becomes "act" when a known type is
                // found. A name without a dot stays unchanged.
                val suggestedName = if ("application/octet-stream" != mimeType) {
                    val indexOfExt = fileName.lastIndexOf('.')
                    if (indexOfExt >= 0) {
                        fileName.substring(0, indexOfExt)
                    } else {
                        fileName
                    }
                } else {
                    fileName
                }
                intent.putExtra(Intent.EXTRA_TITLE, suggestedName)
                try {
                    activity.createDocumentLauncher.launch(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(activity, R.string.no_app_for_send, Toast.LENGTH_LONG).show()
                }
            }
        })
        viewModel.requestError.observe(viewLifecycleOwner, {
            if (it != null) {
                // Cleared first, so a view made again does not show the same failure twice.
                viewModel.requestError.value = null
                // CustomRequestException gets its own dialog; any other error is shown as plain
                // text from appMessage.
                if (it is CustomRequestException) showCustomErrorDialog(it, null, 1)
                else SimpleDialogFragment.createBuilder(this).setMessage(it.appMessage(requireContext())).show()
            }
        })
        viewModel.isProgressVisible.observe(viewLifecycleOwner, {
            // Showing progress also hides the empty state so the two never overlap.
            if (it) {
                viewState.emptyHide()
                viewState.progressShow()
            } else {
                viewState.setProgressRemove()
            }
        })

        // Receives the target uri chosen for a file download
        receiver = CreateDocumentReceiver()
        // This action string must match the one checked in onReceive. Registration uses the
        // application context, so only the unregister call in onDestroyView stops delivery.
        val intentFilter = IntentFilter("c_d_a")
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        LocalBroadcastManager.getInstance(CoreApp.getAppContext()).registerReceiver(receiver, intentFilter)

        return viewParent
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(CoreApp.getAppContext()).unregisterReceiver(receiver)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // This runs before any document may have arrived, so stateList may not exist yet.
        if (::stateList.isInitialized) {
            // The arrow is turned with zero duration so it matches the restored expanded state
            // without animating.
            val uiRotation = stateList.isExpanded
            val imageView = content.findViewById<View>(R.id.arrow_state)
            AnimUtils.rotate(imageView, uiRotation, 0L)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.state_group -> {
                // The listener is set only when states exist, but this check also keeps an empty
                // list from toggling.
                if (stateList.childCount > 0) {
                    stateList.toggle()
                    val arrow = content.findViewById<View>(R.id.arrow_state)
                    // After the toggle, rotate is given the inverse of isExpanded and animates
                    // over 300 ms.
                    AnimUtils.rotate(arrow, !stateList.isExpanded, 300L)
                }
            }
            R.id.file_attachment -> {
                val pos = v.getTag(R.id.tag_position)
                val fileInfo = pos as FreeDocDetailsViewModel.FileInfo?
                val uri = fileInfo?.uri
                // A uri set by an earlier download opens the saved copy at once. Otherwise a URL
                // is requested, but not while progress is shown, so repeated taps do not queue
                // duplicate requests.
                if (uri != null) {
                    ActionUtils.viewDocument(activity, uri, fileInfo!!.fileName)
                } else if (fileInfo != null) {
                    if (viewModel.isProgressVisible.value != true) {
                        viewModel.requestFileUrl(fileInfo)
                    }
                }
            }
            R.id.action_edit -> {
                innerClick(FreeDocFormFragment.newInstance(freeDoc, Action.EDIT))
            }
            R.id.action_copy -> {
                innerClick(FreeDocFormFragment.newInstance(freeDoc, Action.COPY))
            }
            R.id.action_reply -> {
                // The reply button is shown only when answerDocumentTypes is non-empty, so these
                // assertions hold. One type opens the answer form directly. Several types open a
                // type picker that gets the list and this document's id.
                val infoData = freeDocInfo!!
                val types = infoData.answerDocumentTypes!!
                if (types.size == 1) {
                    val type = types[0]
                    innerClick(FreeDocFormFragment.newAnswerInstance(type.id, freeDoc!!.id, type.name))
                } else {
                    val prevDocId = freeDoc!!.id
                    val fragment = FreeDocTypesFragment()
                    val args = Bundle()
                    args.putParcelableArrayList("json/freedocuments/groups/creatableTypes", types)
                    args.putLong("prev_doc_key", prevDocId)
                    fragment.arguments = args
                    fragment.setPageNameExtra("freedoc-answer-types-page", null)
                    innerClick(fragment)
                }
            }
            R.id.action_delete -> {
                // Only the positive button sends the delete request; the negative button just
                // closes the dialog.
                val dialogBuilder = AlertDialog.Builder(activity)
                dialogBuilder.setMessage(R.string.free_doc_delete_warning)
                dialogBuilder.setPositiveButton(R.string.action_delete) { _: DialogInterface?, _: Int ->
                    val request: Request = DeleteFreeDocRequest(freeDoc!!.id)
                    request.listener = getConfirmListener(Action.DELETE)
                    sendRequest(request)
                }
                dialogBuilder.setNegativeButton(R.string.negative, null)
                dialogBuilder.show()
            }
            R.id.action_send -> {
                val send = Action.SEND
                // Send and sign use the same request class and differ only in the action passed
                // in.
                val request: Request = FreeDocSendRequest(send, freeDoc!!.id)
                request.listener = getConfirmListener(send)
                sendRequest(request)
            }
            R.id.action_sign -> {
                val sign = Action.SIGN
                val request: Request = FreeDocSendRequest(sign, freeDoc!!.id)
                request.listener = getConfirmListener(sign)
                sendRequest(request)
            }
            R.id.source_doc -> {
                // When the flag is missing or false, tapping the link does nothing.
                val fromGroups = arguments?.getBoolean("fromGroups", false) ?: false
                if (fromGroups) {
                    val bean = freeDocInfo!!
                    // The lookup takes an array, so the single source id is wrapped in a
                    // one-element array.
                    val ids = longArrayOf(bean.sourceDocumentId)
                    innerClick(FreeDocListFragment
                            .newInstance(getDocsByIds(ids), R.string.free_doc_source_doc))
                }
            }
            R.id.answered_docs -> {
                val fromGroups = arguments?.getBoolean("fromGroups", false) ?: false
                if (fromGroups) {
                    val bean = freeDocInfo!!
                    innerClick(FreeDocListFragment
                            .newInstance(getDocsByIds(bean.answeredDocumentIds!!),
                                    R.string.free_doc_answered_docs))
                }
            }
            else -> {
                super.onClick(v)
            }
        }
    }

    /**
     * Scans the "incoming" list and then the "outgoing" list from the arguments and keeps each
     * document whose id appears in ls. The result follows the order of those lists, not the order
     * of the ids. A missing list is skipped, and a document present in both lists is added twice.
     * The cost is the list size times the number of ids.
     */
    private fun getDocsByIds(ls: LongArray): ArrayList<FreeDoc> {
        val list = ArrayList<FreeDoc>()
        val incoming = arguments?.getParcelableArrayList<FreeDoc>("incoming")
        if (incoming != null) {
            for (freeDoc in incoming) {
                val idd = freeDoc.id
                for (l in ls) {
                    if (idd == l) {
                        list.add(freeDoc)
                        break
                    }
                }
            }
        }
        val outgoing = arguments?.getParcelableArrayList<FreeDoc>("outgoing")
        if (outgoing != null) {
            for (freeDoc in outgoing) {
                val idd = freeDoc.id
                for (l in ls) {
                    if (idd == l) {
                        list.add(freeDoc)
                        break
                    }
                }
            }
        }
        return list
    }

    inner class CreateDocumentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // isAdded stops a broadcast from starting a request after the fragment has been
            // detached.
            if (isAdded && "c_d_a" == intent.action) {
                val uri = intent.getParcelableExtra<Uri>("uri")
                val fileInfo = viewModel.pendingFile
                val url = fileInfo?.url
                // The view model's pendingFile must still carry a URL, and the broadcast must
                // carry a target uri, or nothing is downloaded.
                if (uri != null && url != null) {
                    val request: Request = DownloadFile(fileInfo!!.fileName, url, uri)
                    request.listener = DownloadFileListener(this@FreeDocPopupFragment)
                    sendRequest(request)
                }
            }
        }
    }

    /**
     * Handles a finished download. The result bundle must carry the saved uri, and the fragment
     * must still have an activity, details and a pending file. It then shows a snackbar that can
     * open the file, records the uri on the matching file entry and clears the pending file.
     */
    class DownloadFileListener(fragment: FreeDocPopupFragment) : OverContentRequestListener<FreeDocPopupFragment>(fragment) {
        override fun setBundle(bundle: Bundle) {
            val activity = fragment.activity as MainActivity?
            val uri = bundle.getParcelable<Uri>("uri")
            val viewModel = fragment.viewModel
            val info = viewModel.pendingFile
            if (activity != null && fragment.freeDocInfo != null && uri != null && info != null) {
                val message = activity.getString(R.string.file_downloaded, info.fileName)
                val snackbar = Snackbar.make(activity.findViewById(R.id.content_frame), message, Snackbar.LENGTH_LONG)
                snackbar.setAction(R.string.open) { ActionUtils.viewDocument(activity, uri, info.fileName) }
                snackbar.show()

                val newValue = viewModel._freeDocument.value

                // The match uses pendingFile, so it has to run before pendingFile is cleared
                // below.
                newValue?.files?.find { x ->
                    x.fileId == viewModel.pendingFile?.fileId
                }?.apply {
                    this.uri = uri
                }
                // Reposting the same object makes the freeDocument observer rebuild the rows, so
                // the file's tag now carries the uri.
                viewModel._freeDocument.postValue(newValue)

                viewModel.pendingFile = null
            }
        }
    }

    companion object {
        /**
         * Walks the fields depth first, adding each field's row before its children, so nested
         * fields come out as one flat list. A null list at any level adds nothing.
         */
        fun addPropsFromFields(helper: PropsHelper, infos: ArrayList<FreeDocField>?) {
            if (infos != null) {
                for (info in infos) {
                    helper.addPropsView(info.name, info.value)
                    val childs = info.fields
                    if (childs != null) {
                        addPropsFromFields(helper, childs)
                    }
                }
            }
        }
    }
}
