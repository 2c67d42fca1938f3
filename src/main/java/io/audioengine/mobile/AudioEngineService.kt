package io.audioengine.mobile

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Observable

/**
 * The audio engine's service, relative to [AudioEngineConfig.endPoint]. The session key and a
 * request id are added to every call by the client built in [commonModule].
 */
internal interface AudioEngineService {

    /**
     * A book's metadata, wrapped in an "audiobook" object.
     */
    @GET("audiobooks/{contentId}")
    suspend fun content(@Path("contentId") contentId: String): ContentWrapperAbomination

    /**
     * A book's playlist for a licence, for downloading.
     */
    @POST("audiobooks/{contentId}/playlists")
    suspend fun playlist(@Path("contentId") contentId: String, @Body request: PlaylistRequest): Playlist

    /**
     * The same playlist for playback, with the response kept so that its status can be told.
     */
    @POST("audiobooks/{contentId}/playlists")
    fun getPlaylist(@Path("contentId") contentId: String, @Body request: PlaylistRequest): Observable<Response<Playlist>>
}
