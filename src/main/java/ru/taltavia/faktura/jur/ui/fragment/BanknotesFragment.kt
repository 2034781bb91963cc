/*
 * Shows a screen with one button for a separate banknotes app. The button opens the app when its
 * package is installed, or otherwise opens the app's link. Whether the app is installed is checked
 * once in onCreateView. The click handler relies on that flag, and the button label is chosen from
 * it.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.utils.ActionUtils
import ru.taltavia.faktura.jur.utils.InsetUtils

open class BanknotesFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set in onCreateView, so it reflects the install state at the time the view was created, not
     * at the time of the click.
     */
    private var isBanknotesAppInstalled: Boolean = false

    override fun onClick(view: View) {
        if (view.id == R.id.app_btn) {
            // Even when the app was found, a missing launch intent falls through to opening the
            // link instead.
            if (isBanknotesAppInstalled) {
                val launchIntent = requireContext().packageManager.getLaunchIntentForPackage(
                    getString(R.string.banknotes_package_name)
                )
                if (launchIntent != null) {
                    startActivity(launchIntent)
                    return
                }
            }

            // If the fragment is detached, the click is ignored.
            ActionUtils.actionView(activity ?: return, getString(R.string.banknotes_app_link))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_banknotes, container, false)

        // Initializing fields
        val packageName = getString(R.string.banknotes_package_name)
        val packageManager = requireContext().packageManager
        // getPackageInfo throws NameNotFoundException for an absent package, which is turned into
        // false here.
        isBanknotesAppInstalled = try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        // Setting open/install app button
        val button = view.findViewById<Button>(R.id.app_btn)
        // The label matches the action the click will take: open when installed, download
        // otherwise.
        button.setText(if (isBanknotesAppInstalled) R.string.open_application else R.string.download)
        button.setOnClickListener(this)

        // Final setup
        view.findViewById<Toolbar>(R.id.toolbar)
            .apply {
                setNavigationOnClickListener { activity?.onBackPressed() }
                InsetUtils.applyTopInset(this)
            }
        InsetUtils.applyBottomInset(view)
        return view
    }

}
