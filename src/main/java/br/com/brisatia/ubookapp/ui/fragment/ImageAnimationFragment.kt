/*
 * Switches a product-cover header between a shadowed, fading cover and a blurred toolbar as the
 * app bar scrolls, and snaps the nested scroll view back while the user drags down. The view
 * fields must be set before onViewCreated registers the offset listener. setupToolbarTouch only
 * builds the touch listener, and the offset listener attaches it each time the app bar returns to
 * offset 0.
 */
package br.com.brisatia.ubookapp.ui.fragment

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView

import br.com.brisatia.ubookapp.utils.SizeViewUtil
import br.com.brisatia.ubookapp.utils.UtilKotlin

import com.github.mmin18.widget.RealtimeBlurView
import com.google.android.material.appbar.AppBarLayout
import com.brisatia.util.Logger

open class ImageAnimationFragment : BackStackFragment() {

  var imProductCover: ImageView? = null
  var tvTitle: TextView? = null
  var appBarLayout: AppBarLayout? = null
  var realtimeBlurView: RealtimeBlurView? = null
  var shadowEffectLayout: RelativeLayout? = null
  var collapsingToolbarLayout: CoordinatorLayout? = null
  var nestedScrollView: NestedScrollView? = null
  var startTranslationY: Float = 0.toFloat()
  private val constPercentImage = 1.5
  val constPercent = 0.7
  var heightScreenPercent: Double = 0.0
  var widthScreenImage: Int = 0
  var heightScreenImage: Int = 0
  var densityDpiScreen: Float = 0.toFloat()
  private var goingUp: Boolean = false
  var title: String? = ""
  /**
   * Null until setupToolbarTouch runs; an upward drag detaches it from collapsingToolbarLayout.
   */
  var setOnTouchListener: View.OnTouchListener? = null

  /**
   * Upward app bar offset in pixels past which a partly collapsed header already shows the blur.
   */
  var startBlur = 1300
  /**
   * Y where the current drag began; 0 means unset.
   */
  var start: Float = 0.toFloat()
  var measuredHeightImage: Float = 0.toFloat()

  override fun onCreate(savedInstanceState: Bundle?) {
    // On a 360x640 dp screen this gives 448.0, and heightScreenImage becomes 540 after truncation.
    heightScreenPercent = resources.configuration.screenHeightDp * constPercent
    widthScreenImage = resources.configuration.screenWidthDp
    heightScreenImage = (resources.configuration.screenWidthDp * constPercentImage).toInt()
    super.onCreate(savedInstanceState)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout1, verticalOffset ->
      when {
        // Offset 0 reaches this branch only when totalScrollRange is 0, which is why the title is
        // cleared here.
        Math.abs(verticalOffset) >= appBarLayout1.totalScrollRange -> {
          Logger.d("[ImageAnimationFragment : addOnOffsetChangedListener] onOffsetChanged")
          changeToolbar()
          if (verticalOffset == 0) {
            tvTitle?.text = ""
          }
        }
        // Partly collapsed: an offset of -200 passes 200 to putAlphaImage. realtimeBlurView and
        // shadowEffectLayout must already be set, or the !! below throws.
        verticalOffset < 0 -> {
          Logger.d("[ImageAnimationFragment : addOnOffsetChangedListener] verticalOffset < 0")
          tvTitle?.text = ""
          realtimeBlurView!!.visibility = View.INVISIBLE
          shadowEffectLayout!!.visibility = View.VISIBLE

          imProductCover?.alpha = UtilKotlin.putAlphaImage(verticalOffset * -1)
          if (verticalOffset * -1 > startBlur)
            changeToolbar()
        }
        else -> {
          Logger.d("[ImageAnimationFragment : addOnOffsetChangedListener]")
          realtimeBlurView!!.visibility = View.INVISIBLE
          shadowEffectLayout!!.visibility = View.VISIBLE
          collapsingToolbarLayout?.setOnTouchListener(setOnTouchListener)
        }
      }
    })
  }

  fun changeToolbar() {
    realtimeBlurView?.visibility = View.VISIBLE
    shadowEffectLayout?.visibility = View.INVISIBLE
  }


  fun setupToolbarTouch() {
    setOnTouchListener = View.OnTouchListener { v, event ->
      Logger.d("[ImageAnimationFragment : setupToolbarTouch] ACTION_DOWN" + event + ".action")
      // Every event is consumed, and when nestedScrollView is null each one is ignored.
      nestedScrollView?.let {
        when (event.action) {
          MotionEvent.ACTION_MOVE -> {
            // After ACTION_UP resets start, the first move adopts its own y as the origin.
            if (start == 0f)
              start = event.y

            // With start 200, y 250 is a downward drag and snaps the view to 0. Y 150 is upward,
            // so the listener detaches itself.
            if (start <= event.y) {
              goingUp = false
            } else {
              goingUp = true
              collapsingToolbarLayout?.setOnTouchListener(null)
            }

            if (!goingUp) {
              if (start < event.y) {

                Logger.d("[ImageAnimationFragment : putEventTouch] move")
                val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
                // Dragging down always snaps the scroll view back to its origin
                val moveDistance = 0f
                Logger.d("[ImageAnimationFragment : putEventTouch] moveDistance <= 0")
                SizeViewUtil.changePosition(0f, it)
                Logger.d("[ImageAnimationFragment : putEventTouch] Move distance: $moveDistance")
                return@OnTouchListener true
              }
              return@OnTouchListener true
            }
          }
          MotionEvent.ACTION_DOWN -> start = event.y
          MotionEvent.ACTION_UP -> {
            // On release SizeViewUtil derives the new translation from the screen height share,
            // image height, density and previous translation.
            startTranslationY = SizeViewUtil.putNewValueHeight(heightScreenPercent, measuredHeightImage, densityDpiScreen, startTranslationY, it)
            start = 0F
          }
          else -> return@OnTouchListener true
        }
      }
      true
    }
  }

}
