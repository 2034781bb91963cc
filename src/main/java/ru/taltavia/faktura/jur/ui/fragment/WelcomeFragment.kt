/*
 * Greets the current user by name, plays an entry animation, and then on back press plays an exit
 * animation and hands over to the next screens. The two flags isEnterCompleted and isExitCalled
 * link the back handler, onResume and the delayed callbacks, and survive recreation through the
 * saved state bundle. The exit step may push a push-activation popup and an intro screen. It then
 * removes the fragment tagged "welcome_tag" and posts an empty fragment result under that tag.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.BackInterface
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.utils.CoreApp

class WelcomeFragment : Fragment(), BackInterface {

	lateinit var device: ImageView
	private var bgDrawable: AnimatedVectorDrawableCompat? = null

	var isEnterCompleted = false
	var isExitCalled = false
	var isNeedPushActivate = false

	/**
	 * Back is always consumed. If the entry animation has not finished, only the flag is set, and
	 * the delayed callback in onResume starts the exit later. A second press does nothing.
	 */
	override fun customBackBehaviour(): Boolean {
		if (!isExitCalled) {
			isExitCalled = true
			if (isEnterCompleted) {
				runExitAnimation()
			}
		}
		return true
	}

	override fun onCreateView(
			inflater: LayoutInflater, container: ViewGroup?,
			savedInstanceState: Bundle?
	): View {
		val v = inflater.inflate(R.layout.fragment_welcome, container, false)

		val user = BanksHelper.getInstance().user
		var userName = user?.name
		if (userName.isNullOrEmpty()) {
			userName = ""
		} else {
			// The first word is dropped and each remaining word gets a capital at its start and
			// after each hyphen, so "IVANOV ivan-petrovich" becomes "Ivan-Petrovich". A single
			// word is kept as typed.
			val parts = userName.trim().split("\\s+".toRegex())
			userName = if (parts.size == 1) parts[0]
			else parts.subList(1, parts.size).joinToString(" ") { part ->
				buildString {
					part.forEachIndexed { i, c ->
						append(if (i == 0 || part[i - 1] == '-') c.uppercaseChar() else c.lowercaseChar())
					}
				}
			}
		}
		v.findViewById<TextView>(R.id.text).text = getString(R.string.welcome_title, userName)

		if (savedInstanceState != null) {
			// Restoring the flags here lets onResume skip the entry animation after recreation.
			isEnterCompleted = savedInstanceState.getBoolean("is_enter_key")
			isExitCalled = savedInstanceState.getBoolean("is_exit_key")
		}

		device = v.findViewById(R.id.device)
		bgDrawable = AnimatedVectorDrawableCompat.create(inflater.context, R.drawable.img_welcome)
		bgDrawable?.run {
			val bg = v.findViewById<ImageView>(R.id.bg)
			bg.setImageDrawable(this)
		}

		InsetUtils.applyTopAndBottomInset(v)
		return v
	}

	override fun onResume() {
		super.onResume()
		// When entry already finished, as after a restore, only a pending exit is replayed.
		if (isEnterCompleted) {
			if (isExitCalled) {
				runExitAnimation()
			}
		} else {
			bgDrawable?.start()
			ObjectAnimator.ofFloat(device, "translationY", 400f, -15f, 10f, -5f, 0f).apply {
				duration = 1000
				start()
			}
			// The 1400 ms delay outlasts the 1000 ms slide-in, so entry counts as complete only
			// after the bounce settles.
			device.postDelayed({
				isEnterCompleted = true
				if (isExitCalled) {
					runExitAnimation()
				}
			}, 1400)
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		outState.putBoolean("is_enter_key", isEnterCompleted)
		outState.putBoolean("is_exit_key", isExitCalled)
	}

	fun runExitAnimation() {
		val animationDuration: Long = 600
		device.animate()
				.alpha(0f)
				.setDuration(animationDuration)
				.start()
		ObjectAnimator.ofPropertyValuesHolder(
				device,
				PropertyValuesHolder.ofFloat("scaleX", 2.0f),
				PropertyValuesHolder.ofFloat("scaleY", 2.0f)
		).apply {
			duration = animationDuration
			start()
		}

		device.postDelayed({
			(activity as MainActivity?)?.let {
				val activateFragment = if (isNeedPushActivate) PushActivateFragment.newPopupInstance().also { fragment ->
					it.addToBackStack(fragment, null) } else null
				var introFragment: BaseFragment? = null
				val app = CoreApp.instance as FakturaApp
				// An app that was never updated has equal first-install and last-update times. A
				// missing package is treated as a first install.
				val isFirstInstall = try {
					app.packageManager.getPackageInfo(app.packageName, 0).firstInstallTime ==
							app.packageManager.getPackageInfo(app.packageName, 0).lastUpdateTime
				} catch (e: PackageManager.NameNotFoundException) {
					true
				}
				if (isFirstInstall) {
					// On a fresh install every intro page is marked as already seen
					for (i in IntroFragment.INTRO_PAGES.indices.reversed()) {
						FakturaApp.getPrefs().edit().putBoolean(IntroFragment.INTRO_PAGES[i].version, true).apply()
					}
				} else {
					val hasWhiteAccount = BanksHelper.getInstance().banks?.any { bank ->
						bank.settings?.isWhiteAccountEnabled == true
					} == true
					// Drop pages already seen and the white account page when no bank supports it
					for (i in IntroFragment.INTRO_PAGES.indices.reversed()) {
						val page = IntroFragment.INTRO_PAGES[i]
						if (FakturaApp.getPrefs().getBoolean(page.version, false) ||
								!hasWhiteAccount && page.titleId == R.string.intro_white_account_title) {
							IntroFragment.INTRO_PAGES.removeAt(i)
						}
					}
					if (IntroFragment.INTRO_PAGES.isNotEmpty()) {
						introFragment = IntroFragment().apply {
							// The page name extra carries the number of pages left after
							// filtering.
							setPageNameExtra("intro-page", IntroFragment.INTRO_PAGES.size.toString())
						}
					}
				}

				if (introFragment != null) {
					it.addToBackStack(introFragment, activateFragment)
				}
				val fragmentManager = it.supportFragmentManager
				val welcomeFragment = fragmentManager.findFragmentByTag("welcome_tag")
				welcomeFragment?.let { welcome ->
					fragmentManager.beginTransaction().run {
						remove(welcome)
						commitAllowingStateLoss()
					}
				}
				// Posting delays the result until after the removal transaction has been queued.
				device.post {
					fragmentManager.setFragmentResult("welcome_tag", Bundle.EMPTY)
				}
			}
		}, animationDuration)
	}

}
