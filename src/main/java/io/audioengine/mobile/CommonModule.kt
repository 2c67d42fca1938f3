/*
 * Koin definitions that build a Moshi instance, a Retrofit-backed AudioEngineService, the default
 * SharedPreferences and an MrCrypto instance. The service and MrCrypto factories require an
 * AudioEngineConfig or EncryptionConfig passed as a parameter when resolved, and throw
 * DefinitionParameterException otherwise. Because these are factories, each resolution builds a
 * new OkHttp client, Retrofit instance and MrCrypto. The preferences are a single shared instance.
 */
package io.audioengine.mobile

import androidx.preference.PreferenceManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.error.DefinitionParameterException
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.ext.getFullName
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * AudioEngine common DI module
 */
val commonModule: Module =
  module {
    // Moshi for JSON serialization / deserialization
    factory { Moshi.Builder().add(Date::class.java, Rfc3339DateJsonAdapter()).build() }

    // Network clients
    factory { params ->
      val config: AudioEngineConfig =
        params.getOrNull<AudioEngineConfig>(AudioEngineConfig::class) ?: throw DefinitionParameterException(
          "No value found for type '${AudioEngineConfig::class.getFullName()}'"
        )
      // Connect, read and write timeouts are each 30 seconds.
      val httpClient =
        OkHttpClient.Builder().run {
          connectTimeout(30, TimeUnit.SECONDS)
          readTimeout(30, TimeUnit.SECONDS)
          writeTimeout(30, TimeUnit.SECONDS)

          // INFO logs BASIC, DEBUG logs HEADERS and VERBOSE logs BODY; any other level adds no
          // logging interceptor. As an application interceptor, the logger sees requests before
          // the network interceptor below adds its headers.
          if (config.logLevel() == LogLevel.INFO) {
            val logging =
              HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
              }
            addInterceptor(logging)
          } else if (config.logLevel() == LogLevel.DEBUG) {
            val logging =
              HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.HEADERS
              }
            addInterceptor(logging)
          } else if (config.logLevel() == LogLevel.VERBOSE) {
            val logging =
              HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
              }
            addInterceptor(logging)
          }

          // Insert the session key and a random request id into headers
          networkInterceptors().add(
            Interceptor { chain ->
              val request: Request = chain.request()
              // addHeader appends rather than replaces. A network interceptor runs for every
              // network attempt, so each retry or redirect gets a fresh X-Request-Id.
              val builder: Request.Builder =
                request.newBuilder()
                  .addHeader("Session-Key", config.sessionId())
                  .addHeader("X-Request-Id", UUID.randomUUID().toString())
              chain.proceed(builder.build())
            }
          )
          build()
        }
      val retrofit =
        Retrofit.Builder().run {
          client(httpClient)
          baseUrl(config.endPoint())
          // get() resolves the Moshi factory above, so Date fields are read and written as RFC
          // 3339.
          addConverterFactory(MoshiConverterFactory.create(get()))
          addCallAdapterFactory(RxJavaCallAdapterFactory.create())
          // Callbacks run on a cached thread pool created for this service instance.
          callbackExecutor(Executors.newCachedThreadPool())
          build()
        }
      retrofit.create(AudioEngineService::class.java)
    }

    // Default shared preferences
    single { PreferenceManager.getDefaultSharedPreferences(androidContext()) }

    // MRCrypto
    factory { params ->
      val context = androidContext()
      // Missing config fails fast here rather than inside MrCrypto.
      val mrCryptoConfig: EncryptionConfig =
        params.getOrNull<EncryptionConfig>(EncryptionConfig::class) ?: throw DefinitionParameterException(
          "No value found for type '${EncryptionConfig::class.getFullName()}'"
        )
      MrCrypto(context, mrCryptoConfig)
    }
  }
