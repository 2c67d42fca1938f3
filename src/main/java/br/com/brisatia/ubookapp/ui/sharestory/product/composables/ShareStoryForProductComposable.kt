/*
 * Builds a full-screen picker in which the user chooses a story background for a product and
 * shares it. The background can be a color gradient, a bundled drawable, or a looping muted video
 * asset. ScreenShareStoryForProduct collects the view model's list and selected index, then stacks
 * three layers: the selected background, a fixed dark bottom gradient, and the controls (back bar,
 * product cover, a scrolling thumbnail row and a share button). One ExoPlayer is remembered by the
 * screen and passed down to the video background, which loads the asset into it. A player listener
 * sets a shared flag so the player view fades in over a still image once playback starts. Tapping
 * a thumbnail writes the index back to the view model, which recomposes both the background and
 * the thumbnails.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import android.graphics.Color as AndroidColor
import android.widget.FrameLayout
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import br.com.brisatia.ubookapp.R
import br.com.brisatia.ubookapp.model.ShareStoryItem
import br.com.brisatia.ubookapp.ui.common.CheckOrientationCompose
import br.com.brisatia.ubookapp.ui.common.composable.Center
import br.com.brisatia.ubookapp.ui.common.composable.repeatingClickable
import br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels.ShareStoryForProductViewModel
import br.com.brisatia.ubookapp.utils.AppUtil
import br.com.brisatia.ubookapp.utils.UIUtil
import coil.compose.AsyncImage
import com.cioccarellia.kite.Kite
import com.google.accompanist.appcompattheme.AppCompatTheme
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.brisatia.domain.Product
import com.brisatia.helper.ProductHelper
import com.brisatia.io.FileHelper
import androidx.compose.ui.tooling.preview.Preview

/**
 * Root screen. It reads listData and selectedIndex as Compose state, so any change in the view
 * model recomposes every layer. It owns the player's lifecycle. onSharePressed receives the
 * currently selected item, and onBackPressed is forwarded to the app bar.
 */
@Composable
fun ScreenShareStoryForProduct(
    viewModel: ShareStoryForProductViewModel,
    onSharePressed: (ShareStoryItem) -> Unit,
    onBackPressed: () -> Unit,
) {
    val context = LocalContext.current
    val listData by viewModel.listData.collectAsState()
    // A null listData gives a null list, so itemsCount is 0 and no thumbnails are drawn.
    val list = listData?.toList()
    val scrollState = rememberScrollState()
    val itemsCount = list?.size ?: 0
    // The width of each thumbnail column is computed by UIUtil from the item count. It is
    // recomputed on every recomposition, so it follows changes to the list size.
    val itemSize = UIUtil.cellWidthThatFitScreen(
        80f,
        itemsCount,
        0f,
        12f
    )
    val selectedIndex by viewModel.selectedIndex.collectAsState()
    // This flag is shared with VideoPlayer and decides whether the player view is shown over the
    // still image. It starts false, and in this file it is only ever set to true, never back to
    // false.
    val exoPlayerIsPlaying = remember { mutableStateOf(false) }
    // Keyed on context, so the same player survives recompositions and is rebuilt only if the
    // context changes. REPEAT_MODE_ALL loops the clip, and volume 0 keeps it silent.
    val exoPlayer = remember(context) {
        ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 0F
            addListener(object: Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    super.onIsPlayingChanged(isPlaying)

                    if (isPlaying) {
                        exoPlayerIsPlaying.value = true
                    }
                }
            })
        }
    }

    // rememberUpdatedState lets the effect read the newest lifecycle owner even though the effect
    // is keyed only on the player.
    val lifecycleOwner by rememberUpdatedState(LocalLifecycleOwner.current)

    // Because it is keyed on exoPlayer, a newly remembered player first disposes the old effect,
    // which removes the old observer and releases the old player. Then it registers an observer
    // for the new one.
    DisposableEffect(exoPlayer) {
        val lifecycle = lifecycleOwner.lifecycle

        // Create an observer that triggers video
        // playback when the `ON_START` lifecycle
        // event occurs
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) {
                // A newly added observer is caught up to the lifecycle's current state, so if the
                // screen is already started, play() runs at once. At that point the player may
                // still have no media; it only gets a source when a video item is selected.
                exoPlayer.play()
            }
        }

        // Add the observer to the lifecycle
        lifecycle.addObserver(observer)

        // When the effect leaves the Composition, remove the observer and release the player
        onDispose {
            lifecycle.removeObserver(observer)
            // After release the player cannot be used again, so nothing may call it once the
            // screen has left composition.
            exoPlayer.release()
        }
    }

    CheckOrientationCompose()

    // Surface places its children in a Box, so the three children below overlap in declaration
    // order: background first, then the gradient, then the controls on top.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black
    ) {
        Box(modifier = Modifier
            .fillMaxSize()
        ) {
            ItemShareStoryBackground(
                viewModel,
                selectedIndex,
                exoPlayer,
                exoPlayerIsPlaying
            )
        }

        Box(modifier = Modifier
            .fillMaxSize()
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.weight(1F))
                // The weighted spacer pushes this 180dp box to the bottom. It darkens the area
                // behind the white thumbnails and share button, fading from transparent at the top
                // to black at the bottom.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(180.dp)
                        .background(
                            brush = Brush.verticalGradient(
                                colors = listOf(
                                    Color.Transparent,
                                    // todo hardcoded gradient color
                                    Color.Black,
                                ),
                            ),
                        )
                )
            }
        }

        // Only this top layer takes systemBarsPadding, so the controls avoid the status and
        // navigation bars while the background layers still fill the whole screen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .background(Color.Transparent),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppBar(onBackPressed)
            Spacer(Modifier.weight(1F))
            // The cover size is read from an integer resource and used as dp. The two weighted
            // spacers around it center the cover vertically between the app bar and the bottom
            // controls.
            ProductCoverImage(
                viewModel.product,
                Kite.integer.get(R.integer.cover_image_size_for_share_story_for_product).toFloat()
            )
            Spacer(Modifier.weight(1F))
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // horizontalScroll comes before fillMaxWidth. This lets the row be wider than the
                // screen and scroll when the thumbnails do not fit.
                Row(
                    modifier = Modifier
                        .horizontalScroll(scrollState)
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Exactly one thumbnail is marked selected, the one whose position equals
                    // selectedIndex. Its click stores that position in the view model.
                    list?.forEachIndexed { index, shareStoryItem ->
                        ItemShareStoryOption(
                            shareStoryItem,
                            itemSize,
                            index == selectedIndex
                        ) {
                            viewModel.setSelectedIndex(index)
                        }
                    }
                }
                Spacer(Modifier.height(20.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.End
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Nothing happens while the list is null. Otherwise it indexes the list
                        // directly, so selectedIndex must be a valid position in it.
                        Button(
                            onClick = { list?.let { onSharePressed(it[selectedIndex]) } },
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = Color.Transparent,
                                contentColor = Color.White
                            ),
                            elevation = ButtonDefaults.elevation(
                                defaultElevation = 0.dp,
                                pressedElevation = 0.dp
                            )
                        ) {
                            // The empty description keeps the icon from being announced
                            // separately; the Text beside it labels the button.
                            Icon(imageVector = Icons.Default.BookmarkBorder, contentDescription = "")
                            // todo hardcoded paddings
                            Spacer(Modifier.width(12.dp))
                            Text(stringResource(R.string.button_share))
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                }
            }
        }
    }
}

/**
 * Shows the product cover through Coil. The on-screen size and the size requested in the URL both
 * depend on whether the product is a podcast.
 */
@Composable
fun ProductCoverImage(
    product: Product,
    size: Float = 100f,
    contentDescription: String? = stringResource(R.string.accessibility_product_cover_image)
) {
    val isPodcast = ProductHelper.isPodcastType(product)
    // Podcasts are square and other products are 2:3. For example, a size of 100 gives a 100×100
    // dp podcast cover or a 100×150 dp book cover.
    val imageSize = if (isPodcast) Size(size, size) else Size(size, size * 1.5F)
    // This is the pixel size written into the image URL, kept separate from the dp size on screen.
    // For non-podcasts the requested height is this value times 1.5, truncated to an Int; a ref of
    // 201 would give 301.
    val imageSizeRef = integerResource(id = R.integer.cover_image_size_url_for_share_story_for_product)
    val imageUrl = AppUtil.getImageUrlFromNameAndSize(
        product.catalogId,
        product.catalogType,
        product.coverImage,
        imageSizeRef,
        if (!isPodcast) (imageSizeRef * 1.5F).toInt() else imageSizeRef
    )
    val cardShape = RoundedCornerShape(2.dp)

    // FillBounds stretches the image to exactly the computed box, so the box's aspect ratio wins
    // over the image's own.
    AsyncImage(
        imageUrl,
        contentDescription,
        modifier = Modifier
            .width(imageSize.width.dp)
            .height(imageSize.height.dp)
            .clip(cardShape)
            .shadow(elevation = 6.dp, shape = cardShape),
        contentScale = ContentScale.FillBounds
    )
}

/**
 * Draws the full-screen background for the selected item. It reads listData again from the view
 * model rather than taking the list as a parameter. When listData is null nothing is drawn and the
 * black Surface shows through, and any other item type also draws nothing.
 */
@Composable
fun ItemShareStoryBackground(
    viewModel: ShareStoryForProductViewModel,
    selectedIndex: Int,
    exoPlayer: ExoPlayer,
    exoPlayerIsPlaying: MutableState<Boolean>
) {
    val listData by viewModel.listData.collectAsState()
    // The item is looked up by position, so selectedIndex must be inside the list whenever
    // listData is non-null.
    val item = listData?.get(selectedIndex)

    if (item != null) {
        when (item.type) {
            ShareStoryItem.ShareStoryItemType.COLOR -> BackgroundOfTypeColor(item)

            ShareStoryItem.ShareStoryItemType.IMAGE -> BackgroundOfTypeImage(item)

            ShareStoryItem.ShareStoryItemType.VIDEO -> BackgroundOfTypeVideo(item, exoPlayer, exoPlayerIsPlaying)

            else -> {}
        }
    }
}

/**
 * visible is always true, so the fade-in runs each time this branch enters composition. When
 * another type is selected, the branch is simply removed without running fadeOut.
 */
@Composable
private fun BackgroundOfTypeColor(item: ShareStoryItem) {
    AnimatedVisibility(
        visible = true,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color(AndroidColor.parseColor(item.colors[0])),
                            Color(AndroidColor.parseColor(item.colors[1])),
                        ),
                    ),
                )
        )
    }
}

@Composable
private fun BackgroundOfTypeImage(
    item: ShareStoryItem
) {
    val context = LocalContext.current
    // Resolves the item's image name to a drawable ID at runtime. getIdentifier returns 0 when no
    // drawable has that name, so the name must match a bundled drawable.
    val image =
        context.resources.getIdentifier(item.image, "drawable", context.packageName)

    AnimatedVisibility(
        visible = true,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Image(
            painter = painterResource(id = image),
            contentDescription = "",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
        )
    }
}

@Composable
private fun BackgroundOfTypeVideo(
    item: ShareStoryItem,
    exoPlayer: ExoPlayer,
    exoPlayerIsPlaying: MutableState<Boolean>
) {
    // Video backgrounds use the screen's shared player rather than creating one per item.
    VideoPlayer(exoPlayer, item, exoPlayerIsPlaying)
}

/**
 * Shows the item's still drawable at once and fades the player view in over it when the shared
 * flag becomes true. Because that flag is never reset in this file, after the first playback a
 * later video shows the player view straight away, before its own clip has loaded.
 */
@Composable
fun VideoPlayer(
    exoPlayer: ExoPlayer,
    item: ShareStoryItem,
    exoPlayerIsPlaying: MutableState<Boolean>
) {
    val context = LocalContext.current
    val image =
        context.resources.getIdentifier(item.image, "drawable", context.packageName)
    // The view is remembered per context and bound to the shared player. Controller and artwork
    // are off, so only video frames appear. RESIZE_MODE_ZOOM crops the video to fill the screen
    // instead of letterboxing it.
    val exoPlayerView: StyledPlayerView = remember(context) {
        StyledPlayerView(context).apply {
            setPlayer(exoPlayer)
            useArtwork = false
            useController = false
            controllerAutoShow = false
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            hideController()
        }
    }

    // Keyed on the item, so choosing another video re-runs this block and swaps the player's
    // media. Re-selecting the same item does not reload it. The URI points into the app's assets
    // under the share-story folder.
    LaunchedEffect(item) {
        exoPlayer.also { player ->
            val mediaItem = MediaItem.fromUri(
                "asset:///" + FileHelper.join(
                    "share-story",
                    item.video
                )
            )
            // Create a data source factory.
            val httpDataSourceFactory = DefaultHttpDataSource.Factory().run {
                setUserAgent("Brisatia Player")
                setTransferListener(null)
                setConnectTimeoutMs(8000)
                setReadTimeoutMs(8000)
                // This allows redirects that switch between http and https.
                setAllowCrossProtocolRedirects(true)
            }

            val dataSourceFactory: DataSource.Factory = DefaultDataSource.Factory(context, httpDataSourceFactory)

            // Create a media source for regular videos.
            val mediaSourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem)

            // setMediaSource replaces whatever the player held before. playWhenReady starts
            // playback once it has buffered, which fires onIsPlayingChanged(true) and reveals the
            // player view.
            player.setMediaSource(mediaSourceFactory)
            player.prepare()
            player.playWhenReady = true
        }
    }
    
    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        Image(
            painter = painterResource(id = image),
            contentDescription = "",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
        )

        AnimatedVisibility(
            visible = exoPlayerIsPlaying.value,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            // The factory returns the remembered view instead of making a new one, so fading out
            // and back in reattaches the same player view.
            AndroidView(factory = { exoPlayerView }, modifier = Modifier.fillMaxSize())
        }

    }
}

/**
 * A thumbnail column of itemSize width. The inner row is a fixed 70×100 dp slot, so selected
 * thumbnails (70×100) and unselected ones (50×80) stay centered without shifting their neighbours.
 * The click is handled on the column, which covers the whole cell.
 */
@Composable
private fun ItemShareStoryOption(
    item: ShareStoryItem,
    itemSize: Float,
    selected: Boolean,
    onClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(itemSize.dp)
            .clickable {
                onClick()
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier
                .width(70.dp)
                .height(100.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            when (item.type) {
                ShareStoryItem.ShareStoryItemType.COLOR -> ItemOfTypeColor(item, selected)

                ShareStoryItem.ShareStoryItemType.IMAGE -> ItemOfTypeImage(item, selected)

                ShareStoryItem.ShareStoryItemType.VIDEO -> ItemOfTypeVideo(item, selected)

                else -> {}
            }
        }
    }
}

/**
 * A gradient thumbnail built from the same first two colors as the full background, with the same
 * parse requirement. Selection makes it larger and thickens the white border from 1 to 2 dp.
 */
@Composable
fun ItemOfTypeColor(item: ShareStoryItem, selected: Boolean) {
    Box(
        modifier = Modifier
            .width(if (selected) 70.dp else 50.dp)
            .height(if (selected) 100.dp else 80.dp)
            .clip(RoundedCornerShape(6.dp))
            .border(
                if (selected) 2.dp else 1.dp, color = Color.White,
                shape = RoundedCornerShape(6.dp)
            )
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(AndroidColor.parseColor(item.colors[0])),
                        Color(AndroidColor.parseColor(item.colors[1])),
                    ),
                ),
            )
            .repeatingClickable(
                interactionSource = remember { MutableInteractionSource() },
                enabled = true
            ),
    )
}

@Composable
fun ItemOfTypeImage(item: ShareStoryItem, selected: Boolean) {
    val context = LocalContext.current
    val image =
        context.resources.getIdentifier(item.image, "drawable", context.packageName)

    Image(
        painter = painterResource(id = image),
        contentDescription = "",
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .width(if (selected) 70.dp else 50.dp)
            .height(if (selected) 100.dp else 80.dp)
            .clip(RoundedCornerShape(6.dp))
            .border(
                if (selected) 2.dp else 1.dp, color = Color.White,
                shape = RoundedCornerShape(6.dp)
            )
            .repeatingClickable(
                interactionSource = remember { MutableInteractionSource() },
                enabled = true
            )
    )
}

@Composable
fun ItemOfTypeVideo(item: ShareStoryItem, selected: Boolean) {
    val context = LocalContext.current
    val image =
        context.resources.getIdentifier(item.image, "drawable", context.packageName)

    Center {
        Image(
            painter = painterResource(id = image),
            contentDescription = "",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .width(if (selected) 70.dp else 50.dp)
                .height(if (selected) 100.dp else 80.dp)
                .clip(RoundedCornerShape(6.dp))
                .border(
                    if (!selected) 1.dp else 2.dp, color = Color.White,
                    shape = RoundedCornerShape(6.dp)
                )
                .repeatingClickable(
                    interactionSource = remember { MutableInteractionSource() },
                    enabled = true
                )
        )

        Image(
            painter = painterResource(id = R.drawable.ic_share_story_for_product_play),
            contentDescription = "",
            modifier = Modifier
                .width(25.dp)
                .height(25.dp)
        )
    }
}

/**
 * A transparent top bar with 14 dp of vertical padding. Only the back icon is clickable, and it
 * calls onBackPressed.
 */
@Composable
fun AppBar(
    onBackPressed: () -> Unit
) {
    Box(
        Modifier
            .background(Color.Transparent)
            .padding(start = 0.dp, top = 14.dp, end = 0.dp, bottom = 14.dp)
            .fillMaxWidth()
    ) {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = stringResource(R.string.accessibility_back_button),
            modifier = Modifier
                .padding(start = 12.dp)
                .clickable {
                    onBackPressed()
                },
            tint = Color.White
        )
    }
}

/**
 * Preview of the full screen. The view model is supplied through PreviewParameter by
 * FakeViewModel, and the callbacks do nothing.
 */
@Preview
@Composable
private fun Preview(
    @PreviewParameter(FakeViewModel::class)
    model: ShareStoryForProductViewModel,
) {
    AppCompatTheme {
        ScreenShareStoryForProduct(
            viewModel = model,
            onSharePressed = { },
            onBackPressed = { }
        )
    }
}
