/*
 * Loads ad content into a WebView inside the banner and keeps it sized, tracked and refreshed.
 * requestAd hands loadAd to the controller as a callback. loadAd computes pixel sizes, builds a
 * fresh view model and client, replaces the WebView, notifies the listener and calls updateLayout.
 * updateLayout does nothing until the ad is loaded, the view is attached and not destroyed, and
 * its first full pass starts impression and visibility tracking. Each finished page schedules a
 * refresh that calls requestAd again, until a close request, an error or detach sets the flags
 * that stop it.
 */
package com.braviria.internal

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras

import com.braviria.ads.AdRequest
import com.braviria.ads.BraviriaAdSize
import com.braviria.ads.BraviriaBannerView
import com.braviria.ads.AptError
import com.braviria.ads.BannerAdListener

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Hosts the ad WebView inside the given BraviriaBannerView and owns its own lifecycle and
 * view-model store, so observers and coroutines started here are bound to this view rather than to
 * an activity.
 */
class BannerContainerView(root: BraviriaBannerView, val adUnitId: String, val adSize: BraviriaAdSize) :
    FrameLayout(root.context),
    KoinComponent,
    ViewModelStoreOwner,
    LifecycleOwner {

    /**
     * The banner passed in; it is handed to listener callbacks, used as the visibility tracker's
     * key and stored in the controller's viewRef.
     */
    private val adView = root

    /**
     * The lifecycle is driven by hand: CREATED after construction, RESUMED on attach and DESTROYED
     * on detach. The LiveData observers set up in setUpViewModel only receive values once it is at
     * least STARTED.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Exposed as LifecycleRegistry rather than Lifecycle so init, attach and detach can assign
     * currentState directly.
     */
    override val lifecycle: LifecycleRegistry get() = lifecycleRegistry

    /**
     * Cleared on every load and on detach, which clears the held model and cancels its
     * viewModelScope.
     */
    override val viewModelStore: ViewModelStore = ViewModelStore()

    /**
     * Main-thread handler for refresh timers and the delayed relayout; detach removes all its
     * pending callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val config by inject<BannerConfig>()
    private val advertising by inject<BannerAdController>()
    private val aptInjections by inject<List<WebViewInjection>>(Qualifiers.aptInjections)
    private val chromeClient by inject<BannerChromeClient>()
    private val omidSessionFactory by inject<OmidSessionFactory>()

    /**
     * Pixel size of the ad, set in loadAd and applied to both the WebView and this container in
     * updateLayout.
     */
    private var widthPx = 0
    private var heightPx = 0

    private var webView: WebView? = null

    private var viewModel: BannerViewModel? = null

    /**
     * Set only after a load succeeds and never cleared, so updateLayout stays a no-op until the
     * first successful load.
     */
    private val adLoaded = AtomicBoolean(false)
    private val loadInProgress = AtomicBoolean(false)
    /**
     * Set by a close request or reportError and never reset, so refreshes stop for good once
     * either happens.
     */
    private val refreshStopped = AtomicBoolean(false)
    private val attached = AtomicBoolean(false)
    /**
     * getAndSet in updateLayout lets the impression and visibility registration happen once per
     * view, even across refreshes.
     */
    private val trackingStarted = AtomicBoolean(false)
    /**
     * Set on detach and never reset; requestAd, updateLayout and reportError return early once it
     * is true.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * Mirrors the last onWindowVisibilityChanged value; read when the model reports the ad shown.
     */
    private val windowVisible = AtomicBoolean(false)
    /**
     * Created on the first tracking pass in updateLayout, not at construction.
     */
    private val visibilityTracker by lazy { VisibilityTracker(context) }

    // Orientation detection
    private val orientationDetector by lazy { OrientationDetector(context) { orientation = it } }
    /**
     * True when the model reported the ad shown while the window was not visible.
     */
    private var pendingShow = false
    private var orientation: ScreenOrientation? = null

    init {
        // Adding this container to the banner in the constructor means the banner's layout params
        // exist before updateLayout sizes them.
        root.addView(this)
        // Posted because LifecycleRegistry must be changed on the main thread. An attach during
        // construction has already moved it on, and it is not lowered again.
        MainThread.post {
            if (lifecycle.currentState == Lifecycle.State.INITIALIZED) lifecycle.currentState = Lifecycle.State.CREATED
        }
    }

    /**
     * Construction failures surface as InstantiationException, which loadAd catches and reports as
     * a load failure. The new view is also stored in webView and added here, before loadAd assigns
     * the same value.
     */
    private fun createWebView(webViewClient: BannerWebViewClient, model: BannerViewModel): WebView {
        val view = try {
            WebView(context)
        } catch (e: Resources.NotFoundException) {
            throw InstantiationException(
                "Cannot instantiate WebView due to Resources.NotFoundException: ${e.message}"
            )
        } catch (e: Exception) {
            throw InstantiationException(e.message)
        }
        // Stays hidden until the model's shown value emits true.
        if (view.visibility != GONE) {
            view.visibility = GONE
        }
        view.tag = "BraviriaBannerWebView"
        view.webViewClient = webViewClient
        view.webChromeClient = chromeClient
        view.setBackgroundColor(Color.TRANSPARENT)
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        view.settings.apply {
            @Suppress("SetJavaScriptEnabled")
            javaScriptEnabled = true
            allowFileAccess = true
            domStorageEnabled = true
            setSupportMultipleWindows(true)
            mediaPlaybackRequiresUserGesture = false
        }
        // Each injection installs itself with the configured view, its client and the model before
        // the view is added to this container.
        aptInjections.forEach { injection -> injection.install(view, webViewClient, model) }
        webView = view
        // Starts at MATCH_PARENT; updateLayout later replaces width and height with the pixel
        // size.
        addView(view, view.layoutParams)
        return view
    }

    @OptIn(KoinInternalApi::class)
    private fun setUpViewModel(content: String, webViewClient: BannerWebViewClient, isRefresh: Boolean): BannerViewModel {
        // The store keeps one model; the previous load's is cleared so a refresh gets a new one.
        viewModelStore.clear()
        // The cleared store makes this create a new model, with the page content passed as its
        // Koin parameter.
        val model = resolveViewModel(
            BannerViewModel::class,
            viewModelStore,
            extras = CreationExtras.Empty,
            qualifier = null,
            scope = getKoin().scopeRegistry.rootScope,
            parameters = { parametersOf(content) }
        )
        model.screenInfo = DeviceInfoReader.readScreenInfo(resources)
        model.deviceInfo = DeviceInfoReader.readDeviceInfo(context)
        model.orientationProvider = { orientation }
        // These observers are bound to this view's lifecycle, so they are removed once detach
        // moves it to DESTROYED.
        model.errors.observe(this) { error: AptError? -> this.reportError(error) }
        model.shown.observe(this) { shown: Boolean ->
            pendingShow = shown && !windowVisible.get()
            if (shown) webView?.visibility = VISIBLE
        }
        // Coroutines in lifecycleScope run until the lifecycle reaches DESTROYED on detach.
        lifecycleScope.launch {
            model.closeRequests.collect {
                // Refresh is stopped before the WebView is torn down, so a timer already posted
                // finds the flag set and does nothing.
                refreshStopped.set(true)
                destroyWebView()
            }
        }
        lifecycleScope.launch {
            model.resizeRequests.collect { updateLayout() }
        }
        lifecycleScope.launch {
            // Each finished page passes the refresh flag to the model and then starts the next
            // refresh timer.
            webViewClient.pageFinished.collect {
                model.onPageFinished(isRefresh)
                scheduleRefresh()
            }
        }
        lifecycleScope.launch {
            webViewClient.pageFinished.collect {
                // A measurement session is created for the current WebView on each finished page,
                // and skipped if it was already destroyed.
                webView?.let { omidSessionFactory.createSession(it) }
            }
        }
        lifecycleScope.launch {
            webViewClient.bridgeMessages.collect { model.onBridgeMessage(it) }
        }
        return model
    }

    /**
     * After destroy nothing happens. A non-null error is sent to the controller's receiver with
     * result code 3, with the error and the WebView's hardware-acceleration flag. A null error
     * skips the report, but both cases stop refresh and post WebView teardown to the main thread.
     */
    private fun reportError(error: AptError?) {
        if (destroyed.get()) return
        error?.let { error ->
            val bundle = Bundle()
            webView?.let { bundle.putBoolean("hardware_accelerated", it.isHardwareAccelerated) }
            bundle.putSerializable("error", error)
            // Points the controller's viewRef at this banner before sending, if it referred to
            // another view.
            if (advertising.viewRef.get() != adView) advertising.viewRef = WeakReference(adView)
            advertising.resultReceiver.send(3, bundle)
        }
        refreshStopped.set(true)
        MainThread.post { destroyWebView() }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun setAdListener(listener: BannerAdListener?) {
        val controller = advertising
        controller.listener = listener
        // The adapter reads the banner from viewRef at call time; a null listener also clears the
        // adapter.
        controller.listenerAdapter = listener?.let { BannerListenerAdapter({ controller.viewRef.get() }, it) }
    }

    /**
     * The controller calls loadAd back with the content and whether the load is a refresh;
     * scheduled refreshes pass an empty map.
     */
    fun requestAd(map: Map<String, Any>) {
        if (destroyed.get()) {
            MainThread.post { LogTag.ADS.warn { "[requestAd] view is destroyed. Ad wasn't loaded" } }
            return
        }
        val request = AdRequest {
            adUnitId = this@BannerContainerView.adUnitId
            extras = map
        }
        advertising.loadAd(request, ::loadAd)
    }

    private fun loadAd(content: String, isRefresh: Boolean) {
        try {
            // Rounds dp times density to the nearest pixel: 320 by 50 dp at density 2.75 gives
            // 880.5 to 880 and 138.0 to 138.
            widthPx = (adSize.width * context.resources.displayMetrics.density + 0.5f).toInt()
            heightPx = (adSize.height * context.resources.displayMetrics.density + 0.5f).toInt()
            val webViewClient: BannerWebViewClient = get(parameters = { parametersOf(content) })
            // The store is cleared and the new model built before the old WebView is destroyed.
            val model = setUpViewModel(content, webViewClient, isRefresh)
            viewModel = model
            // A refresh replaces the previous load's WebView.
            destroyWebView()
            webView = createWebView(webViewClient, model)
            // Reached only if every step above succeeded; any exception reports onAdLoadFailed and
            // skips the layout update.
            adLoaded.set(true)
            advertising.listener?.onAdLoaded(adView)
        } catch (e: Exception) {
            LogTag.ADS.error(e) { "[loadAd] Ad didn't load" }
            advertising.listener?.onAdLoadFailed(adView, AdLoadFailure(e.message, e))
            return
        }
        // Outside the try block, so exceptions from updateLayout are not reported as load
        // failures.
        updateLayout()
    }

    /**
     * Called from loadAd, from attach, on model resize requests and 500 ms after a configuration
     * change; of loadAd and attach, whichever comes second does the work.
     */
    fun updateLayout() {
        if (destroyed.get()) {
            LogTag.ADS.warn { "[updateLayout] Ad can not be updated because View already destroyed" }
            return
        }
        if (!adLoaded.get()) {
            LogTag.ADS.debug { "[updateLayout] Ad can't be updated before ad load" }
            return
        }
        if (!attached.get()) {
            LogTag.ADS.debug { "[updateLayout] Ad can't be updated before View attached to window" }
            return
        }
        if (!trackingStarted.getAndSet(true)) {
            viewModel?.let { model ->
                model.viewModelScope.launch {
                    model.trackImpression()
                }
            }
            val tracker = visibilityTracker
            // The visibility threshold comes from the current ad, or 0 when it is not a BannerAd.
            val percent = (advertising.currentAd as? BannerAd)?.visibilityPercent ?: 0
            val listener: (Boolean) -> Unit = { visible -> viewModel?.onVisibilityChanged(visible) }
            tracker.rootView = tracker.findRootView(adView.context, adView)
            // An existing state for this banner is reused, with its threshold and listener
            // overwritten below.
            var state = tracker.trackedViews[adView]
            if (state == null) {
                state = VisibilityState()
                tracker.trackedViews[adView] = state
                // The periodic visibility check is started once for all tracked views
                if (!tracker.scheduled) {
                    tracker.scheduled = true
                    tracker.handler.postDelayed(tracker.checkTask, 100L)
                }
            }
            state.minVisiblePercent = percent
            state.listener = listener
        }
        webView?.apply {
            // A WebView that is not this container's child is re-added at the pixel size;
            // otherwise only its existing params are resized.
            if (parent != this@BannerContainerView) {
                this@BannerContainerView.addView(this, widthPx, heightPx)
            } else {
                this.layoutParams?.let { lp ->
                    lp.width = widthPx
                    lp.height = heightPx
                }
            }
        }
        // Skipped when this container has no layout params, in which case no relayout is
        // requested.
        this.layoutParams?.let { lp ->
            lp.width = widthPx
            lp.height = heightPx
            requestLayout()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogTag.ADS.debug { "[onAttachedToWindow] AptimismBannerView on window" }
        attached.set(true)
        if (orientationDetector.canDetectOrientation()) {
            orientationDetector.enable()
        }
        // Moving to RESUMED starts LiveData delivery to the observers set up in setUpViewModel.
        lifecycle.currentState = Lifecycle.State.RESUMED
        updateLayout()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The 500 ms delay lets the new configuration settle first; detach removes the callback if
        // it has not run.
        handler.postDelayed({ updateLayout() }, 500L)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogTag.ADS.debug { "[onDetachedFromWindow] AptimismBannerView off window" }
        attached.set(false)
        // Disable orientation detector
        orientationDetector.disable()
        // Removal ends the banner: no more refreshes, WebView, model or coroutines.
        destroyed.set(true)
        // Pending refresh and relayout callbacks are dropped before the WebView is torn down, so
        // none fires afterwards.
        handler.removeCallbacksAndMessages(null)
        destroyWebView()
        viewModelStore.clear()
        // DESTROYED cancels lifecycleScope coroutines and removes LiveData observers; re-attaching
        // does not undo it, since destroyed stays set.
        lifecycle.currentState = Lifecycle.State.DESTROYED
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Recorded before the early return, so the flag stays current in every case.
        windowVisible.set(visibility == VISIBLE)
        if (pendingShow && destroyed.get()) return
        // Forwards the change to the model as a visible or hidden event without suspending.
        if (visibility == VISIBLE) viewModel?.events?.tryEmit(WindowVisibleEvent()) else viewModel?.events?.tryEmit(WindowHiddenEvent())
    }

    /**
     * Detaches clients, stops loading, blanks the page, removes the view from its parent and
     * destroys it. Any throwable is logged, and webView is nulled in every case, including when
     * there was none.
     */
    private fun destroyWebView() {
        try {
            webView?.run {
                webChromeClient = null
                stopLoading()
                clearHistory()
                // The render-process client property exists only from Android Q.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) webViewRenderProcessClient = null
                loadUrl("about:blank")
                removeAllViews()
                (parent as? ViewGroup)?.removeView(this)
                destroy()
            }
        } catch (e: Throwable) {
            LogTag.ADS.error(e) { "[destroyWebView] unsuccessful" }
        }
        webView = null
    }

    private fun scheduleRefresh() {
        if (refreshStopped.get()) return
        // The interval is read from config on each scheduling, so a changed config takes effect at
        // the next refresh.
        val delay = config.refreshIntervalMillis()
        handler.postDelayed({
            // A close or an error since scheduling stops it.
            if (refreshStopped.get()) return@postDelayed
            LogTag.ADS.debug { "[refresh] after $delay ms" }
            requestAd(emptyMap())
        }, delay)
    }

    /**
     * Makes inject and get resolve from the SDK's own Koin context instead of the default global
     * one.
     */
    override fun getKoin(): Koin = SdkKoinContext.get()

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
