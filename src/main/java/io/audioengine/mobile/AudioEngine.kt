package io.audioengine.mobile

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.component.inject
import org.koin.core.logger.Level
import org.koin.core.parameter.parametersOf
import org.koin.dsl.koinApplication
import timber.log.Timber

class AudioEngine private constructor(
    context: Context,
    sessionId: String,
    logLevel: LogLevel) : AEKoinComponent(), AudioEngineConfig {

    companion object {

        /**
         * The current instance of the AudioEngine.
         */
        private var _instance: AudioEngine? = null

        /**
         * Initialize the audio engine for use. The audio engine instance is a singleton and can be called
         * to be initialized many times and return the same instance once it is finished initializing.
         */
        @kotlin.jvm.Throws(AudioEngineException::class)
        fun init(context: Context, session: String, logLevel: LogLevel): AudioEngine? {
            return try {
                // First call builds the engine and runs the startup maintenance steps once; later
                // calls only update context, session and log level on the same instance.
                if (_instance == null) {
                    _instance = AudioEngine(context, session, logLevel)
                    // Download status is reset before storage and download checks run, so
                    // verifyDownloads sees state from the current process rather than a prior run.
                    _instance?.persistenceEngine?.resetAllDownloadStatus()
                    _instance?.storageManager?.convertOldChapterUrls()
                    _instance?.storageManager?.syncAudioLocations()
                    _instance?.downloadEngine?.verifyDownloads()
                } else {
                    _instance?.setContext(context)
                    _instance?.setSessionId(session)
                    _instance?.setLogLevel(logLevel)
                }
                _instance
            } catch (e: Exception) {
                // Any failure, including during maintenance, is rethrown as AudioEngineException
                // carrying only the original message; _instance may already be set at that point.
                throw AudioEngineException(e.message)
            }
        }

        /**
         * Returns the current instance of the audio engine, if it was initialized prior to calling this method.
         */
        @kotlin.jvm.Throws(AudioEngineException::class)
        fun getInstance(): AudioEngine? {
            // Unlike init, this never creates the engine, so callers must have called init first.
            if (!initialized()) throw AudioEngineException("Audio Engine has not been initialized.")
            return _instance
        }

        /**
         * Checks if we have initalized the AudioEngine yet.
         */
        fun initialized(): Boolean {
            return _instance != null
        }
    }

    private var context: Context = context
    private var sessionId: String = sessionId
    private var logLevel: LogLevel = logLevel

    init {
        // The Koin application must exist before any injected property is read, since every lookup
        // goes through AEKoinContext.koinApp.
        AEKoinContext.koinApp = koinApplication {
            androidLogger(Level.ERROR)
            androidContext(context)
            modules(commonModule, persistenceModule, playbackModule)
        }
        // Each new engine plants another tree; init creates at most one engine per process while
        // _instance holds it.
        Timber.plant(FindawayDebugTree(LoggingConfig("AudioEngineSDK", BuildConfig.AE_VERSION_NAME, this)))
    }

    override fun context(): Context {
        return context
    }

    override fun sessionId(): String {
        return sessionId
    }

    override fun logLevel(): LogLevel {
        return logLevel
    }

    fun setContext(context: Context) {
        this.context = context
    }

    fun setSessionId(sessionId: String) {
        this.sessionId = sessionId
    }

    fun setLogLevel(logLevel: LogLevel) {
        this.logLevel = logLevel
    }

    /**
     * The service's address, unless the system property "audioengine.endPoint" names another one.
     */
    override fun endPoint(): String {
        return System.getProperty("audioengine.endPoint", "https://api.audiobooks.example/v4/")
    }

    override fun version(): String {
        return BuildConfig.AE_VERSION_NAME
    }

    /**
     * The download engine for interacting with the book download services
     */
    val downloadEngine: DownloadEngine by inject { parametersOf(this) }

    /**
     * Playback Engine for interacting with the playback service
     */
    val playbackEngine: PlaybackEngine by inject { parametersOf(this) }

    /**
     * Persitance Engine for interacting with the persistance Engine
     */
    val persistenceEngine: PersistenceEngine by inject { parametersOf(this) }

    /**
     * Storage manager for interacting with the file system
     */
    val storageManager: StorageManager by inject()
}
