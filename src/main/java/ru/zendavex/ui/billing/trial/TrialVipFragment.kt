/*
 * Shows a trial premium screen that runs a simulated search countdown and then animates a randomly
 * generated count. On view creation, initViews wires the back and not-now buttons, hides the
 * activity's bottom menu and action bar, disables the buy button and starts a 12-second progress
 * loop and an ellipsis animation. initObservers then collects the view model's error, close,
 * product and progress flows while the lifecycle is at least STARTED. Dependencies are injected in
 * onAttach, so appModelFactory is set before the lazy viewModel is first read.
 */
package ru.zendavex.ui.billing.trial

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import com.sirenapp.app.R

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import lib.base.extensions.clickDebounce

import ru.zendavex.app.LPApplication
import ru.zendavex.di.modules.viewmodels.AppModelFactory
import ru.zendavex.ui.BaseFragment
import ru.zendavex.ui.UserHomeActivity
import ru.zendavex.utill.FireBaseRemoteConfigHelper

class TrialVipFragment : BaseFragment() {

    /**
     * Built lazily on first access; the factory it reads is only set once onAttach has injected
     * it.
     */
    private val viewModel: TrialVipViewModel by viewModels { appModelFactory }

    var progressBar: ProgressBar? = null
    var ellipsisTextView: TextView? = null
    var headerTextView: TextView? = null
    var randomDatesCount: TextView? = null

    @Inject
    lateinit var appModelFactory: AppModelFactory

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val appComponent = (context.applicationContext as LPApplication).appComponent
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // With a null parent, the layout's root layout_* attributes are not applied.
        root = inflater.inflate(R.layout.popup_premium_trial, null)
        return root
    }

    override fun cleanUp() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()

    }

    /**
     * Coroutines still running after this point reach these views only through safe calls, so
     * clearing them turns those updates into no-ops.
     */
    override fun onDestroyView() {
        progressBar = null
        ellipsisTextView = null
        headerTextView = null
        super.onDestroyView()
    }

    private fun init() {
        initViews()
        initObservers()


    }

    private fun initObservers() {
        // Empty messages are dropped, so only non-blank errors produce a toast.
        viewModel.error
            .filter { it.isNotEmpty() }
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show() }
            .launchIn(lifecycleScope)

        viewModel.close
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach {
                // Back navigation runs only for a true value, and only while the static bottom
                // menu reference exists.
                if (it) {
                    if (UserHomeActivity.bottomMenuView != null) {
                        UserHomeActivity.getInstance().onBackPressed()
                    }
                }
            }
            .launchIn(lifecycleScope)

        viewModel.product
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { product ->
                val buyButton = getRootView().findViewById<View>(R.id.btn_buy_premium_trial)
                // Any emitted product enables the button, whatever its value.
                buyButton.isEnabled = true
                buyButton.alpha = 1f}
            .launchIn(lifecycleScope)

        viewModel.isProgress
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach {
                val buyButton = getRootView().findViewById<View>(R.id.btn_buy_premium_trial)
                // While a purchase is in progress the button is disabled and dimmed to half
                // opacity.
                buyButton.isEnabled = !it
                buyButton.alpha = if (!it) 1f else 0.5f
            }
            .launchIn(lifecycleScope)

    }


    private fun initViews() {
        headerTextView = getRootView().findViewById(R.id.searching_new_dates_text_view)
        ellipsisTextView = getRootView().findViewById(R.id.ellipsis_text_view)
        randomDatesCount = getRootView().findViewById(R.id.random_dates_count_text_view)

        if (UserHomeActivity.bottomMenuView != null)
            UserHomeActivity.bottomMenuView.visibility = View.GONE

        val backImage = getRootView().findViewById<ImageView>(R.id.btn_back)
        val notNowButton = getRootView().findViewById<Button>(R.id.btn_trial_not_now)
        val backButtonOnClick = View.OnClickListener {
            if (UserHomeActivity.bottomMenuView != null) {
                UserHomeActivity.getInstance().onBackPressed()
            }
        }

        backImage.setOnClickListener(backButtonOnClick)
        notNowButton.setOnClickListener(backButtonOnClick)


        UserHomeActivity.getInstance().supportActionBar?.hide()
        UserHomeActivity.getInstance().supportActionBar?.setDisplayShowHomeEnabled(false)
        UserHomeActivity.getInstance().supportActionBar?.setDisplayShowTitleEnabled(false)

        // In hard paywall mode the back image is hidden and the not-now button is never revealed
        // here; otherwise it is made visible after 5 seconds.
        if (FireBaseRemoteConfigHelper.isTrialHardPaywallEnabled(LPApplication.getInstance().accountService.user.sexId)) {
            backImage.visibility = View.GONE
        } else {
            backImage.visibility = View.VISIBLE
            lifecycleScope.launch {
                delay(5000L)
                notNowButton.visibility = View.VISIBLE
            }
        }

        UserHomeActivity.currentInflatedRoot = getRootView()


        val buyButton = getRootView().findViewById<View>(R.id.btn_buy_premium_trial)
        // The button starts disabled and dimmed until a product or progress emission enables it.
        buyButton.isEnabled = false
        buyButton.alpha = 0.5f
        buyButton.clickDebounce {
            // Disabled at once so a second tap cannot start another purchase before the progress
            // flow reacts.
            buyButton.isEnabled = false
            viewModel.buyProduct(requireActivity())
        }


        // Math.random() is in [0, 1), so randomDates falls in 1000..2000, randomDatesSmall in
        // 1..100 and randomCheckpoint in 3..8.
        val randomDates = (Math.random() * 1001 + 1000).toInt()
        val randomDatesSmall = (Math.random() * 100 + 1).toInt()
        val randomCheckpoint = (Math.random() * 6 + 3).toInt()

        progressBar = getRootView().findViewById(R.id.premium_trial_progress_bar)

        ellipsisAnim()

        lifecycleScope.launch {
            // Runs 12 ticks. The first has seconds 12, which gives progress (11 - 12) * 9 = -9;
            // ProgressBar clamps that to its minimum. The last tick has seconds 1, giving 10 * 9 =
            // 90. The header changes on the tick whose seconds equal randomCheckpoint.
            var spentTime = 12000
            while (spentTime > 0) {
                val seconds = spentTime / 1000
                val progress = (NUMBER_OF_SECONDS - seconds) * FACTOR
                progressBar?.setProgress(progress)
                if (seconds == randomCheckpoint) {
                    headerTextView?.text = getString(R.string.str_looking_around)
                }

                spentTime -= 1000
                delay(1000L)
            }

            // After the countdown, the count animates from randomDates up to randomDates plus
            // randomDatesSmall, and the progress indicators are hidden.
            headerTextView?.setText(R.string.str_singles_in_ypur_area)
            handleTextView(randomDates, randomDates + randomDatesSmall, randomDatesCount)
            ellipsisTextView?.visibility = View.GONE
            progressBar?.visibility = View.INVISIBLE
        }
    }


    /**
     * Counts from initialValue to finalValue over 5 seconds and shows each value fully underlined;
     * a null textview only skips the display.
     */
    fun handleTextView(initialValue: Int, finalValue: Int, textview: TextView?) {
        val animator = ValueAnimator.ofInt(initialValue, finalValue)
        animator.duration = 5000
        animator.addUpdateListener { animation ->
            val s = SpannableString(animation.animatedValue.toString())
            s.setSpan(UnderlineSpan(), 0, animation.animatedValue.toString().length, 0)
            textview?.setText(s)
        }
        animator.start()

    }

    /**
     * Adds one dot per second after an initial 300 ms delay and suspends while the fragment is
     * below STARTED.
     */
    private fun ellipsisAnim() {
        lifecycleScope.launchWhenStarted {
            var i = 0
            delay(300L)
            while (isActive) {
                // The pre-increment followed by the reset at 3 cycles the text through one, two
                // and three dots.
                ellipsisTextView?.let { it.text = ".".repeat(++i) }
                if (i == 3) i = 0
                delay(1000L)
            }
        }
    }

    override fun getActionBarTitle(): String {
        return ""
    }

    companion object {
        /**
         * NUMBER_OF_SECONDS evaluates to 11, and integer division makes FACTOR 100 / 11 = 9.
         */
        private const val START_TIME_IN_MILLIS: Long = 11000
        const val NUMBER_OF_SECONDS = (START_TIME_IN_MILLIS / 1000).toInt()
        const val FACTOR = 100 / NUMBER_OF_SECONDS
    }
}
