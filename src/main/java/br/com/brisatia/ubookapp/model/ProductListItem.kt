/*
 * Holds the data of one product-list row. The primary constructor sets only type. Each secondary
 * constructor fills one group of fields and leaves the others at their defaults.
 */
package br.com.brisatia.ubookapp.model

import br.com.brisatia.ubookapp.enums.ProductListItemType
import com.brisatia.domain.Product
import com.brisatia.systemservice.ProductSystemServiceGetListByFilterCriteriaData

/**
 * One row of a product list. Only the fields of the row's type are set: a product (also the
 * series of a series title), a product carousel, a title, or a space in dp. tag is free for the
 * list's own use, such as the row's index among the products.
 */
class ProductListItem(val type: ProductListItemType) : BaseModel {
    var product: Product? = null
    /**
     * lateinit: reading this on a row not built with the carousel constructor throws
     * UninitializedPropertyAccessException.
     */
    lateinit var productListData: ProductSystemServiceGetListByFilterCriteriaData
    var title: String? = null
    /**
     * Drawable id shown beside the title; 0 for none.
     */
    var titleIcon: Int = 0
    var space: Float = 0f
    /**
     * Stays 0 unless the list assigns it, since no constructor sets it.
     */
    var tag: Int = 0

    constructor(type: ProductListItemType, product: Product?) : this(type) {
        this.product = product
    }

    constructor(type: ProductListItemType, productListData: ProductSystemServiceGetListByFilterCriteriaData) : this(type) {
        this.productListData = productListData
    }

    constructor(type: ProductListItemType, space: Int) : this(type) {
        // Stored as a Float, for example a space of 8 becomes 8.0f.
        this.space = space.toFloat()
    }

    constructor(type: ProductListItemType, title: String?, titleIcon: Int) : this(type) {
        this.title = title
        this.titleIcon = titleIcon
    }
}
