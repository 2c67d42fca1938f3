/*
 * Builds the intro slides from string and drawable resources and publishes them through a state
 * flow for the view to observe. When the start pager indicator is enabled all three slides are
 * published, otherwise only the first, and the load state is then set to loaded.
 */
package br.com.brisatia.ubookapp.ui.start.intro.viewmodels

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.StartSlidePageItem
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import com.cioccarellia.kite.Kite
import com.brisatia.enumerator.LoadStateEnum
import kotlinx.coroutines.flow.MutableStateFlow

class StartIntroViewModel : BaseViewModel() {

    /**
     * Read once when the view model is created; it decides both how many slides are built here and
     * whether the fragment shows the indicator.
     */
    val hasIndicator = AppUtil.hasStartPagerIndicator()

    /**
     * Starts as null so observers can tell that no slides have been published yet.
     */
    val data: MutableStateFlow<ArrayList<StartSlidePageItem>?> by lazy {
        MutableStateFlow(null)
    }

    override fun onLoadNewData() {
        super.onLoadNewData()

        // Screen 1
        val screen1 = StartSlidePageItem(
            title = Kite.string.get(R.string.home_slide_page_title_1),
            subtitle = Kite.string.get(R.string.home_slide_page_subtitle_1),
            background = R.drawable.home_slide_page_image_1
        )

        // Screen 2
        val screen2 = StartSlidePageItem(
            title = Kite.string.get(R.string.home_slide_page_title_2),
            subtitle = Kite.string.get(R.string.home_slide_page_subtitle_2),
            background = R.drawable.home_slide_page_image_2
        )

        // Screen 3
        val screen3 = StartSlidePageItem(
            title = Kite.string.get(R.string.home_slide_page_title_3),
            subtitle = Kite.string.get(R.string.home_slide_page_subtitle_3),
            background = R.drawable.home_slide_page_image_3
        )

        // Add data
        val list = arrayListOf<StartSlidePageItem>()
        if (hasIndicator) {
            list.add(screen1)
            list.add(screen2)
            list.add(screen3)
        } else {
            list.add(screen1)
        }

        data.value = list

        remoteDataLoadState = LoadStateEnum.LOADED
    }

    /**
     * Always reports that new data is needed.
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

}
