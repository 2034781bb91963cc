/*
 * Shows the white account scoring rules in a list, backed by a view model scoped to the current
 * bank and organization. The fragment observes two LiveData streams in onViewCreated: rulesData
 * fills the adapter or reports errors, and viewState drives the screen's ViewState. Tapping the
 * adapter's callback opens an info popup explaining white accounts. Swipe-to-refresh is shown but
 * disabled.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.HelpInfo
import ru.taltavia.faktura.jur.model.WhiteAccountingScoringInfo
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.adapter.AmlAdapter
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.utils.getDividerDecoration
import ru.taltavia.faktura.jur.utils.setDefaultColorSchemeResources
import ru.taltavia.faktura.jur.viewmodel.WhiteAccountEventsViewModel

class WhiteAccountingFullEventsFragment : BaseFragmentKt() {

	private lateinit var viewState: ViewState
	private lateinit var swipeLayout: SwipeRefreshLayout
	/**
	 * The help text names the current bank and falls back to an empty name when no bank is set.
	 */
	private val amlAdapter = AmlAdapter {
		val info = HelpInfo(
				getString(R.string.how_white_account_works),
				getString(R.string.white_account_explanation_text),
				getString(R.string.white_account_explanation_subtext,
						BanksHelper.getCurrentBank()?.name ?: "")
		)
		val infoFragment = InfoPopupFragment().also { fragment ->
			fragment.arguments = Bundle().also { bundle ->
				bundle.putParcelable("info_key", info)
			}
			fragment.setPageNameExtra("whitelabelaccount-info-page", null)
		}
		popupClick(infoFragment)
	}

	/**
	 * Keying by "bic#inn" gives each bank and organization pair its own view model instance in
	 * this fragment's store. Without a bank client the default key is used. The view model is
	 * created lazily on first access in onViewCreated.
	 */
	private val eventsViewModel: WhiteAccountEventsViewModel by lazy {
		BanksHelper.instance.bankClient?.run {
			val key= bank.bic + "#" + organization.inn
			ViewModelProvider(this@WhiteAccountingFullEventsFragment).get(
					key,
					WhiteAccountEventsViewModel::class.java
			)
		} ?: ViewModelProvider(this).get(WhiteAccountEventsViewModel::class.java)
	}

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		val rootView = inflater.inflate(R.layout.fragment_aml, container, false) as ConstraintLayout
		viewState = ViewState(rootView, savedInstanceState, true, R.drawable.empty_accounts)
		rootView.findViewById<RecyclerView>(R.id.content).apply {
			addItemDecoration(getDividerDecoration(context, R.drawable.divider_white))
			adapter = amlAdapter
		}
		swipeLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
			// Refresh stays off, so the layout only supplies the progress colour scheme.
			isRefreshing = false
			isEnabled = false
		}.also { it.setDefaultColorSchemeResources() }
		rootView.findViewById<Toolbar>(R.id.toolbar).run {
			setNavigationOnClickListener {
				activity?.onBackPressed()
			}
			InsetUtils.applyTopInset(this)
		}

		InsetUtils.applyBottomInset(rootView.findViewById(R.id.content))
		return rootView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		eventsViewModel.run {
			rulesData.observe(viewLifecycleOwner, {
				// A success result is cast to WhiteAccountingScoringInfo and its rules replace the
				// whole list. Error results go to onBaseError, and any other result is ignored
				// here.
				if (it is DataResult.Success) {
					amlAdapter.rules = (it.data as WhiteAccountingScoringInfo).rules
					amlAdapter.notifyDataSetChanged()
				}
				if (it is DataResult.Error) {
					onBaseError(it.exception)
				}
			})
			// The unqualified viewState is the view model's LiveData. The qualified one below is
			// the fragment's ViewState built in onCreateView.
			this.viewState.observe(viewLifecycleOwner, {
				this@WhiteAccountingFullEventsFragment.viewState.setState(it)
			})
		}
	}

}
