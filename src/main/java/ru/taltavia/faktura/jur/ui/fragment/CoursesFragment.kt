/*
 * Shows exchange rates from banks and from the central bank in a fragment whose layout and loading
 * behaviour come from a strategy chosen by a string argument. onCreateView picks the strategy,
 * binds the view and creates the ViewState. The lazily built view model reads uiStrategy in its
 * factory, so it must not be touched before onCreateView has run. onViewCreated then observes the
 * view model: success results are turned into nested rate rows by insertData, errors go to
 * onBaseError, and view states are forwarded to ViewState. Back presses and view teardown are
 * handed to the strategy.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.viewModels

import ru.taltavia.faktura.jur.databinding.ItemBankRatesBinding
import ru.taltavia.faktura.jur.databinding.ItemRateCurrencyBinding
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.Courses
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.BackInterface
import ru.taltavia.faktura.jur.ui.CoursesPopupStrategy
import ru.taltavia.faktura.jur.ui.CoursesUiStrategy
import ru.taltavia.faktura.jur.ui.FragmentUiStrategy
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.jur.utils.NumberUtils
import ru.taltavia.faktura.jur.viewmodel.RatesViewModel
import ru.taltavia.faktura.jur.viewmodel.RatesViewModelFactory

class CoursesFragment : BaseFragmentKt(), BackInterface {

    private lateinit var uiStrategy: FragmentUiStrategy
    private lateinit var itemsView: ViewGroup
    private lateinit var viewState: ViewState

    /**
     * This lambda runs on the first access to viewModel. It copies the helper's bank list, or uses
     * an empty list when the helper has none, and passes along whether the strategy shows a
     * skeleton.
     */
    private val viewModel: RatesViewModel by viewModels {
        val banks = if (BanksHelper.instance.banks != null) ArrayList(BanksHelper.instance.banks) else ArrayList()

        RatesViewModelFactory(banks, uiStrategy.hasSkeleton())
    }

    override fun customBackBehaviour(): Boolean {
        return uiStrategy.customBackBehaviour()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentStrategy = arguments?.getString(ARGS_CONTENT_STRATEGY)

        // A missing argument, or any value other than the two constants, throws. Callers must
        // therefore pass one of those constants to newInstance.
        this.uiStrategy = when (contentStrategy) {
            ARGS_CONTENT_STRATEGY_POPUP -> CoursesPopupStrategy()
            ARGS_CONTENT_STRATEGY_LIST -> CoursesUiStrategy()
            else -> throw IllegalStateException("Unknown strategy")
        }
        // When the host is not a MainActivity, the as? cast gives null, and the strategy receives
        // null.
        val binding = uiStrategy.bindView(inflater, container, activity as? MainActivity)

        val root = binding.root
        itemsView = binding.content
        viewState = ViewState(root, savedInstanceState, true)

        return root
    }

    override fun onDestroyView() {
        // The strategy's cleanup runs while the view still exists, before the base class tears it
        // down.
        uiStrategy.onDestroyView()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.ratesData.observe(viewLifecycleOwner) {
            if (it is DataResult.Success) {
                insertData(it.data)
            }

            if (it is DataResult.Error) {
                onBaseError(it.exception)
            }

            // This runs for every emission, including results that are neither Success nor Error.
            uiStrategy.finishLoading()
        }

        viewModel.viewState.observe(viewLifecycleOwner) {
            viewState.setState(it)
        }
    }

    /**
     * When bankRates is empty, only the empty message is shown, and central bank rates are not
     * drawn even if present. Otherwise the method adds one strategy-made section per bank, then a
     * headerless section listing each central bank code with its rate.
     */
    private fun insertData(courses: Courses) {
        val banks = courses.bankRates
        val cbRates = courses.cbRates

        if (banks.isEmpty()) {
            viewState.setEmptyShow(R.string.no_info_from_bank)
        } else {
            for ((key, value) in banks) {
                // A null key passes a null title. The cast requires the strategy to return an
                // ItemBankRatesBinding.
                val bankBinding = uiStrategy.getBinding(layoutInflater, itemsView, key?.name) as ItemBankRatesBinding
                val bankContainerRoot: ViewGroup = bankBinding.container

                for (course in value) {
                    // Courses with no values are skipped, so no currency row appears with a code
                    // and nothing under it.
                    if (course.valuesSize == 0) {
                        continue
                    }

                    // Inflating with attachToParent true puts this currency row into the bank
                    // section immediately.
                    val itemCurrencyBinding = ItemRateCurrencyBinding.inflate(layoutInflater, bankContainerRoot, true)
                    val rateContainerRoot = itemCurrencyBinding.root
                    val currency = itemCurrencyBinding.currency
                    currency.text = course.code

                    for (i in 0 until course.valuesSize) {
                        val rate = course.getValue(i)
                        // Null values are skipped. A course with three values, one of them null,
                        // shows two rate lines.
                        if (rate == null) continue

                        // The rate line is inflated without attaching and then added explicitly,
                        // so it lands in the currency row after the existing currency label.
                        val item = layoutInflater.inflate(R.layout.item_rate, rateContainerRoot, false)
                        rateContainerRoot.addView(item)

                        val itemBinding = ru.taltavia.faktura.jur.databinding.ItemRateBinding.bind(item)
                        itemBinding.hint.text = rate.hint
                        itemBinding.buy.text = NumberUtils.formatRateCurrency(rate.buy, "RUB")
                        itemBinding.sale.text = NumberUtils.formatRateCurrency(rate.sale, "RUB")
                    }
                }
            }
            val currencyBinding = uiStrategy.getBinding(layoutInflater, itemsView, getString(R.string.central_bank_of_russia)) as ItemBankRatesBinding
            val bankContainerRoot: ViewGroup = currencyBinding.container
            currencyBinding.header.visibility = View.GONE

            for (code in cbRates.keys) {
                val rate = cbRates[code]!!.cb
                val binding = ItemRateCurrencyBinding.inflate(layoutInflater, bankContainerRoot, true)
                val currency: TextView = binding.currency
                currency.text = code
                val rateView: TextView = binding.rate
                rateView.text = NumberUtils.formatRateCurrency(rate, "RUB")
            }
        }
    }

    companion object {
        const val ARGS_CONTENT_STRATEGY = "strategy"
        const val ARGS_CONTENT_STRATEGY_POPUP = "ContactsPopup"
        const val ARGS_CONTENT_STRATEGY_LIST = "Courses"

        fun newInstance(contentStrategy: String, enableAppMetricaEvents: Boolean): CoursesFragment {
            val fragment = CoursesFragment()
            val args = Bundle()
            args.putString(ARGS_CONTENT_STRATEGY, contentStrategy)
            fragment.arguments = args
            // The page name and the event flag are recorded on the fragment before it is returned.
            fragment.setPageName("exchange-rate-page", enableAppMetricaEvents)
            return fragment
        }
    }
}
