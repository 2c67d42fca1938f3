/*
 * Holds a response together with a featured-data list, a title and a header behavior string.
 */
package br.com.brisatia.ubookapp.model

import com.brisatia.domain.FeaturedData
import com.brisatia.domain.Response

class FeaturedDataResponseItem(
    val response: Response,
    val list: ArrayList<FeaturedData>,
    val title: String,
    val headerBehavior: String
) : BaseModel
