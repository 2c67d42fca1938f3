/*
 * Banner pager for kids screens that differs from BannerPagerAdapter only by its white progress
 * bar.
 */
package br.com.brisatia.ubookapp.adapter

import br.com.brisatia.ubookapp.R

import com.brisatia.domain.FeaturedDataBanner

class KidsBannerPagerAdapter(featuredDataObjects: ArrayList<FeaturedDataBanner>) : BannerPagerAdapter(featuredDataObjects) {

    init {
        setProgressBarColor(R.color.white)
    }
}
