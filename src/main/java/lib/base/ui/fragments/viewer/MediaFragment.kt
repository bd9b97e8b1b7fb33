/*
 * A full-screen pager for media given as URL strings: it reads the list and a start index from the
 * fragment arguments, feeds the list to a MediaAdapter in the pager, and jumps to the start index
 * once the list is committed. A BasePagerAdapter, registered as the page-change callback, reports
 * the active page through onPageChange and is unregistered in onDestroyView. A back button
 * navigates up through a click flow sampled once per second. The button fades out after each show
 * and becomes fully visible again whenever an item is clicked.
 */
package lib.base.ui.fragments.viewer

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.WindowInsets
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import lib.base.R
import lib.base.databinding.FragmentMediaBinding
import lib.base.extensions.setRippleColorRes
import lib.base.extensions.toDpI
import lib.base.extensions.top
import lib.base.ui.adapters.BasePagerAdapter
import lib.base.ui.adapters.StackPagerTransformer
import lib.base.ui.fragments.base.BindFragment
import lib.base.ui.fragments.viewer.adapters.MediaAdapter

open class MediaFragment : BindFragment<FragmentMediaBinding>() {
    /**
     * Falls back to 0 when there are no arguments or the key is absent.
     */
    private val index: Int
        get() = this.getArguments()?.getInt(KEY_INDEX) ?: 0

    private lateinit var itemsAdapter: MediaAdapter
    /**
     * -1 until the pager reports a page through onPageChange.
     */
    private var activeIndex: Int = -1
    /**
     * Pending start page, applied once after the first list submission and then reset to -1.
     */
    private var setupIndex: Int = -1

    @LayoutRes
    override val layoutId: Int = R.layout.fragment_media
    @ColorRes
    override val statusBarColor: Int = R.color.dimColor
    @ColorRes
    override val navigationBarColor: Int = R.color.dimColor
    override val isScrollable: Boolean = false

    /**
     * An empty list when arguments or the key are missing, so the pager simply shows nothing.
     */
    private val items: List<String>
        get() = this.getArguments()
            ?.getStringArrayList(KEY_MEDIA_URL)
            ?: emptyList()

    private lateinit var pagerAdapter: BasePagerAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.init()
    }

    override fun onDestroyView() {
        // Runs before super so the binding is still available to remove the callback.
        this.binding.datingViewPager.unregisterOnPageChangeCallback(this.pagerAdapter)
        super.onDestroyView()
    }

    /**
     * The button's top margin becomes the top inset plus 8.toDpI, while the root's vertical
     * padding is cleared and its horizontal padding kept.
     */
    override fun onWindowInsets(insets: WindowInsets) = with(binding) {
        leftButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = insets.top + 8.toDpI
        }
        root.setPadding(
            root.paddingLeft,
            0,
            root.paddingRight,
            0,
        )
    }

    private fun init() {
        this.activeIndex = -1
        this.setupIndex = this.index
        this.pagerAdapter = BasePagerAdapter(this::onPageChange)
        this.itemsAdapter = MediaAdapter(this::onClickItem)
        // Clears any earlier list before the pager is wired to this adapter.
        this.itemsAdapter.submitList(null)
        this.binding.datingViewPager.registerOnPageChangeCallback(this.pagerAdapter)
        this.binding.datingViewPager.offscreenPageLimit = VIEWPAGER_OFFSCREEN_PAGE_LIMIT
        this.binding.datingViewPager.isUserInputEnabled = true
        this.binding.datingViewPager.adapter = this.itemsAdapter
        this.binding.datingViewPager.setPageTransformer(StackPagerTransformer(2, 0, scaleFactor = 0f))
        this.binding.leftButton.setRippleColorRes(R.color.whiteColor)
        val leftButton = this.binding.leftButton
        // Collection runs only while the view is at least STARTED. Each restart registers the
        // click listener again, and awaitClose removes it when collection stops.
        this@MediaFragment.viewLifecycleOwner.lifecycleScope.launch {
            this@MediaFragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Clicks are sampled so that repeated taps navigate up only once per second
                callbackFlow {
                    leftButton.setOnClickListener { trySend(Unit) }
                    awaitClose { leftButton.setOnClickListener(null) }
                }.sample(1000L).collect {
                    // If navigator is null, the sampled click does nothing.
                    this@MediaFragment.navigator?.navigateUp()
                }
            }
        }
        this.showLeftButton()
        this.setItems(this.items)
    }

    /**
     * Only records the active page; previous is ignored here.
     */
    internal fun onPageChange(active: Int, previous: Int?) {
        this.activeIndex = active
    }

    private fun setItems(items: List<String>){
        // The callback runs after the list is committed, so the target page exists. For example,
        // with setupIndex 3 the pager jumps to page 3 without animation, and the reset to -1 stops
        // later submissions from jumping back.
        this.itemsAdapter.submitList(items){
            if(this.setupIndex >= 0){
                this@MediaFragment.layoutBinding?.datingViewPager?.setCurrentItem(this.setupIndex, false)
                this.setupIndex = -1
            }
        }
    }

    /**
     * Subclasses that override this should call super to keep the back button reappearing on
     * clicks.
     */
    protected open fun onClickItem(item: String, view: View, index: Int) {
        this.showLeftButton()
    }

    private var leftShowAnimator: ViewPropertyAnimator? = null
    private var leftShowJob: Job? = null
    /**
     * Sets full opacity and cancels any pending or running fade. After a one-second delay it fades
     * to 0 over four seconds, so repeated calls restart that timing.
     */
    private fun showLeftButton() {
        this.binding.leftButton.alpha = 1f
        this.leftShowAnimator?.cancel()
        this.leftShowJob?.cancel()
        this.leftShowJob = this.lifecycleScope.launch {
            delay(1000)
            this@MediaFragment.leftShowAnimator = this@MediaFragment.binding.leftButton.animate()
            this@MediaFragment.leftShowAnimator?.alpha(0f)
            this@MediaFragment.leftShowAnimator?.setDuration(4000)
            this@MediaFragment.leftShowAnimator?.start()
        }
    }

    companion object {
        private const val VIEWPAGER_OFFSCREEN_PAGE_LIMIT = 2
        private const val KEY_MEDIA_URL = "KEY_MEDIA_ITEMS"
        private const val KEY_INDEX = "KEY_INDEX"

        fun getInstance() = MediaFragment()

        /**
         * Meant as arguments for getInstance; for example, getBundle("a") yields the list ["a"]
         * with index 0.
         */
        fun getBundle(urls: ArrayList<String>, index: Int = 0) = bundleOf(
            KEY_MEDIA_URL to urls,
            KEY_INDEX to index,
        )

        fun getBundle(url: String) = getBundle(arrayListOf(url), 0)
    }
}
