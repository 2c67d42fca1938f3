/*
 * Opens a category screen. newIntent stores the category under the "category" extra, and
 * getFragmentInstance reads it back from the intent to build the fragment.
 */
package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.CategoryFragment
import br.com.brisatia.ubookapp.utils.ParcelableUtil
import com.brisatia.domain.Category

class CategoryActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        return CategoryFragment.newInstance(
            ParcelableUtil.parcelableExtra(
                intent,
                "category", Category::class.java
            )
        )
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context?, category: Category?): Intent {
            val intent = Intent(context, CategoryActivity::class.java)
            // This key must match the one read in getFragmentInstance, and the category passed
            // here may be null.
            intent.putExtra("category", category)
            return intent
        }
    }
}
