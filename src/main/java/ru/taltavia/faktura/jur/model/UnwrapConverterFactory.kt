package ru.taltavia.faktura.jur.model

import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads every answer as the server's envelope ApiResponse<T> with the wrapped factory, then hands
 * the caller the payload T (UnwrapResponseConverter); request bodies go to the wrapped factory as is.
 */
class UnwrapConverterFactory(private val factory: Converter.Factory) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *>? {
        val wrapped = TypeToken.getParameterized(ApiResponse::class.java, type).type
        @Suppress("UNCHECKED_CAST")
        val converter = factory.responseBodyConverter(wrapped, annotations, retrofit)
                as Converter<ResponseBody, ApiResponse<Any>>? ?: return null
        return UnwrapResponseConverter(converter)
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>,
                                      methodAnnotations: Array<Annotation>, retrofit: Retrofit) =
            factory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
