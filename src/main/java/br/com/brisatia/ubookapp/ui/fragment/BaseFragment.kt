/*
 * Gives fragments a shared skeleton: onCreate hands the arguments bundle, or failing that the
 * saved state, to onGetArguments, and onCreateView inflates getFragmentLayout, paints it from the
 * current theme and runs createAll, bindAll and layoutAll in that order. Every resume calls
 * onFragmentVisible, which may send an analytics screen view and then runs validateLoadData, whose
 * cache and load decisions depend on overridable predicates and on remoteDataLoadState. Between
 * onStart and onStop the fragment can be registered on the default EventBus. The show*View methods
 * switch among four optional state views by hiding all of them first, and setupToolbar installs
 * and themes the toolbar on the host BaseActivity.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.app.ActivityManager
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityManagerCompat
import androidx.fragment.app.Fragment

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.event.EventOpenAppRating
import br.com.brisatia.ubookapp.theme.BaseTheme
import br.com.brisatia.ubookapp.ui.activity.BaseActivity
import br.com.brisatia.ubookapp.utils.AppEvents
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.LoggerUtil
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.time.DateTime
import com.brisatia.util.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseFragment : Fragment(), CoroutineScope {
    /**
     * Runtime simple name of the concrete subclass, so each subclass logs and reports analytics
     * under its own name.
     */
    protected val CLASS_NAME : String? = this.javaClass.simpleName

    /**
     * The context holds only the main dispatcher, so coroutines launched in this scope run on the
     * main thread.
     */
    override val coroutineContext: MainCoroutineDispatcher = Dispatchers.Main

    /**
     * Gates loadData; this class only ever assigns LOADING, so any move to LOADED or back to
     * NOT_LOADED has to happen outside it, otherwise later loads are refused.
     */
    open var remoteDataLoadState = LoadStateEnum.NOT_LOADED
    /**
     * Zero means not yet stamped; validateCache stamps it on its first check, so the expiry
     * interval counts from that check, not from creation.
     */
    private var lastCacheUpdate: Long = 0
    /**
     * Captured once at construction, whereas the colour getters below read the theme from
     * Application on every call.
     */
    var currentTheme: BaseTheme = Application.instance.appData.currentTheme
    protected var toolbarElevation = 4.0f

    // Manual control
    open val sendAnalyticsEventForScreenView = true

    // Screen name for Analytics
    protected open fun getScreenNameForAnalytics(): String? {
        // Null by default, which suppresses the screen-view event even while
        // sendAnalyticsEventForScreenView is true.
        return null
    }

    // Screen type for Analytics
    protected open fun getScreenTypeForAnalytics(): String? {
        return CLASS_NAME
    }


    // region -------------------------------------------------------------------------------------
    // General purpose function

    protected fun isLoading(): Boolean {
        return remoteDataLoadState == LoadStateEnum.LOADING
    }

    /**
     * Null until onCreateView has returned, or when the layout has no R.id.toolbar.
     */
    protected fun getToolbar(): Toolbar? {
        view?.findViewById<Toolbar>(R.id.toolbar)?.also {
            return it
        }
        return null
    }

    protected open fun getBackButtonIcon() : Int {
        return R.drawable.ic_arrow_back
    }

    protected open fun getViewBackgroundColor(): Int {
        return Application.instance.appData.currentTheme.containerBackgroundColor

    }

    protected open fun getLoadingViewProgressBarColor(): Int {
        return Application.instance.appData.currentTheme.loadingAnimationColor

    }

    protected open fun getToolbarLogo(): Int {
        return Application.instance.appData.currentTheme.toolbarLogo
    }

    protected open fun getToolbarIconColor(): Int {
        return Application.instance.appData.currentTheme.toolbarIconColor

    }

    protected open fun getToolbarBackgroundColor(): Int {
        return Application.instance.appData.currentTheme.toolbarBackgroundColor

    }

    protected open fun getToolbarTextColor(): Int {
        return Application.instance.appData.currentTheme.toolbarTextColor

    }

    protected open fun getToolbarIconMoveColor(): Int {
        return Application.instance.appData.currentTheme.toolbarIconColor

    }

    /**
     * Null while detached or when the host is not a BaseActivity, so callers such as
     * showToolbarBackButton then do nothing.
     */
    private fun getSupportActionBar(): ActionBar? {
        activity?.also {
            if (it is BaseActivity) {
                return (activity as BaseActivity).supportActionBar
            }
        }
        return null
    }

    fun isValidContext(): Boolean {
        return isAdded && activity != null
    }
    // endregion ----------------------------------------------------------------------------------

    // Fragment Init
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments take precedence over the saved state
        (arguments ?: savedInstanceState)?.let {
            // The saved state is used only when arguments are null, and onGetArguments is skipped
            // when both are null.
            onGetArguments(it)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The default layout id 0 names no resource, so every subclass that reaches this must
        // override getFragmentLayout.
        val view = inflater.inflate(getFragmentLayout(), container, false)

        // Fragment.view is still null until this method returns, so the three hooks must work on
        // the passed view; helpers that read view, such as getToolbar, hideAllViews or
        // setupToolbar, find nothing while they run.
        view?.also {
            // Common layout commands
            it.setBackgroundColor(Kite.color.get(getViewBackgroundColor()))

            // Layout
            createAll(it)
            bindAll(it)
            layoutAll(it)
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // EventBus needs a @Subscribe method on the registered object, which onEventOpenAppRating
        // supplies for every subclass; registerForEventBus must answer the same in onStart and
        // onStop so registration and unregistration stay paired.
        if (registerForEventBus()) {
            EventBus.getDefault().register(this)
        }

    }



    override fun onResume() {
        super.onResume()
        // Every resume, including a return from another screen, repeats the analytics event and
        // the cache and load checks.
        onFragmentVisible()
    }

    override fun onStop() {
        super.onStop()
        if (registerForEventBus()) {
            EventBus.getDefault().unregister(this)
        }

    }

    override fun onPause() {
        super.onPause()
        onFragmentNotVisible()
    }

    // region -------------------------------------------------------------------------------------
    // Fragment life cycle events

    protected open fun registerForEventBus(): Boolean {
        return false
    }

    /**
     * False means the press was not consumed; BackStackFragment overrides this to pop the back
     * stack.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Toolbar up presses are treated as back presses unless overridden.
     */
    open fun onHomeButtonPressed(): Boolean {
        return onBackPressed()
    }

    protected open fun getFragmentLayout(): Int {
        return 0
    }

    protected open fun createAll(view: View) {

    }

    protected open fun bindAll(view: View) {

    }

    protected open fun layoutAll(view: View) {

    }

    protected open fun onGetArguments(arguments: Bundle) {

    }
    // endregion ----------------------------------------------------------------------------------

    // region -------------------------------------------------------------------------------------
    // Default Views //
    protected open fun onBtNetworkErrorClick() {

    }

    protected open fun onBtErrorClick() {

    }

    /**
     * Each of the four state views is optional; ids missing from the layout are skipped.
     */
    protected open fun hideAllViews() {
        view?.findViewById<View>(R.id.networkErrorView)?.also {
            it.visibility = View.GONE
        }

        view?.findViewById<View>(R.id.errorView)?.also {
            it.visibility = View.GONE
        }

        view?.findViewById<View>(R.id.contentView)?.also {
            it.visibility = View.GONE
        }

        view?.findViewById<View>(R.id.loadingView)?.also {
            it.visibility = View.GONE
        }

    }

    /**
     * Returns early while detached; otherwise hides every state view and, if the layout has
     * contentView, repaints it with the theme background and shows it.
     */
    open fun showContentView() {
        (context ?: return)
        hideAllViews()

        view?.also { view ->
            view.findViewById<View>(R.id.contentView)?.also {
                it.setBackgroundColor(Kite.color.get(getViewBackgroundColor()))
                view.findViewById<View>(R.id.contentView).visibility = View.VISIBLE
            }
        }

    }

    protected open fun showLoadingView() {

        (context ?: return)
        hideAllViews()

        view?.also { view ->
            view.findViewById<View>(R.id.loadingView)?.also {
                // Once loadingView exists, pbLoadingView must also exist and be a ProgressBar,
                // since the cast throws otherwise; MULTIPLY tints the spinner with the theme
                // loading colour.
                it.setBackgroundColor(Kite.color.get(getViewBackgroundColor()))
                (view.findViewById<View>(R.id.pbLoadingView) as ProgressBar).indeterminateDrawable.colorFilter = PorterDuffColorFilter(
                    Kite.color.get(getLoadingViewProgressBarColor()),
                    PorterDuff.Mode.MULTIPLY
                )
                view.findViewById<View>(R.id.loadingView).visibility = View.VISIBLE
            }
        }

    }

    fun showNetworkView(message: String) {
        (context ?: return)
        hideAllViews()

        view?.also { view ->

            view.findViewById<View>(R.id.networkErrorView)?.also { networkView ->
                networkView.setBackgroundColor(Kite.color.get(getViewBackgroundColor()))
            }

            // Unlike the container, these three lookups are not null-checked, so a fragment
            // calling this needs a layout with ivIconNetworkError, tvMessageNetworkError and
            // btNetworkError.
            val iconNetworkError = view.findViewById<View>(R.id.ivIconNetworkError) as ImageView
            iconNetworkError.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.viewIconColor))

            val textView = view.findViewById<View>(R.id.tvMessageNetworkError) as TextView
            textView.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
            textView.text = message

            val btNetworkError = view.findViewById<View>(R.id.btNetworkError) as Button
            btNetworkError.background.colorFilter = PorterDuffColorFilter(
                Kite.color.get(Application.instance.appData.currentTheme.buttonBackgroundColor),
                PorterDuff.Mode.DST
            )
            btNetworkError.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.buttonTextColor))
            // The retry button routes to onBtNetworkErrorClick, which does nothing unless
            // overridden.
            btNetworkError.setOnClickListener {
                onBtNetworkErrorClick()
            }

            view.findViewById<View>(R.id.networkErrorView).visibility = View.VISIBLE
        }

    }

    /**
     * Same pattern as showNetworkView, but every lookup sits inside the errorView check, so a
     * layout without errorView ends with all state views hidden; there is no retry button here.
     */
    open protected fun showErrorView(message: String) {
        (context ?: return)
        hideAllViews()

        view?.also { view ->

            view.findViewById<View>(R.id.errorView)?.also { errorView ->
                errorView.setBackgroundColor(Kite.color.get(getViewBackgroundColor()))

                val iconError = view.findViewById<View>(R.id.ivIconError) as ImageView
                iconError.setColorFilter(Kite.color.get(Application.instance.appData.currentTheme.viewIconColor))

                val textView = view.findViewById<View>(R.id.tvMessageError) as TextView
                textView.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.viewTextColor))
                textView.text = message

                view.findViewById<View>(R.id.errorView).visibility = View.VISIBLE
            }
        }
    }
    // endregion ----------------------------------------------------------------------------------

    // region -------------------------------------------------------------------------------------
    // Fragment Visibility //
    open fun onFragmentNotVisible() {
        // The !! holds because a class object's simpleName is never null.
        LoggerUtil.debugFromClass(CLASS_NAME!!, "onFragmentNotVisible")
    }

    /**
     * The screen-view event needs both a non-null name and type; the type defaults to the class
     * name, so overriding getScreenNameForAnalytics alone enables it. validateLoadData runs
     * whether or not the event was sent.
     */
    open fun onFragmentVisible() {
        LoggerUtil.debugFromClass(CLASS_NAME!!, "onFragmentVisible")

        // Send Analytics Screen view information
        if (sendAnalyticsEventForScreenView) {
            getScreenNameForAnalytics()?.also { nameForAnalytics ->
                getScreenTypeForAnalytics()?.also { typeForAnalytics ->
                    AppEvents.onScreenView(nameForAnalytics, typeForAnalytics)
                }
            }
        }

        validateLoadData()
    }

    protected open fun onDataIsAlreadyLoaded() {

    }
    // endregion ----------------------------------------------------------------------------------

    // region -------------------------------------------------------------------------------------
    // Data Loading //
    fun isLowRamDevice(): Boolean {
        // Returns false without a context, when the service is not an ActivityManager, or when the
        // query throws; the inner return exits with the real answer.
        return try {
            (context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                ?.also { return ActivityManagerCompat.isLowRamDevice(it) }
            false
        } catch (e: Exception) {
            false
        }
    }

    protected open fun getTabCurrentPage(): Int {
        // -1 stands for no page when the host is missing or not a BaseActivity.
        return (activity as? BaseActivity)?.tabCurrentPage ?: -1
    }

    protected open fun hasCache(): Boolean {
        return false
    }

    protected open fun needLoadNewData(): Boolean {
        return false
    }

    protected open fun canReloadData(): Boolean {
        return false
    }

    protected open fun cacheExpireInterval(): Long {
        return 0
    }

    /**
     * Example with needLoadNewData true and state LOADED: onDataIsAlreadyLoaded fires, then with
     * canReloadData true the state becomes LOADING and onLoadNewData runs, while with
     * canReloadData false the method stops after the callback. With needLoadNewData true, LOADING
     * always stops here and NOT_LOADED always proceeds.
     */
    protected fun loadData() {
        if (!needLoadNewData()) {
            return
        }

        if (remoteDataLoadState == LoadStateEnum.LOADED) {
            onDataIsAlreadyLoaded()
        }

        if (canReloadData()) {
            // Only continue if is not loading data
            if (remoteDataLoadState == LoadStateEnum.LOADING) {
                return
            }

        } else if (remoteDataLoadState != LoadStateEnum.NOT_LOADED) {
            return
        }

        // Set before onLoadNewData so a second call during the load, for instance from another
        // resume, is refused.
        remoteDataLoadState = LoadStateEnum.LOADING

        onLoadNewData()
    }

    protected open fun onLoadNewData() {

    }

    /**
     * The cache check runs first so onCacheExpired can change state, such as remoteDataLoadState,
     * before loadData decides.
     */
    protected open fun validateLoadData() {
        validateCache()
        loadData()
    }

    protected open fun onCacheExpired() {
        Logger.i("Cache expired!")
    }

    /**
     * Example with interval 60000: a first check at time 1000 stamps 1000 and returns since 1000 <
     * 61000; a check at 30000 also returns; one at 61000 fails the test, restamps 61000 and calls
     * onCacheExpired. With the default interval 0 the test never holds, so every check reports
     * expiry.
     */
    protected fun validateCache() {
        if (!hasCache()) {
            return
        }

        if (lastCacheUpdate <= 0) {
            lastCacheUpdate = DateTime.getCurrentDateTime().time
        }

        if (DateTime.getCurrentDateTime().time < lastCacheUpdate + cacheExpireInterval()) {
            return
        }

        lastCacheUpdate = DateTime.getCurrentDateTime().time
        onCacheExpired()
    }
    // endregion ----------------------------------------------------------------------------------

    // region -------------------------------------------------------------------------------------
    // Sub Classes Extension

    fun setupToolbar(titleId: Int) {
        setupToolbar(titleId.let {
            Kite.string.get(titleId)
        })
    }


    /**
     * Does nothing while view is null or the layout has no toolbar, and casts the host to
     * BaseActivity. The toolbar's own title is blanked and text goes to tvToolbarTitle instead,
     * but only when hasToolbarLogo is false, because the logo branch wins and defaults to true.
     */
    open fun setupToolbar(title: String?) {
        view?.also { v ->
            v.findViewById<Toolbar>(R.id.toolbar)?.also { toolbar ->
                // Set empty title
                toolbar.title = ""

                toolbar.setTitleTextColor(Kite.color.get(getToolbarTextColor()))
                toolbar.setBackgroundColor(Kite.color.get(getToolbarBackgroundColor()))

                (activity as BaseActivity).setSupportActionBar(toolbar)

                getSupportActionBar()?.elevation =
                    UIUtil.convertDpToPixel(requireContext(), toolbarElevation)

                // Color Filter //
                val backButtonIcon = Kite.drawable.get(getBackButtonIcon())
                // SRC_ATOP repaints the back arrow's opaque pixels in the toolbar icon colour
                // while keeping its shape.
                backButtonIcon.colorFilter = PorterDuffColorFilter(
                    Kite.color.get(getToolbarIconColor())!!,
                    PorterDuff.Mode.SRC_ATOP
                )
                getSupportActionBar()?.setHomeAsUpIndicator(
                    backButtonIcon
                )

                if (hasToolbarLogo()) {
                    v.findViewById<ImageView>(R.id.imToolbarLogo)?.also {
                        onSetToolbarLogo(it)
                    }
                } else if (title != null) {
                    // Title
                    v.findViewById<TextView>(R.id.tvToolbarTitle)?.also {
                        it.text = title
                        it.setTextColor(Kite.color.get(getToolbarTextColor()))
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up button that showToolbarBackButton enables; other items fall
        // through to the default handling.
        return if (item.itemId == android.R.id.home) {
            onHomeButtonPressed()
        } else super.onOptionsItemSelected(item)
    }

    open fun hasToolbarLogo() : Boolean {
        return true
    }

    /**
     * Does nothing while detached; when the theme sets paintToolbarLogo the logo is recoloured
     * with the toolbar text colour, otherwise it is drawn as is.
     */
    fun onSetToolbarLogo(logo: ImageView) {
        context?.also {
            if (Application.instance.appData.currentTheme.paintToolbarLogo) {
                logo.setImageDrawable(
                    UIUtil.drawableColorChange(
                        getToolbarLogo(),
                        getToolbarTextColor()
                    )
                )
            } else {
                logo.setImageDrawable(Kite.drawable.get(getToolbarLogo()))
            }
        }
    }

    /**
     * Toggles the up arrow and the home area together; a no-op when getSupportActionBar is null.
     */
    protected fun showToolbarBackButton(show: Boolean) {
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(show)
        getSupportActionBar()?.setDisplayShowHomeEnabled(show)
    }

    protected fun hideCompanyLogoOnToolbar() {
        val v = view ?: return
        v.findViewById<ImageButton>(R.id.btCompany)?.also {
            it.visibility = View.GONE
        }
    }
    // endregion ----------------------------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventOpenAppRating(event: EventOpenAppRating) {
        // Delivered on the main thread only while registered, which needs registerForEventBus true
        // and the fragment between onStart and onStop; the dialog opens only when
        // EnvironmentUtil.hasAppRating is false.
        if (!EnvironmentUtil.hasAppRating) {
            UIUtil.showRatingDialog(context)
        }
    }
}
