/*
 * Provides a developer screen where a URL is typed or picked from a popup list and then applied,
 * with subclasses supplying the list and handling the apply step. On view creation both buttons
 * start disabled, and typing enables Apply only while the text matches the platform web-URL
 * pattern. setData fills the field, sets both buttons' enabled state and rebuilds the info text
 * views. Button clicks flow through a lifecycle-bound stream sampled once per second.
 */
package lib.base.ui.fragments.dev

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import lib.base.R
import lib.base.databinding.FragmentDevBinding
import lib.base.ui.fragments.base.BindFragment

abstract class DevFragment : BindFragment<FragmentDevBinding>() {
    override var isTopInset = false
    final override val layoutId = R.layout.fragment_dev
    override val toolbarState: ToolbarState = ToolbarState.Hide

    /**
     * Feeds the default choose menu, where each item's id is its index in this list.
     */
    protected abstract var urls: List<String>
    protected open val chooseText: String = "Choose"
    protected open val applyText: String = "Apply"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    protected abstract fun onApplyClick(url: String)
    protected open fun onChooseClick() {
        showMenu(urls)
    }

    private fun init() {
        binding.applyButton.isEnabled = false
        binding.chooseApiButton.text = chooseText
        binding.chooseApiButton.isEnabled = false
        // Choose stays disabled until setData is called with isUrls set to true.
        binding.chooseApiButton.clicks { onChooseClick() }
        binding.applyButton.text = applyText
        binding.applyButton.clicks {
            // Disabling Apply before calling onApplyClick blocks repeat applies until the text
            // changes to a matching URL or setData enables it again.
            binding.applyButton.isEnabled = false
            onApplyClick(binding.urlInputEditText.text.toString())
        }
        binding.urlInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Nothing to do
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Nothing to do
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, including setText from the menu, so a picked item that fails
                // the pattern leaves Apply disabled; setData overrides this by enabling Apply
                // after setting the text.
                binding.applyButton.isEnabled = Patterns.WEB_URL.matcher(s.toString()).matches()
            }
        })
    }

    // Delivers clicks at most once per second while the fragment is started
    private inline fun View.clicks(crossinline action: () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The listener is registered when collection starts and cleared by awaitClose when
                // repeatOnLifecycle cancels below STARTED; sample keeps only the latest click per
                // one-second window, so several quick clicks act once, up to a second late.
                callbackFlow {
                    setOnClickListener { trySend(Unit) }
                    awaitClose { setOnClickListener(null) }
                }.sample(1000L).collect { action() }
            }
        }
    }

    protected fun setData(url: String, isUrls: Boolean, titles: List<String>) {
        binding.urlInputEditText.setText(url)
        binding.applyButton.isEnabled = true
        binding.chooseApiButton.isEnabled = isUrls
        // Clearing first makes each call replace the title views rather than append to them.
        binding.infoContainer.removeAllViews()
        titles.forEach {
            AppCompatTextView(requireContext()).apply {
                setTextIsSelectable(true)
                textSize = 18f
                text = it
            }.also {
                binding.infoContainer.addView(it)
                // Margin is set after addView because the container assigns the default params
                // there; reassigning them applies the 16 dp bottom margin.
                val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.margin_16)
                it.layoutParams = layoutParams
            }
        }
    }

    protected fun showMenu(items: List<String>) {
        PopupMenu(requireContext(), binding.urlInputLayout).apply {
            gravity = Gravity.START
            items.forEachIndexed { index, item ->
                menu.add(Menu.NONE, index, Menu.NONE, item)
            }
            // Copies the chosen title into the field, which runs the watcher; returning true marks
            // the click handled.
            setOnMenuItemClickListener {
                binding.urlInputEditText.setText(it.title)
                true
            }
        }.show()
    }
}
