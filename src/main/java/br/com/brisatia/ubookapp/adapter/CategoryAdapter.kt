/*
 * Renders a category screen as one vertical list whose rows are picked by each CategoryListItem's
 * type: a search bar, a horizontal product carousel, a two-column grid of categories, a title or a
 * spacer. getItemViewType returns the type's ordinal, and both onCreateViewHolder and
 * onBindViewHolder branch on that number, so the holder created for a row is the one cast when it
 * is bound. Carousel and category rows build a fresh child adapter on each bind and forward its
 * clicks, with the row's refAction, to the one CategoryAdapterListener set through setListener.
 * Colors are read from the current theme in Application.instance.appData at bind time.
 */
package br.com.brisatia.ubookapp.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.CategoryListItemType
import br.com.brisatia.ubookapp.model.CategoryListItem
import br.com.brisatia.ubookapp.ui.recyclerview.EqualSpacingItemDecoration
import br.com.brisatia.ubookapp.ui.viewholder.CategoryTitleViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.EmptyViewHolder
import br.com.brisatia.ubookapp.ui.viewholder.SpaceViewHolder
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.EnvironmentUtil
import br.com.brisatia.ubookapp.utils.OnSingleClickListener
import br.com.brisatia.ubookapp.utils.UIUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Category
import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.util.Logger

import java.util.ArrayList

class CategoryAdapter(private val context: Context, private val listData: ArrayList<CategoryListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives product and category clicks forwarded from the nested adapters; while it is null
     * those clicks are dropped, since every call goes through ?.
     */
    private var listener: CategoryAdapterListener? = null

    /**
     * Both callbacks carry the refAction of the row the click came from, which may be null.
     */
    interface CategoryAdapterListener {
        fun onProductItemClick(product: Product, refAction: ReferenceAction?)
        fun onCategoryItemClick(category: Category, refAction: ReferenceAction?)
    }

    /**
     * Maps the ordinal from getItemViewType to a layout and holder; an ordinal with no branch is
     * logged and gets an EmptyViewHolder, which onBindViewHolder then leaves as inflated.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        if (viewType == CategoryListItemType.SEARCH.ordinal) {
            return SearchViewHolder(inflater.inflate(R.layout.list_item_category_search, parent, false))
        }
        if (viewType == CategoryListItemType.CAROUSEL.ordinal) {
            return ProductCarouselViewHolder(inflater.inflate(R.layout.list_item_product_carousel, parent, false))

        }
        if (viewType == CategoryListItemType.CATEGORIES.ordinal) {
            return CategoriesViewHolder(inflater.inflate(R.layout.list_item_category_list, parent, false))
        }
        if (viewType == CategoryListItemType.TITLE.ordinal) {
            return CategoryTitleViewHolder(inflater.inflate(R.layout.list_item_category_title, parent, false))
        }
        if (viewType == CategoryListItemType.SPACE.ordinal) {
            return SpaceViewHolder(inflater.inflate(R.layout.list_item_space, parent, false))
        }

        Logger.e("[CategoryAdapter : onCreateViewHolder] Unknown type: $viewType")
        return EmptyViewHolder(inflater.inflate(R.layout.empty_view_holder, parent, false))
    }

    /**
     * Branches on holder.itemViewType, the value onCreateViewHolder used, so each cast below
     * matches the holder class made for that type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewType = holder.itemViewType
        if (viewType == CategoryListItemType.CAROUSEL.ordinal) {
            val item = listData[position]
            configureProductCarouselView(item, holder as ProductCarouselViewHolder)
        } else if (viewType == CategoryListItemType.SEARCH.ordinal) {
            configureSearchView(holder as SearchViewHolder)
        } else if (viewType == CategoryListItemType.CATEGORIES.ordinal) {
            configureCategoriesView(holder, position)
        } else if (viewType == CategoryListItemType.TITLE.ordinal) {
            configureTitleView(holder, position)
        } else if (viewType == CategoryListItemType.SPACE.ordinal) {
            configureSpaceView(holder, position)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    /**
     * For example, a TITLE item returns CategoryListItemType.TITLE.ordinal, which is the value
     * compared against in onCreateViewHolder and onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val item = listData[position]
        return item.type.ordinal
    }

    fun setListener(listener: CategoryAdapterListener) {
        this.listener = listener
    }

    /**
     * A new ProductCarouselAdapter is built on every bind, so a recycled holder never keeps the
     * previous row's products or listener. Only item clicks are forwarded; the download, add,
     * delete and cancel callbacks do nothing here.
     */
    private fun configureProductCarouselView(item: CategoryListItem, holder: ProductCarouselViewHolder) {

        val title = item.productListData.title

        holder.tvTitle?.text = title
        holder.tvTitle?.setTextColor(Kite.color.get(Application.instance.appData.currentTheme.textColor).toInt())

        // The "default" string and the media-type icon flag are passed to ProductCarouselAdapter
        // unchanged.
        val adapter = ProductCarouselAdapter(context, item.productListData.list, "default", EnvironmentUtil.showMediaTypeicon())
        holder.rvCarousel?.setAdapter(adapter)
        adapter.listener = object : ProductCarouselAdapter.ProductCarouselListener {
            override fun onItemClick(view: View, product: Product) {
                listener?.onProductItemClick(product, item.refAction)
            }

            override fun onDownloadClick(view: View, product: Product, listId: Long) {
            }

            override fun onAddToMyProductListClick(view: View, product: Product, listId: Long) {
            }

            override fun onDeleteClick(view: View, product: Product) {
            }

            override fun onCancelClick(view: View, product: Product, listId: Long) {
            }
        }
    }

    /**
     * Turns the search row into a button: a tap on the field, its container or the search icon
     * opens the search screen with an empty query through AppUtil.goToSearchFragment.
     */
    private fun configureSearchView(holder: SearchViewHolder) {

        // Keeps the field from taking focus, so a tap reaches the click listener instead of
        // starting text entry.
        holder.edQuery?.isFocusable = false

        val clickListener: OnSingleClickListener = object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                AppUtil.goToSearchFragment(context, "")
            }
        }

        holder.edQuery?.apply {
            setOnClickListener(clickListener)
        }
        holder.queryContainer?.setOnClickListener(clickListener)
        holder.btSearch?.apply {
            setOnClickListener(clickListener)
        }
        // The clear button stays hidden because no text is typed into this row.
        holder.btClear?.visibility = View.GONE

        holder.queryContainer?.background?.apply {
            setColorFilter(PorterDuffColorFilter(Kite.color.get(Application.instance.appData.currentTheme.toolbarTextColor).toInt(), PorterDuff.Mode.SRC_ATOP))
        }

        holder.edQuery?.apply {
            setTextColor(Kite.color.get(Application.instance.appData.currentTheme.searchTextColor).toInt())
            setHintTextColor(Kite.color.get(Application.instance.appData.currentTheme.searchTextColor).toInt())
        }

        // SRC_IN keeps the icon's alpha shape and paints it fully in the theme's search text
        // color; the clear icon gets the same tint.
        holder.btSearch?.drawable?.apply {
            setColorFilter(
                    PorterDuffColorFilter(Kite.color.get(Application.instance.appData.currentTheme.searchTextColor).toInt(), PorterDuff.Mode.SRC_IN)
            )
        }

        holder.btClear?.drawable?.apply {
            setColorFilter(
                    PorterDuffColorFilter(Kite.color.get(Application.instance.appData.currentTheme.searchTextColor).toInt(), PorterDuff.Mode.SRC_IN)
            )
        }

        // setColorFilter replaces any earlier filter on the drawable, so this
        // searchBackgroundColor tint is the one that stays on the container background.
        holder.queryContainer?.background?.apply {
            setColorFilter(
                    PorterDuffColorFilter(Kite.color.get(Application.instance.appData.currentTheme.searchBackgroundColor).toInt(), PorterDuff.Mode.SRC_IN)
            )
        }

    }

    /**
     * The row at i must be a CATEGORIES item; its categoryListData feeds a new CategoryListAdapter
     * on each bind, and a category tap is forwarded with this row's refAction.
     */
    private fun configureCategoriesView(holderDefault: RecyclerView.ViewHolder, i: Int) {

        val holder = holderDefault as CategoriesViewHolder
        val item = listData[i]
        val categoryListData = item.categoryListData
        val adapter = CategoryListAdapter(context, categoryListData)
        holder.rvCategories?.adapter = adapter

        adapter.listener = object : CategoryListAdapter.CategoryAdapterListener {
            override fun onCategoryItemClick(v: View?, category: Category) {
                listener?.onCategoryItemClick(category, item.refAction)
            }
        }
    }

    /**
     * Text size comes from an integer resource and left padding from the dp_16 dimension, both
     * read through Kite on every bind.
     */
    private fun configureTitleView(holderDefault: RecyclerView.ViewHolder, i: Int) {
        val holder = holderDefault as CategoryTitleViewHolder
        val item = listData[i]

        holder.setTitle(item.title)
        holder.setTextSize(Kite.integer.get(R.integer.featured_title_text_size).toInt())
        holder.setPaddingLeft(Kite.dimension.get(R.dimen.dp_16).toInt())
    }

    /**
     * item.space is in dp and is turned into pixels before SpaceViewHolder applies it; toInt
     * truncates, so a value that converts to 31.9 px becomes 31.
     */
    private fun configureSpaceView(holderDefault: RecyclerView.ViewHolder, i: Int) {
        val holder = holderDefault as SpaceViewHolder
        val item = listData[i]

        holder.setSpace(UIUtil.convertDpToPixel(context, item.space).toInt())
    }

    /**
     * Layout settings are fixed once per holder: a one-row horizontal GridLayoutManager, 4 dp of
     * bottom padding and 16 sp title text; only the adapter changes from bind to bind.
     */
    inner class ProductCarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvCarousel: RecyclerView? = itemView.findViewById(R.id.rvProducts)
        val tvTitle: TextView? = itemView.findViewById(R.id.tvTitle)

        init {
            tvTitle?.setPadding(0, 0, 0, UIUtil.convertDpToPixel(context, 4f).toInt())
            tvTitle?.textSize = 16f
            rvCarousel?.layoutManager = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
            rvCarousel?.itemAnimator = DefaultItemAnimator()
            // A change duration of 0 makes updated carousel items appear without the
            // DefaultItemAnimator cross-fade.
            rvCarousel?.itemAnimator!!.changeDuration = 0
            // Tells the RecyclerView that its own size does not depend on the adapter's contents,
            // so item changes need not relayout the whole view.
            rvCarousel?.setHasFixedSize(true)
        }
    }

    inner class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val edQuery: AppCompatAutoCompleteTextView? = view.findViewById(R.id.edQuery)
        val queryContainer: LinearLayout? = view.findViewById(R.id.queryContainer)
        val btSearch: ImageButton? = view.findViewById(R.id.btSearch)
        val btClear: ImageButton? = view.findViewById(R.id.btClear)
    }

    /**
     * The decoration is added in init so it is attached once per holder; adding it in each bind
     * would stack another decoration every time the holder is reused.
     */
    inner class CategoriesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rvCategories: RecyclerView? = view.findViewById(R.id.rvCategories)

        init {
            val spacing = Kite.dimension.get(R.dimen.dp_16).toInt()
            val decoration = EqualSpacingItemDecoration(0, 0, spacing, spacing, 2)
            rvCategories?.addItemDecoration(decoration)

            val layoutManager = GridLayoutManager(context, 2)
            rvCategories?.layoutManager = layoutManager
        }
    }
}
