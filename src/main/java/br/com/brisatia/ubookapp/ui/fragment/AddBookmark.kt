package br.com.brisatia.ubookapp.ui.fragment

import br.com.brisatia.ubookapp.utils.UIUtil
import com.google.gson.Gson
import com.brisatia.domain.LocalBookmark
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.BookmarkRepository
import com.brisatia.systemservice.BookmarkSystemService
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReaderReadium2Fragment.addBookmark() {

    // Gets usefull data to build bookmark object
    val data: HashMap<String, String?> = HashMap()
    navigator.run {

        // The stored page is zero-based, so position 5 is saved as "4". A missing position is
        // saved as the string "null".
        data["epub-page"] = (currentLocator.value.locations.position?.minus(1)).toString()
        data["epub-href"] = currentLocator.value.href
        data["epub-chapter-name"] = getCurrentChapterName()
        data["locator"] = Gson().toJson(currentLocator.value)

        // Configures the values to add in list of bookmarks
        val bookmarkToAdd = LocalBookmark(
            0L,
            0L,
            product.catalogId,
            product.catalogType,
            0,
            0L,
            DateTime.getCurrentDateTime(),
            CustomerHelper.getToken(),
            "",
            0,
            false,
            false,
            "ebook",
            data,
            DateTime.getCurrentDateTime(),
            DateTime.getCurrentDateTime(),
        )

        // Insert data on database
        val bookmarkId = BookmarkRepository.insert(bookmarkToAdd)
        // Reads back the stored record instead of using bookmarkToAdd, whose ids are 0. That
        // record is the one synced and listed.
        val bookmarkAdded = BookmarkRepository.findById(bookmarkId)

        // Try to send data in system service
        BookmarkSystemService.add(bookmarkAdded)

        // Display sticker for user feedback
        showBookmarkSticker(true)

        // Add bookmark on current list
        bookmarkList.add(bookmarkAdded)

        // Hide the progress dialog on the main thread
        withContext(Dispatchers.Main) {
            // Only the dialog call runs on Main; the rest runs on the caller's dispatcher.
            UIUtil.hideProgressDialog()
        }

        Logger.i("[ReaderReadium2Fragment : onReaderTopOptionsBtAddBookmarkClick] Novo bookmark inserido com sucesso")

    }

}
