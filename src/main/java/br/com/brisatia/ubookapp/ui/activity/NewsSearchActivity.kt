package br.com.brisatia.ubookapp.ui.activity

import android.content.Context
import android.content.Intent
import br.com.brisatia.ubookapp.ui.fragment.BaseFragment
import br.com.brisatia.ubookapp.ui.fragment.NewsSearchFragment

class NewsSearchActivity : BaseActivity() {

    override fun getFragmentInstance(): BaseFragment {
        return NewsSearchFragment.newInstance(intent.getStringExtra("query"))
    }

    companion object {
        @JvmStatic
        fun newIntent(context: Context?, query: String?): Intent {
            val intent = Intent(context, NewsSearchActivity::class.java)
            intent.putExtra("query", query)
            return intent
        }
    }
}
