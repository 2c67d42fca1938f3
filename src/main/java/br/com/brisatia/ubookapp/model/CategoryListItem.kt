/*
 * Holds the data of one category-screen row. The primary constructor sets only type. Each
 * secondary constructor then fills one group of fields, and the fields of the other groups keep
 * their defaults.
 */
package br.com.brisatia.ubookapp.model

import br.com.brisatia.ubookapp.enums.CategoryListItemType
import com.brisatia.domain.Category
import com.brisatia.domain.ReferenceAction
import com.brisatia.systemservice.ProductSystemServiceGetListByFilterCriteriaData

/**
 * One row of the category screens. Only the fields of the row's type are set: a product carousel
 * with the reference its clicks report, a title, a list of categories, or a space in dp.
 */
class CategoryListItem(val type: CategoryListItemType) : BaseModel {
    /**
     * lateinit: on an item not built with the carousel constructor, reading this throws
     * UninitializedPropertyAccessException.
     */
    lateinit var productListData: ProductSystemServiceGetListByFilterCriteriaData
    /**
     * Starts as an empty list rather than null, so rows of other types read as having no
     * categories.
     */
    var categoryListData: ArrayList<Category> = ArrayList()
    var refAction: ReferenceAction? = null
    var title: String? = null
    /**
     * Drawable id shown beside the title; 0 for none.
     */
    var titleIcon: Int = 0
    var space: Float = 0f

    constructor(type: CategoryListItemType, productListData: ProductSystemServiceGetListByFilterCriteriaData, refAction: ReferenceAction?) : this(type) {
        this.productListData = productListData
        this.refAction = refAction
    }

    constructor(type: CategoryListItemType, space: Int) : this(type) {
        // The space arrives as an Int and is stored as a Float, for example 16 becomes 16.0f.
        this.space = space.toFloat()
    }

    constructor(type: CategoryListItemType, title: String?, titleIcon: Int) : this(type) {
        this.title = title
        this.titleIcon = titleIcon
    }

    constructor(type: CategoryListItemType, categoryListData: ArrayList<Category>) : this(type) {
        this.categoryListData = categoryListData
    }
}
