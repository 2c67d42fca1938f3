/*
 * Shows one image full screen with zoom. The URL arrives in the "image_url" extra written by
 * newIntent and is taken from saved state after recreation. It is then loaded into the zoomable
 * view while a tinted progress bar spins until loading ends. The close button finishes the
 * activity.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import coil.load
import com.cioccarellia.kite.Kite
import com.jsibbold.zoomage.ZoomageView

class ImageViewerActivity : AppCompatActivity() {

    private var imageUrl: String? = null

    private var zoomageView: ZoomageView? = null
    private var btClose: ImageButton? = null

    private var pbProgressBar: ProgressBar? = null

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_viewer_activity)

        // Saved state takes priority over the launch intent, so a recreated activity reuses the
        // URL saved in onSaveInstanceState. With neither bundle present, the activity finishes at
        // once.
        val extras = savedInstanceState ?: intent.extras

        if (extras == null) {
            finish()
            return
        }

        imageUrl = extras.getString("image_url")

        bindView()

        // Tints the spinner with MULTIPLY, using the current theme's loading animation color
        // resolved through Kite.
        pbProgressBar?.indeterminateDrawable
            ?.colorFilter = PorterDuffColorFilter(Kite.color.get(Application.getInstance()
            .appData.currentTheme.loadingAnimationColor), PorterDuff.Mode.MULTIPLY)

        // The progress bar is hidden on both success and error, so it stops spinning whichever way
        // the request ends.
        zoomageView?.load(imageUrl) {
            listener(
                onStart = {

                },
                onError = { _, _ ->
                    if (pbProgressBar != null)  pbProgressBar?.visibility = View.GONE
                },
                onSuccess = { _, _ ->
                    if (pbProgressBar != null)  pbProgressBar?.visibility = View.GONE
                }
            )
        }

        btClose?.setOnClickListener {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only replaces the stored intent, so later getIntent calls return it; the image itself is
        // loaded in onCreate.
        setIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key that onCreate reads, so the URL survives recreation.
        outState.putString("image_url", imageUrl)
    }

    //endregion

    //region View

    private fun bindView() {
        pbProgressBar = findViewById(R.id.pbProgressBar)
        zoomageView = findViewById(R.id.zoomageView)
        btClose = findViewById(R.id.btClose)
    }

    //endregion

    companion object {

        private const val IMAGE_URL = "image_url"

        @JvmStatic
        fun newIntent(context: Context?, imageUrl: String?): Intent {
            val intent = Intent(context, ImageViewerActivity::class.java)
            val extras = Bundle()
            extras.putString(IMAGE_URL, imageUrl)
            intent.putExtras(extras)
            return intent
        }
    }
}
