/*
 * Builds the list of story backgrounds offered for one product and, once one is picked, prepares
 * the files and the intent that hand a story to Facebook or Instagram. onLoadNewData fills
 * listData from the product's colour plus fixed drawable and video names, and the screen then
 * calls onSharePressed with the chosen item. That method downloads the cover as a sticker and
 * writes the background image or copies the background video into a shared temp folder. It then
 * turns each file into a FileProvider URI, grants the target app read access and publishes the
 * result through sharingData. product and socialNetwork must be set before either method runs.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.ui.unit.Dp
import androidx.core.content.FileProvider

import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.app.Application
import br.com.brisatia.ubookapp.enums.ShareSocialNetwork
import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.ShareStoryItem
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.ColorUtil
import br.com.brisatia.ubookapp.utils.ResourceUtil

import com.cioccarellia.kite.Kite
import com.brisatia.domain.Product
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.EnvironmentHelper
import com.brisatia.helper.ProductHelper
import com.brisatia.io.FileHelper
import com.brisatia.util.Logger

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request

class ShareStoryForProductViewModel : BaseViewModel() {

    /********************
     * PUBLIC VARIABLES
     ********************/

    lateinit var product: Product

    /**
     * Chooses the intent action, whether the app ID extra is added and which package receives the
     * URI grants.
     */
    lateinit var socialNetwork: ShareSocialNetwork

    /**
     * Index into listData held for the view; nothing here checks it against the list size, and
     * rebuilding the list does not reset it.
     */
    val selectedIndex: MutableStateFlow<Int> by lazy { MutableStateFlow(0) }

    /**
     * Null until onLoadNewData first runs; after that it holds six or seven items. The optional
     * COLOR item comes first, so the image and video positions shift down by one when it is
     * absent.
     */
    val listData: MutableStateFlow<ArrayList<ShareStoryItem>?> by lazy { MutableStateFlow(null) }

    /**
     * Starts at DEFAULT; onSharePressed moves it to LOAD_START and then to LOAD_SUCCESS or
     * LOAD_ERROR, except for item types other than COLOR, IMAGE and VIDEO, which leave it at
     * LOAD_START.
     */
    val sharingData: MutableStateFlow<ShareStoryForProductSharingData> by lazy { MutableStateFlow(ShareStoryForProductSharingData(ViewModelDataStatusEnum.DEFAULT)) }

    /********************
     * PROPERTIES
     ********************/

    override fun needLoadNewData(): Boolean {
        // Returning true unconditionally reports that fresh data is needed on every check, so the
        // list is rebuilt from the current product rather than kept.
        return true
    }

    /********************
     * LIFECYCLE METHODS
     ********************/

    override fun onLoadNewData() {
        super.onLoadNewData()

        val listData = ArrayList<ShareStoryItem>()

        // A null or empty mostCommonColor falls back to black, so ColorUtil always receives a
        // colour string.
        val primaryColor = product.mostCommonColor.let {
            if (it.isNullOrEmpty()) "#000000" else it
        }
        // The darker shade becomes the gradient's bottom colour; an empty result from ColorUtil
        // also falls back to black.
        val secondaryColor = ColorUtil.darkenColorAsHex(primaryColor, 70f).ifEmpty {
            "#000000"
        }

        // The gradient is offered only when the two colours differ. For example, a product with no
        // colour gets "#000000" as primary; if darkening yields "#000000" too, or an empty string,
        // no COLOR item is added.
        if (primaryColor != secondaryColor) {
            listData.add(
                ShareStoryItem(
                    ShareStoryItem.ShareStoryItemType.COLOR,
                    image = "",
                    video = "",
                    colors = arrayListOf(
                        primaryColor,
                        secondaryColor
                    )
                )
            )
        }

        // Image items carry a drawable resource name that saveBackgroundImageAsset later resolves
        // with getIdentifier, so these strings must match existing drawable names.
        listData.add(
            ShareStoryItem(
                ShareStoryItem.ShareStoryItemType.IMAGE,
                image = "share_story_for_product_background_1",
                video = "",
                colors = arrayListOf()
            )
        )
        listData.add(
            ShareStoryItem(
                ShareStoryItem.ShareStoryItemType.IMAGE,
                image = "share_story_for_product_background_2",
                video = "",
                colors = arrayListOf()
            )
        )
        listData.add(
            ShareStoryItem(
                ShareStoryItem.ShareStoryItemType.IMAGE,
                image = "share_story_for_product_background_3",
                video = "",
                colors = arrayListOf()
            )
        )

        // Video items carry both a preview drawable name and a file name that
        // saveBackgroundVideoAsset looks up under the "share-story" asset folder.
        listData.add(
            ShareStoryItem(
                ShareStoryItem.ShareStoryItemType.VIDEO,
                image = "share_story_for_product_video_background_1",
                video = "share_story_for_product_video_1.mp4",
                colors = arrayListOf()
            )
        )
        listData.add(
            ShareStoryItem(
                ShareStoryItem.ShareStoryItemType.VIDEO,
                image = "share_story_for_product_video_background_2",
                video = "share_story_for_product_video_2.mp4",
                colors = arrayListOf()
            )
        )
        listData.add(
            ShareStoryItem(
                ShareStoryItem.ShareStoryItemType.VIDEO,
                image = "share_story_for_product_video_background_3",
                video = "share_story_for_product_video_3.mp4",
                colors = arrayListOf()
            )
        )

        // The local list is built completely before being published, so collectors never see a
        // partly filled list.
        this.listData.value = listData

        // Marks the load as finished for the base class; building this list needs no network
        // access.
        remoteDataLoadState = LoadStateEnum.LOADED
    }

    /********************
     * PUBLIC METHODS
     ********************/

    fun onSharePressed(item: ShareStoryItem) {
        // LOAD_START is set on the calling thread before any work begins, so the view can show
        // progress at once.
        sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_START)

        // The work runs on the IO dispatcher because saveImageAsset makes a blocking HTTP call and
        // every branch writes files.
        launch(Dispatchers.IO) {
            when (item.type) {
                // COLOR needs only the sticker file; the receiving app is given the two colours
                // for the background, so the intent gets a MIME type but no data URI.
                ShareStoryItem.ShareStoryItemType.COLOR -> {
                    // Save image asset from product cover image
                    if (saveImageAsset()) {
                        val facebookAppId = Kite.string.get(R.string.facebook_app_id)

                        // Getting provider uri for asset file
                        val stickerAssetLocation = getProviderFileUri(getImageAssetFile())

                        val storiesIntent = Intent(getIntentName())
                        storiesIntent.type = "image/*"
                        storiesIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                        // Adding our package name as source application
                        storiesIntent.putExtra("source_application", Application.getInstance().packageName)

                        // Adding sticker uri
                        storiesIntent.putExtra("interactive_asset_uri", stickerAssetLocation)

                        // Setting background colors
                        storiesIntent.putExtra("top_background_color", item.colors[0])
                        // colors[0] and colors[1] are read without a size check; onLoadNewData
                        // always builds COLOR items with exactly two colours.
                        storiesIntent.putExtra("bottom_background_color", item.colors[1])

                        // Check which social app we're supporting
                        if (socialNetwork == ShareSocialNetwork.FACEBOOK) {
                            // Only Facebook gets the app ID extra; Instagram receives the same
                            // intent without it.
                            storiesIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", facebookAppId)
                        }

                        // Setting temporary permission for app to access uri
                        grantPermission(stickerAssetLocation)

                        // On success the intent is published with the label "gradient", where
                        // image and video items pass their drawable name instead.
                        sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_SUCCESS, storiesIntent, "gradient")
                    }
                    else {
                        sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(R.string.error_share_story_save_assets))
                    }
                }
                // IMAGE needs two files, the sticker first and then the background PNG. A failure
                // at either step yields the same error message, so sharingData cannot tell the two
                // apart.
                ShareStoryItem.ShareStoryItemType.IMAGE -> {
                    // Save image asset from product cover image
                    if (saveImageAsset()) {
                        if (saveBackgroundImageAsset(item)) {
                            val facebookAppId = Kite.string.get(R.string.facebook_app_id)

                            // Getting provider uris for asset files
                            val stickerAssetLocation = getProviderFileUri(getImageAssetFile())
                            val backgroundAssetLocation = getProviderFileUri(getBackgroundImageAssetFile())

                            val storiesIntent = Intent(getIntentName())
                            // The background goes in as the intent's data with an image MIME type,
                            // while the sticker travels as an extra.
                            storiesIntent.setDataAndType(backgroundAssetLocation, "image/*")
                            storiesIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                            // Adding our package name as source application
                            storiesIntent.putExtra("source_application", Application.getInstance().packageName)

                            // Adding sticker uri
                            storiesIntent.putExtra("interactive_asset_uri", stickerAssetLocation)

                            // Check which social app we're supporting
                            if (socialNetwork == ShareSocialNetwork.FACEBOOK) {
                                storiesIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", facebookAppId)
                            }

                            // Setting temporary permission for app to access uri
                            grantPermission(stickerAssetLocation)
                            // Each URI is granted separately because
                            // FLAG_GRANT_READ_URI_PERMISSION on the intent covers its data URI but
                            // not a URI placed in an extra.
                            grantPermission(backgroundAssetLocation)

                            sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_SUCCESS, storiesIntent, item.image)
                        }
                        else {
                            sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(R.string.error_share_story_save_assets))
                        }
                    }
                    else {
                        sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(R.string.error_share_story_save_assets))
                    }
                }
                ShareStoryItem.ShareStoryItemType.VIDEO -> {
                    // Save image asset from product cover image
                    if (saveImageAsset()) {
                        // This order matters: saveBackgroundVideoAsset does not create the temp
                        // folder itself, while saveImageAsset creates it before returning true.
                        if (saveBackgroundVideoAsset(item)) {
                            val facebookAppId = Kite.string.get(R.string.facebook_app_id)

                            // Getting provider uris for asset files
                            val stickerAssetLocation = getProviderFileUri(getImageAssetFile())
                            val backgroundAssetLocation = getProviderFileUri(getBackgroundVideoAssetFile())

                            val storiesIntent = Intent(getIntentName())
                            storiesIntent.setDataAndType(backgroundAssetLocation, "video/*")
                            storiesIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

                            // Adding our package name as source application
                            storiesIntent.putExtra("source_application", Application.getInstance().packageName)

                            // Adding sticker uri
                            storiesIntent.putExtra("interactive_asset_uri", stickerAssetLocation)

                            // Check which social app we're supporting
                            if (socialNetwork == ShareSocialNetwork.FACEBOOK) {
                                storiesIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", facebookAppId)
                            }

                            // Setting temporary permission for app to access uri
                            grantPermission(stickerAssetLocation)
                            grantPermission(backgroundAssetLocation)

                            sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_SUCCESS, storiesIntent, item.image)
                        }
                        else {
                            sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(R.string.error_share_story_save_assets))
                        }
                    }
                    else {
                        sharingData.value = ShareStoryForProductSharingData(ViewModelDataStatusEnum.LOAD_ERROR, Kite.string.get(R.string.error_share_story_save_assets))
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Only stores the value; callers must keep it within listData's indices.
     */
    fun setSelectedIndex(value: Int) {
        selectedIndex.value = value
    }

    /********************
     * PRIVATE METHODS
     ********************/

    private fun getIntentName(): String {
        // The when has no else, so every ShareSocialNetwork value must appear here; adding a value
        // to the enum stops compilation until it gets an action.
        return when (socialNetwork) {
            ShareSocialNetwork.FACEBOOK -> "com.facebook.stories.ADD_TO_STORY"
            ShareSocialNetwork.INSTAGRAM -> "com.instagram.share.ADD_TO_STORY"
        }
    }

    /**
     * Downloads the product cover into getImageAssetFile() and returns true only when a successful
     * response with a body has been written. A non-success HTTP status falls through to the final
     * false, and any exception is logged and also returns false.
     */
    private fun saveImageAsset(): Boolean {
        try {
            val isPodcastType = ProductHelper.isPodcastType(product)
            // Dp.value is just the stored float, so this is the configured integer as a float; for
            // example, 400 gives 400f.
            val coverImageSize = Dp(Kite.integer.get(R.integer.cover_image_size_final_url_for_share_story_for_product).toFloat()).value
            // The last size argument is 1.5 times the first unless the product is a podcast: with
            // 400 the request uses 400 and 600, or 400 and 400 for a podcast. getImageAssetFile
            // repeats this calculation to get the same extension, so both places must change
            // together.
            val imageFileUrl = AppUtil.getImageUrlFromNameAndSize(
                product.catalogId,
                product.catalogType,
                product.coverImage,
                coverImageSize.toInt(),
                if (isPodcastType) coverImageSize.toInt() else (coverImageSize * 1.5).toInt()
            )

            val request = Request.Builder()
                .url(imageFileUrl)
                .build()

            val client = OkHttpClient
                .Builder()
                .build()

            // execute() blocks until the response arrives, which is why onSharePressed calls this
            // on Dispatchers.IO.
            val response = client
                .newCall(request)
                .execute()

            if (response.isSuccessful) {
                // The folder is created only after a successful response, and the later background
                // files are written into it.
                FileHelper.createDir(EnvironmentHelper.getTempFilePath("share-to-story"))

                val imageAssetFile = getImageAssetFile()

                // Removes any sticker left by an earlier share before the new one is written.
                FileHelper.removeFile(imageAssetFile.absolutePath)

                val body = response.body
                return if (body != null) {
                    var bytesRead: Int = -1
                    // The body is copied in 4 KiB chunks; read returns -1 at the end of the
                    // stream, which ends the loop.
                    val buffer = ByteArray(4 * 1024)
                    val inputStream: InputStream = body.byteStream()
                    val outputStream: FileOutputStream = FileOutputStream(imageAssetFile)

                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }

                    outputStream.flush()
                    outputStream.close()

                    true
                }
                else {
                    Logger.e("[ShareStoryForProductViewModel : saveImageAsset] Image file body is empty")
                    false
                }
            }
        }
        catch (e: Exception) {
            Logger.e("[ShareStoryForProductViewModel : saveImageAsset] Error when download image: " + e.message)
            return false
        }

        // Reached only when the response status is not successful.
        return false
    }

    /**
     * Resolves the drawable by name at runtime and writes it as a PNG at quality 100 to the fixed
     * background file.
     */
    private fun saveBackgroundImageAsset(shareStoryItem: ShareStoryItem): Boolean {
        try {
            val resourceId = Application.getInstance().resources.getIdentifier(shareStoryItem.image, "drawable", Application.getInstance().packageName)
            // An unknown name gives resource id 0 and decoding then fails; the resulting exception
            // lands in the catch, so the method returns false.
            val bitmap: Bitmap = BitmapFactory.decodeResource(Application.getInstance().resources, resourceId)

            // Created here as well, so this method does not depend on a prior successful sticker
            // download.
            FileHelper.createDir(EnvironmentHelper.getTempFilePath("share-to-story"))

            val backgroundImageAssetFile = getBackgroundImageAssetFile()

            ResourceUtil.saveBitmapToFile(
                backgroundImageAssetFile,
                bitmap,
                Bitmap.CompressFormat.PNG,
                100
            )

            return true
        }
        catch (ex: Exception) {
            // Returns false without logging; onSharePressed maps this to the generic save-assets
            // error.
            return false
        }
    }

    /**
     * Copies the item's MP4 from the app's "share-story" asset folder to video.mp4 in the temp
     * folder; any exception, such as a missing asset, returns false.
     */
    private fun saveBackgroundVideoAsset(shareStoryItem: ShareStoryItem): Boolean {
        try {
            val videoPath = FileHelper.join("share-story", shareStoryItem.video)
            val targetPath = getBackgroundVideoAssetFile().absolutePath

            ResourceUtil.copyAssetFile(
                Application.getInstance(),
                videoPath,
                targetPath
            )

            return true
        }
        catch (ex: Exception) {
            return false
        }
    }

    /**
     * Derives the sticker path from the same URL that saveImageAsset downloads, so the file
     * written there and the URI shared later refer to one file. The name is "asset-image" followed
     * directly by whatever FileHelper.getExtension returns for that URL.
     */
    private fun getImageAssetFile(): File {
        val isPodcastType = ProductHelper.isPodcastType(product)
        val coverImageSize = Dp(Kite.integer.get(R.integer.cover_image_size_final_url_for_share_story_for_product).toFloat()).value
        val imageFileUrl = AppUtil.getImageUrlFromNameAndSize(
            product.catalogId,
            product.catalogType,
            product.coverImage,
            coverImageSize.toInt(),
            if (isPodcastType) coverImageSize.toInt() else (coverImageSize * 1.5).toInt()
        )
        val extension = FileHelper.getExtension(imageFileUrl)
        val tempFilePath = EnvironmentHelper.getTempFilePath("share-to-story")

        return File(FileHelper.join(tempFilePath, "asset-image" + extension))
    }

    /**
     * Fixed names mean every share reuses the same paths in the temp folder.
     */
    private fun getBackgroundImageAssetFile(): File {
        val tempFilePath = EnvironmentHelper.getTempFilePath("share-to-story")
        return File(tempFilePath, "bg-asset-image.png")
    }

    private fun getBackgroundVideoAssetFile(): File {
        val tempFilePath = EnvironmentHelper.getTempFilePath("share-to-story")

        return File(tempFilePath, "video.mp4")
    }

    /**
     * The authority string must match a FileProvider declared for the app, and the file must lie
     * under one of its configured paths, or getUriForFile throws IllegalArgumentException.
     */
    private fun getProviderFileUri(file: File): Uri {
        return FileProvider.getUriForFile(
            Application.getInstance(),
            "br.com.brisatia.ubookgo.fileprovider",
            file
        )
    }

    /**
     * Grants read access only to the package of the selected app; a null URI is ignored.
     */
    private fun grantPermission(uri: Uri?) {
        uri?.let {
            if (socialNetwork == ShareSocialNetwork.FACEBOOK) {
                Application.getInstance().grantUriPermission("com.facebook.katana", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            else if (socialNetwork == ShareSocialNetwork.INSTAGRAM) {
                Application.getInstance().grantUriPermission("com.instagram.android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
    }
}
