/*
 * The three lifecycle methods have empty bodies, so calling them in any order, or repeatedly, has
 * no effect.
 */
package br.com.brisatia.ubookapp.model

import com.brisatia.domain.FeaturedData

/**
 * One row of a featured page. The fragment passes its resume, pause and destroy on to every row;
 * a row made only of its FeaturedData holds nothing that needs them.
 */
class FeaturedDataItem(val featuredData: FeaturedData) : BaseModel {

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {}
}
