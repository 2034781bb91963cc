package ru.taltavia.faktura.jur.model

import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads every answer as the server's envelope ApiResponse<T> through [factory] and hands the
 * caller the T inside (UnwrapResponseConverter); declines what [factory] declines.
 */
class UnwrapConverterFactory(private val factory: Converter.Factory) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        val envelopeType = TypeToken.getParameterized(ApiResponse::class.java, type).type
        @Suppress("UNCHECKED_CAST")
        val converter = factory.responseBodyConverter(envelopeType, annotations, retrofit)
                as Converter<ResponseBody, ApiResponse<Any>>? ?: return null
        return UnwrapResponseConverter(converter)
    }
}
