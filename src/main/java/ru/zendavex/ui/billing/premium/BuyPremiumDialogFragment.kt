/*
 * Shows a dialog with three premium subscription cards, lets the user pick one, and starts the
 * purchase through the view model. When the view is created, listeners are wired up. A one-shot
 * layout callback then records the default card size, selects the second card and places the
 * guideline. Four view-model flows drive dismissal, error toasts, card text and whether the
 * buttons are enabled; each is collected only while the fragment is STARTED. Products are stored
 * in each card's root tag by setTextButtons and read back through checkedProduct when buying.
 */
package ru.zendavex.ui.billing.premium

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import com.android.billingclient.api.ProductDetails
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sirenapp.app.R
import javax.inject.Inject
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import lib.base.extensions.roundTo
import lib.base.ui.fragments.base.BindDialogFragment
import lib.logic.usecases.billing.getFirstSubFormat
import lib.logic.usecases.billing.getFirstSubPriceAmount
import ru.zendavex.app.LPApplication
import ru.zendavex.app.databinding.FragmentBuyPremiumBinding
import ru.zendavex.app.databinding.ViewBuyPremiumItemBinding
import ru.zendavex.di.modules.viewmodels.AppModelFactory
import ru.zendavex.ui.UserHomeActivity
import ru.zendavex.utill.DimensionConverter

class BuyPremiumDialogFragment : BindDialogFragment<FragmentBuyPremiumBinding>() {
    @Inject
    lateinit var appModelFactory: AppModelFactory

    /**
     * The factory lambda reads appModelFactory only on first access, so the injection in onAttach
     * must happen before viewModel is touched.
     */
    override val viewModel: BuyPremiumDialogViewModel by viewModels { appModelFactory }
    /**
     * Scoped to the activity, so the result set here outlives this dialog.
     */
    private val resultViewModel: BuyPremiumDialogResultViewModel by activityViewModels()
    /**
     * Filled from card 1's measured size in the layout callback; zero until then.
     */
    private var premiumDefaultHeight = 0
    override val layoutId: Int = R.layout.fragment_buy_premium
    /**
     * Replaced in initViews before any card can be selected, so the initial value never sizes a
     * card.
     */
    private var premiumIncreaseSize = 100
    private var premiumDefaultWidth = 0
    private var animationDrawable: AnimationDrawable? = null

    /**
     * Built anew on each access; its order matches the product order in setTextButtons.
     */
    private val premiumButtons: List<ViewBuyPremiumItemBinding?>
        get() {
            return listOf(binding.viewBuyPremium1, binding.viewBuyPremium2, binding.viewBuyPremium3)
        }

    /**
     * Returns the tag of the first checked card if it holds a ProductDetails. Returns null when no
     * card is checked, or when products have not arrived yet, because tags are set only in
     * setTextButtons.
     */
    private val checkedProduct: ProductDetails?
        get() {
            premiumButtons.forEach { bind ->
                if (bind?.mainContainer?.isChecked == true) {
                    val product = bind.root.tag
                    if (product is ProductDetails) return product
                }
            }
            return null
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context.applicationContext as LPApplication).appComponent.inject(this)
    }

    override fun onStart() {
        super.onStart()
        // Null when the button background is not an AnimationDrawable, in which case nothing runs.
        animationDrawable?.start()
    }

    override fun onStop() {
        super.onStop()
        animationDrawable?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        initViews()
        initObservers()
    }

    private fun initObservers() {
        viewModel
            .close
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach {
                // Only true records a result and lifts the chat restriction; any emitted value
                // dismisses the dialog.
                if (it) {
                    resultViewModel.setResult(true)
                    UserHomeActivity.getInstance().updateChatRestriction(false)
                }
                dismiss()
            }
            .launchIn(lifecycleScope)
        viewModel
            .error
            .filter { it.isNotEmpty() }
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach {
                Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
            }
            .launchIn(lifecycleScope)
        viewModel
            .products
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach {
                setTextButtons(it)
            }
            .launchIn(lifecycleScope)
        viewModel
            .isProgress
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach {
                // While a request is in progress, both the close and buy buttons are disabled.
                setActiveState(!it)
            }
            .launchIn(lifecycleScope)
    }

    private fun setActiveState(isActive: Boolean) {
        binding.closeImageButton.isEnabled = isActive
        binding.buyVipButton.isEnabled = isActive
    }

    private fun initViews() {
        setTreeObserver()
        setButtonAnimation()
        setButtonsListeners()

        // How much a selected card grows in width and height.
        premiumIncreaseSize = DimensionConverter.toDpI(20)
        binding.viewBuyPremium1.hotImageView.visibility = View.GONE
        // Only the second card shows the hot marker, and it is also the card selected after
        // layout.
        binding.viewBuyPremium2.hotImageView.visibility = View.VISIBLE
        binding.viewBuyPremium3.hotImageView.visibility = View.GONE

        binding.closeImageButton.setOnClickListener {
            dismiss()
        }
        binding.buyVipButton.setOnClickListener {
            // Disabled at once so repeated taps start no second purchase; it is enabled again
            // through isProgress.
            setActiveState(false)
            val product = checkedProduct
            if (product == null) {
                FirebaseCrashlytics.getInstance().log("${BuyPremiumDialogFragment::class} product not found!")
                Toast.makeText(requireContext(), getString(R.string.err_unknown), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            viewModel.buyProduct(requireActivity(), product)
        }
        binding.conditionsExpandTextView.setOnClickListener {
            binding.scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun setTextButtons(items: List<ProductDetails>) {
        // Exactly three products are expected; any other count shows a generic error and leaves
        // the cards untouched.
        if (items.size != premiumButtons.size) {
            Toast.makeText(requireContext(), getString(R.string.err_unknown), Toast.LENGTH_LONG).show()
            FirebaseCrashlytics.getInstance().log("${BuyPremiumDialogFragment::class} sizes of data is not match!")
            return
        }
        items.forEachIndexed { index, item ->
            val bind = premiumButtons[index] ?: return@forEachIndexed
            bind.root.tag = item
            bind.headerTextView.text = item.name
            // Cards at index 1 and 2 get strike-through. The flag is ORed in, so a later emission
            // never clears it.
            bind.title2TextView.paintFlags = bind.title2TextView.paintFlags.or(if (index <= 0)0 else Paint.STRIKE_THRU_TEXT_FLAG)
            // The struck price is the first subscription price times 1.1, rounded to one place:
            // 4.99 gives 5.489, shown as "5.5". A missing price gives "0.0". This string is never
            // null here, so title2 is always made visible.
            setButtonTextValue(
                bind,
                ((item.getFirstSubPriceAmount() ?: 0.0) * 1.1).roundTo(1).toString(),
                item.getFirstSubFormat(),
            )
        }
        // убираем скидку
        binding.viewBuyPremium1.title2TextView.visibility = View.GONE
    }

    private fun setButtonAnimation() {
        // анимация кнопки
        animationDrawable = binding.buyVipButton.background as? AnimationDrawable ?: return
        animationDrawable?.setEnterFadeDuration(2000)
        animationDrawable?.setExitFadeDuration(1000)
        animationDrawable?.isAutoMirrored = true
    }

    private fun setTreeObserver() {
        // получаем размеры view
        binding.root.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed on its first call, so measuring and preselection happen once, while no
                // card is enlarged yet.
                binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                premiumDefaultHeight = binding.viewBuyPremium1.root.height
                premiumDefaultWidth = binding.viewBuyPremium1.root.width
                // Runs after the default size is recorded, because setCheckedButton resizes
                // unselected cards to that size.
                setCheckedButton(binding.viewBuyPremium2.cardView.id)
                // устанавливаем смещение от начала экрана
                val viewHeight = (binding.scrollView.height.takeIf { it > 0 } ?: binding.rootLayout.height)
                val set = ConstraintSet()
                set.clone(binding.rootLayout)
                set.setGuidelineBegin(binding.guideline1.id, viewHeight)
                set.applyTo(binding.rootLayout)
            }
        })
    }

    private fun setButtonsListeners() {
        premiumButtons.forEach { bind ->
            bind?.cardView?.id = View.generateViewId()
            bind?.cardView?.setOnClickListener { setCheckedButton(it.id) }
        }
    }

    private fun setCheckedButton(id: Int) {
        // Animates the size and colour changes that follow.
        TransitionManager.beginDelayedTransition(binding.root as ViewGroup)
        premiumButtons.filterNotNull()
            .forEach { bind ->
                if (bind.cardView.id == id
                    && !bind.mainContainer.isChecked
                ) {
                    setButtonTextAppearance(bind, true)
                    bind.mainContainer.isChecked = true
                    bind.checkImageView.setImageResource(R.drawable.ic_check_circle)
                    bind.mainContainer.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.white)
                    // увеличиваем размер окна на значение
                    with(bind.root.layoutParams) {
                        // Grows from the current measured size: a 300 px card with a 20 px
                        // increase becomes 320 px.
                        height = bind.root.height + premiumIncreaseSize
                        width = bind.root.width + premiumIncreaseSize
                        bind.root.layoutParams = this
                    }
                }
                if (bind.cardView.id != id) {
                    setButtonTextAppearance(bind, false)
                    bind.mainContainer.isChecked = false
                    bind.mainContainer.backgroundTintList = null
                    bind.checkImageView.setImageBitmap(null)
                    // устанавливаем первоначальный размер окна
                    with(bind.root.layoutParams) {
                        // Unselected cards go back to card 1's size as recorded at first layout.
                        height = premiumDefaultHeight
                        width = premiumDefaultWidth
                        bind.root.layoutParams = this
                    }
                }
            }
    }

    private fun setButtonTextAppearance(bind: ViewBuyPremiumItemBinding?, isCheck: Boolean) {
        // A selected card's header and title1 are 16sp and black; unselected ones are 14sp and
        // white.
        val headerTextSizeSp = if (isCheck)16F else 14F
        val colorId = if (isCheck)R.color.black else R.color.white
        bind?.headerTextView?.setTextColor(ContextCompat.getColorStateList(requireContext(), colorId))
        bind?.headerTextView?.textSize = headerTextSizeSp
        bind?.title1TextView?.setTextColor(ContextCompat.getColorStateList(requireContext(), colorId))
        bind?.title1TextView?.textSize = headerTextSizeSp
    }

    private fun setButtonTextValue(bind: ViewBuyPremiumItemBinding, sale: String?, actual: String?) {
        if (sale != null) {
            bind.title2TextView.visibility = View.VISIBLE
            bind.title2TextView.text = sale
        }
        else
            bind.title2TextView.visibility = View.GONE
        // Shows a dash when there is no subscription format.
        bind.title3TextView.text = actual ?: "-"
    }

    companion object {
        val TAG = BuyPremiumDialogFragment::class.simpleName
    }
}
