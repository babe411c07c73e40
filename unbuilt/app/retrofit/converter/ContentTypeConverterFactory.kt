/*
 * Supplies Retrofit with body converters built from one device host: request bodies use the
 * configured media type, and responses go through a delegate holder. Both kinds of converter get
 * the same value, computed from the host session's b and the requested type.
 */
package app.retrofit.converter

import com.google.android.gms.internal.measurement.i2_2
import host.DeviceHost
import java.lang.reflect.Type
import model.DelegateHolder
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import serialization.RequestBodyConverter
import yb.q_2

/**
 * [Converter.Factory] that converts request and response bodies with the
 * supplied [serializer]; request bodies are sent as [contentType].
 */
class ContentTypeConverterFactory(
    val contentType: MediaType,
    val serializer: DeviceHost,
) : Converter.Factory() {
    /**
     * Casting the session to q_2 throws ClassCastException when the host holds another session
     * type.
     */
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>,
        retrofit: Retrofit,
    ): Converter<*, RequestBody> =
        RequestBodyConverter(
            contentType,
            i2_2.F((serializer.session as q_2).b, type),
            serializer,
        )

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *> =
        DelegateHolder(
            i2_2.F((serializer.session as q_2).b, type),
            serializer,
        )
}
