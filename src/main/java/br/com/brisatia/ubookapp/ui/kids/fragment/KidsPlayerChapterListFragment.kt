/*
 * Shows a product's chapter list inside the kids player, reusing PlayerChapterListFragment with a
 * kids adapter, kids colors and an exit button. Tapping a chapter posts a sticky chapter-changed
 * event carrying its id and then finishes the activity, so the player can pick up the choice
 * afterwards. A long press offers removal of the chapter file through the base popup menu.
 */
package br.com.brisatia.ubookapp.ui.kids.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.adapter.KidsChapterListAdapter
import br.com.brisatia.ubookapp.event.EventPlayerChapterChanged
import br.com.brisatia.ubookapp.listener.ChapterListListener
import br.com.brisatia.ubookapp.ui.fragment.PlayerChapterListFragment
import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.domain.ProductChapter
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import org.greenrobot.eventbus.EventBus

class KidsPlayerChapterListFragment: PlayerChapterListFragment() {
	companion object {
		fun newInstance( product: Product, listId: Long ): KidsPlayerChapterListFragment {
			val fragment = KidsPlayerChapterListFragment()
			val args = Bundle()
			// The product and list id are stored under the "product" and "list-id" keys.
			args.putParcelable( "product", product )
			args.putLong( "list-id", listId )
			fragment.arguments = args
			return fragment
		}
	}
	
	override fun createAll( rootView: View ) {
		super.createAll(rootView)
		val btExit = rootView.findViewById<View>( R.id.btExitKids ) as ImageButton?
		btExit?.setOnClickListener{ activity?.finish() }
	}
	
	override fun onViewCreated( rootView: View, savedInstanceState: Bundle? ) {
		super.onViewCreated( rootView, savedInstanceState)
		// The back button is hidden; the exit button wired in createAll closes the activity
		// instead.
		showToolbarBackButton( false )
		this.getToolbar()?.elevation = 0f
	}
	
	override fun createAdapter() {
		// product!! throws if no product has been loaded by the time the adapter is created.
		this.adapter = KidsChapterListAdapter(
			this.context, this.product!!, this.listData, this.listId,
			ReferenceAction( "player", "player" ), ReferenceScreen( "player", "Player (${this.product!!.title})" ), null,
			ReferenceAction( "player" , "pricing-page" ), ReferenceScreen( "player", "Player (${this.product!!.title})" )
		)
		this.adapter?.listener = object : ChapterListListener {
			override fun onClick( view: View?, chapter: ProductChapter, position: Int ) {
				// Posted sticky, so a subscriber that registers after this activity finishes still
				// receives the event.
				EventBus.getDefault().postSticky( EventPlayerChapterChanged( chapter.chapterId ) )
				activity?.finish()
			}
			override fun onLongClick( view: View?, chapter: ProductChapter, position: Int ) {
				// The menu has a single entry, the remove-file message; openPopUpMenu also
				// receives the chapter it applies to.
				val items = arrayOf<String>( Kite.string.get( R.string.dialog_message_remove_chapter_file ) )
				openPopUpMenu( chapter, items )
			}
			
		} 
		// Safe call: if the list view is not yet bound, the adapter is created but not attached.
		this.rvChapterList?.adapter = this.adapter
	}
	
	override fun getBackButtonIcon(): Int = R.drawable.kids_ic_back
	override fun getFragmentLayout(): Int = R.layout.kids_fragment_player_chapter_list
	override fun getLoadingViewProgressBarColor(): Int = R.color.white
	override fun getToolbarBackgroundColor(): Int = R.color.kidsBackground
	override fun getToolbarTextColor(): Int = R.color.white
	override fun getViewBackgroundColor(): Int = R.color.kidsBackground
}
