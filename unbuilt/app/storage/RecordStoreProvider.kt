/*
 * Groups unrelated small behaviours behind one class, where an integer kind fixed at construction
 * selects what several interface methods do. getBooleanFlag picks one of four flag reads by kind.
 * parseSettings turns a settings JSON object into AppSettings, or returns defaults for kind 15.
 * toString returns a fixed string for kind 10, and provideSummary chooses the preference type by
 * kind 12. The remaining interface methods do nothing, return false, or throw
 * NoSuchElementException. The companion holds the flag instances and standalone helpers for
 * response stripping, default settings, camera feature-group resolution, use case classification,
 * a main-thread check and a header test.
 */
package app.storage

import parsing.SettingsParser
import http.HttpResponse
import camera.ImageCaptureUseCase
import camera.PreviewUseCase
import camera.SessionConfig
import camera.UseCase
import summary.PreferenceSummaryProvider
import layout.SizeListener
import feature.FeatureItem
import appsettings.AppSettings
import appsettings.FeatureSettings
import appsettings.SessionSettings
import appsettings.StateListener
import featuregroup.ResolvedFeatureGroup
import featuregroup.SupportChecker
import featuregroup.UseCaseKind
import flags.FlagProvider
import resolution.MissingDependency
import resolution.ResolvedGroup
import resolution.UnsupportedGroup
import resolution.UnsupportedUseCase
import camerainfo.LiveDataHolder
import camerainfo.SessionConfigInfo
import trace.Trace
import errors.UnknownOrdinalException
import video.VideoCaptureSupport
import streamsharing.StreamSharingUseCase
import groupresolver.FeatureGroupResolver
import app.dispatch.ValueSource
import app.dispatch.ViewportHint
import app.dispatch.ViewportListener
import app.input.AppRecordStore
import app.input.DeviceRecordStore
import app.input.ManifestStore
import app.media.PlatformHelper
import applog.AppLog
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.text.TextUtils
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.facebook.wearable.mediastream.sessionx.session.intf.ISessionLifecycleCallback
import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.B3_2
import com.google.android.gms.internal.measurement.k3_2
import com.google.android.gms.internal.measurement.l3_2
import com.google.android.gms.internal.measurement.m3_2
import com.google.android.gms.internal.measurement.q3_2
import com.google.android.gms.internal.measurement.r3_2
import com.google.android.gms.internal.measurement.s3_2
import com.google.android.gms.internal.measurement.z3_2
import java.io.IOException
import java.security.GeneralSecurityException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

class RecordStoreProvider(val kind: Int) :
    SettingsParser,
    ViewportListener,
    ValueSource,
    PreferenceSummaryProvider,
    SizeListener,
    StateListener,
    SupportChecker,
    ISessionLifecycleCallback,
    FlagProvider {

    /**
     * The secondary constructors ignore their arguments and only fix the kind: a Context gives 14,
     * the function form passes kind through, and the five-map form gives 8.
     */
    constructor(context: Context) : this(14)

    constructor(function: Function1<*, *>?, kind: Int) : this(kind)

    constructor(
        class2ContextualFactory: Map<*, *>,
        polyBase2Serializers: Map<*, *>,
        polyBase2DefaultSerializerProvider: Map<*, *>,
        polyBase2NamedSerializers: Map<*, *>,
        polyBase2DefaultDeserializerProvider: Map<*, *>
    ) : this(8)

    /**
     * Reports every session config as unsupported, whatever it contains.
     */
    override fun isSupported(sessionConfig: SessionConfigInfo): Boolean = false
    
    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
    }
    
    override fun onStop() {
    }
    
    /**
     * Never reports a further element. getEmptyValue and getLast throw NoSuchElementException
     * instead of returning a value.
     */
    override fun next(): Boolean = false
    
    override fun onReset() {
    }
    
    override fun onStateChanged(first: Int, second: Int, third: Int, flag: Boolean) {
    }
    
    /**
     * Returns a Boolean typed as Any. Kinds 26 and 27 read two different values after the same
     * cast, 28 reads a third, and any other kind, including 29, reads the fourth. The as Boolean
     * cast throws ClassCastException if a read returns anything else.
     */
    override fun getBooleanFlag(): Any {
        when(this.kind) {
            26 -> {
                k3_2.e.d.d as l3_2
                return m3_2.a.b() as Boolean
            }
            27 -> {
                k3_2.e.d.d as l3_2
                return m3_2.b.b() as Boolean
            }
            28 -> {
                q3_2.e.d.d as r3_2
                return s3_2.a.b() as Boolean
            }
            else -> {
                z3_2.e.d.d as A3_2
                return B3_2.a.b() as Boolean
            }
        }
    }
    
    /**
     * Kind 15 ignores settings and returns createDefaultSettings. Every other kind needs a
     * non-null settings object that contains a features object, because settings!! and
     * getJSONObject throw otherwise. Missing scalar fields fall back to the same values
     * createDefaultSettings uses.
     */
    override fun parseSettings(platform: PlatformHelper?, settings: JSONObject?): AppSettings {
        when(this.kind) {
            15 -> return createDefaultSettings(platform)
            else -> {
                // Read minimal config fields.
                val settingsVersion = settings!!.optInt("settings_version", 0)
                val defaultCacheDuration = 3600
                // cache_duration is in seconds and is used only when expires_at is absent.
                val cacheDuration = settings.optInt("cache_duration", defaultCacheDuration)

                // Read rate-limit configuration.
                val defaultSafeUnlimitedProbesPerMinute = 10.0
                val defaultBackoffBase = 1.2
                val defaultBackoffStepDurationSeconds = 60
                val onDemandUploadRate = settings.optDouble("on_demand_upload_rate_per_minute", defaultSafeUnlimitedProbesPerMinute)
                val onDemandBackoffBase = settings.optDouble("on_demand_backoff_base", defaultBackoffBase)
                val onDemandBackoffSteepDuration = settings.optInt("on_demand_backoff_step_duration_seconds", defaultBackoffStepDurationSeconds)

                val defaultMaxCustomExceptionEvents = 8
                // Build nested settings containers.
                val sessionSettings = if (settings.has("session")) {
                    // A session value that is not an object makes getJSONObject throw. When
                    // session is absent, the empty object makes optInt return its fallback of 8.
                    val sessionObject = settings.getJSONObject("session")
                    val maxCustomExceptionEvents = sessionObject.optInt("max_custom_exception_events", defaultMaxCustomExceptionEvents)
                    SessionSettings(maxCustomExceptionEvents)
                } else {
                    val defaultSession = JSONObject()
                    SessionSettings(defaultSession.optInt("max_custom_exception_events", defaultMaxCustomExceptionEvents))
                }
                // Parse the feature flags.
                val featureObject = settings.getJSONObject("features")
                // Unlike session, features is required, since getJSONObject throws JSONException
                // when it is missing. Inside it, collect_reports defaults to true and the other
                // two flags default to false.
                val collectReports = featureObject.optBoolean("collect_reports", true)
                val collectAnrs = featureObject.optBoolean("collect_anrs", false)
                val collectBuildIds = featureObject.optBoolean("collect_build_ids", false)
                val featureSettings = FeatureSettings(collectReports, collectAnrs, collectBuildIds)

                // An explicit expiry wins over the cache duration.
                val expiresAt = if (settings.has("expires_at")) {
                    // optLong returns 0 when expires_at is present but not a number.
                    settings.optLong("expires_at")
                } else {
                    // Expiry is now plus the cache duration in milliseconds. With the default 3600
                    // s, that is 3,600,000 ms ahead. The 1000L makes the product a Long, so large
                    // durations do not overflow Int.
                    val cacheDurationSeconds = cacheDuration
                    (cacheDurationSeconds * 1000L) + System.currentTimeMillis()
                }

                // Assemble the final AppSettings instance from parsed data.
                return AppSettings(
                    expiresAt,
                    sessionSettings,
                    featureSettings,
                    onDemandUploadRate,
                    onDemandBackoffBase,
                    onDemandBackoffSteepDuration
                )
            }
        }
    }
    
    override fun onViewportHint(viewportHint: ViewportHint) {
    }
    
    /**
     * Always throws NoSuchElementException; getLast does the same.
     */
    override fun getEmptyValue(): Long {
        throw NoSuchElementException()
    }
    
    override fun toString(): String {
        when(this.kind) {
            // Kind 10 returns a fixed metadata string. Other kinds use Any.toString, which gives
            // the class name and a hash code.
            10 -> return "Metadata{mIsReversedHorizontal=false, mIsReversedVertical=false, mLocation=null}"
            else -> return super.toString()
        }
    }
    
    /**
     * The preference is cast by kind, to EditTextPreference for 12 and to ListPreference
     * otherwise, so a preference of the other type or a null one fails the cast. text and entry
     * are null, so TextUtils.isEmpty holds and the summary is the string resource read through the
     * preference's context.
     */
    override fun provideSummary(preference: Preference?): CharSequence? {
        when(this.kind) {
            12 -> { val editText = preference as EditTextPreference ; val text = null ; if (TextUtils.isEmpty(text)) {
                return editText.getContext().getString(2131821213)
            }
            return null }
            else -> { val listPreference = preference as ListPreference ; val entry = null ; if (TextUtils.isEmpty(entry)) {
                return listPreference.getContext().getString(2131821213)
            }
            return null }
        }
    }
    
    companion object {
        @JvmField
        var primary : RecordStoreProvider? = null
        @JvmField
        var secondary : RecordStoreProvider? = null
        /**
         * These four instances fix kinds 26 to 29, one for each getBooleanFlag branch.
         */
        @JvmField
        val booleanFlagA = RecordStoreProvider(26)
        
        @JvmField
        val booleanFlagB = RecordStoreProvider(27)
        
        @JvmField
        val booleanFlagC = RecordStoreProvider(28)
        
        @JvmField
        val booleanFlagD = RecordStoreProvider(29)
        
        @JvmStatic
        fun stripOptionalField(response: HttpResponse?): HttpResponse? {
            // Returns a rebuilt copy with result cleared when the response has a result. A null
            // response, or one whose result is already null, is returned unchanged as the same
            // object.
            if (response?.result != null) {
                val builder = response.newBuilder()
                builder.result = null
                return builder.build()
            }
            return response
        }
        
        @JvmStatic
        fun createDefaultSettings(platform: PlatformHelper?): AppSettings {
            // Build defaults using only minimal fields.
            val defaultCacheDuration = 3600

            // Uses fixed values that match the fallbacks in parseSettings. Expiry is set 3600 s,
            // one hour, after the call.
            val sessionSettings = SessionSettings(8)

            // Default feature flags.
            val featureSettings = FeatureSettings(true, false, false)

            val expiresAt = System.currentTimeMillis() + (defaultCacheDuration * 1000L)
            val defaultOnDemandUploadRatePerMinute = 10.0
            val defaultOnDemandBackoffBase = 1.2
            val defaultOnDemandBackoffStepDurationSeconds = 60
            return AppSettings(expiresAt, sessionSettings, featureSettings, defaultOnDemandUploadRatePerMinute, defaultOnDemandBackoffBase, defaultOnDemandBackoffStepDurationSeconds)
        }
        
        @JvmStatic
        fun resolveFeatureGroup(sessionConfig: SessionConfig, cameraInfoInternal: LiveDataHolder): ResolvedFeatureGroup? {
            // Returns null when the config has no required and no preferred features, and the
            // resolved group on success. Otherwise it throws: IllegalArgumentException names the
            // failure, and UnknownOrdinalException covers any result type not matched. Checks run
            // in order, and the first failure leaves the run block through return@resolve.
            val resolver = FeatureGroupResolver(cameraInfoInternal)
            // Debug trace of the session config and the camera.
            sessionConfig.toString()
            cameraInfoInternal.getCameraId()
            Trace.log(3, "ResolvedFeatureGroup")
            val requiredFeatures = sessionConfig.requiredFeatures
            val preferredFeatures = sessionConfig.preferredFeatures
            if (requiredFeatures.isEmpty() && preferredFeatures.isEmpty()) {
                return null
            }
            require(requiredFeatures.isNotEmpty() || preferredFeatures.isNotEmpty()) { "Must have at least one required or preferred feature" }
            val useCaseList = sessionConfig.useCases
            val result: Any? = run resolve@{
                // Every use case must have a known kind.
                for (useCase in useCaseList) {
                    // Any use case that mapUseCaseType cannot classify stops resolution before any
                    // feature is checked.
                    if (mapUseCaseType(useCase) == UseCaseKind.UNDEFINED) {
                        return@resolve UnsupportedUseCase(useCase)
                    }
                }
                // A required feature with a missing dependency fails the resolution.
                for (feature in requiredFeatures) {
                    // The first required feature with a missing dependency becomes the result and
                    // is reported as that feature needing to be added for the one that requires
                    // it.
                    val missing = FeatureGroupResolver.findMissingDependency(feature, useCaseList)
                    if (missing != null) {
                        return@resolve missing
                    }
                }
                // Only preferred features whose dependencies are met are activated.
                val activatedPreferredFeatures = ArrayList<FeatureItem>()
                // A preferred feature with a missing dependency is dropped, not failed. With
                // preferred features A and B where only B's dependency is present, the resolver
                // receives just B.
                for (feature in preferredFeatures) {
                    val missing = FeatureGroupResolver.findMissingDependency(feature, useCaseList)
                    if (missing != null) {
                        missing.toString()
                        Trace.log(3, "DefaultFeatureGroupResolver")
                    } else {
                        activatedPreferredFeatures.add(feature)
                    }
                }
                activatedPreferredFeatures.toString()
                Trace.log(3, "DefaultFeatureGroupResolver")
                // The resolver receives the filtered preferred list, 0 and an empty list. Its
                // return value becomes result and is dispatched by type below.
                resolver.resolve(sessionConfig, activatedPreferredFeatures, 0, emptyList<FeatureItem>())
            }
            if (result is ResolvedGroup) {
                val resultGroup = result.group
                resultGroup.toString()
                Trace.log(3, "ResolvedFeatureGroup")
                return resultGroup
            } else if (result is UnsupportedGroup) {
                throw IllegalArgumentException("Feature group is not supported")
            } else if (result is UnsupportedUseCase) {
                throw IllegalArgumentException("${result.useCase} is not supported")
            } else if(result is MissingDependency) {
                throw IllegalArgumentException("${result.feature} must be added for ${result.requiredBy}")
            } else {
                throw UnknownOrdinalException(0)
            }
        }
        
        @JvmStatic
        fun mapUseCaseType(useCase: UseCase): UseCaseKind {
            // Tests run in order: preview, image capture, video capture through
            // VideoCaptureSupport, then stream sharing. The first match wins, and anything else is
            // UNDEFINED, which resolveFeatureGroup rejects.
            return if ((useCase is PreviewUseCase)) {
                UseCaseKind.PREVIEW
            } else if ((useCase is ImageCaptureUseCase)) {
                UseCaseKind.IMAGE_CAPTURE
            } else if (VideoCaptureSupport.isVideoCapture(useCase)) {
                UseCaseKind.VIDEO_CAPTURE
            } else if ((useCase is StreamSharingUseCase)) {
                UseCaseKind.STREAM_SHARING
            } else {
                UseCaseKind.UNDEFINED
            }
        }
        
        @JvmStatic
        fun isMainThread(): Boolean {
            // True only on the main looper's thread. A thread with no looper gets null from
            // myLooper, which does not equal the main looper, so the result is false.
            return Looper.myLooper() == Looper.getMainLooper()
        }
        
        @JvmStatic
        fun isEndToEndHeader(header: String?): Boolean {
            // Returns false for Connection, Keep-Alive, Proxy-Authenticate, Proxy-Authorization,
            // TE, Trailers, Transfer-Encoding and Upgrade, compared ignoring case, and true for
            // any other name. A null header matches none of them and so returns true.
            return (!"Connection".equals(header, true) && !"Keep-Alive".equals(header, true) && !"Proxy-Authenticate".equals(header, true) && !"Proxy-Authorization".equals(header, true) && !"TE".equals(header, true) && !"Trailers".equals(header, true) && !"Transfer-Encoding".equals(header, true) && !"Upgrade".equals(header, true))
        }
    }
    
    /**
     * Always throws NoSuchElementException, like getEmptyValue.
     */
    override fun getLast(): Long {
        throw NoSuchElementException()
    }
}
