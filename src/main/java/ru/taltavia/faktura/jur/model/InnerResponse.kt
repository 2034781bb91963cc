/*
 * Models the server's JSON reply envelope as a sealed family of variants and turns raw JSON into
 * the matching variant. The deserializer reads the integer "result" field and hands the same JSON
 * object back to Gson with the chosen variant class. Gson's normal field mapping then fills that
 * variant. Only ObjectResponse keeps the caller's type argument.
 */
package ru.taltavia.faktura.jur.model

import androidx.annotation.Keep
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.internal.`$Gson$Types`
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

@Keep
sealed class InnerResponse<T> {

    @Keep
    data class ObjectResponse<T>(val result: Int = 0, val `object`: T? = null) : InnerResponse<T>()

    @Keep
    data class EmptyResponse<T>(val result: T?) : InnerResponse<T>()

    @Keep
    data class OtpObject(
        val otpParams: OtpParams,
        val session: SessionModel,
    )

    @Keep
    data class OtpResponse<T>(
        val result: Int = 1,
        val `object`: OtpObject?,
        val message: String? = null,
    ) : InnerResponse<T>()

    @Keep
    data class WarningsObject(
        val warnings: ArrayList<WarningKt>,
    )

    @Keep
    data class WarningResponse<T>(
        val result: Int = 5,
        val `object`: WarningsObject?,
        val message: String? = null,
    ) : InnerResponse<T>()

    @Keep
    data class ErrorResponse<T>(
        val result: Int = -101,
        val message: String? = null,
    ) : InnerResponse<T>()

    @Keep
    class Deserializer<T> : JsonDeserializer<InnerResponse<T>> {
        override fun deserialize(
            element: JsonElement,
            type: Type,
            context: JsonDeserializationContext,
        ): InnerResponse<T>? {
            // Arrays, primitives and JSON null give a null response instead of an exception.
            if (element !is JsonObject) {
                return null
            }
            // The "result" code selects the concrete response type
            val code = element.get("result")?.asInt
            // A missing "result" gives a null code. That null falls through to ErrorResponse along
            // with every unlisted value, such as -101.
            return when (code) {
                0 -> {
                    if (element.has("object")) {
                        // For a requested InnerResponse<Foo>, the type arguments [Foo] are reused
                        // to build ObjectResponse<Foo>, so the "object" payload is parsed as Foo.
                        val actualTypeArguments = (type as ParameterizedType).actualTypeArguments
                        context.deserialize(element,
                                            `$Gson$Types`.newParameterizedTypeWithOwner(null, ObjectResponse::class.java, *actualTypeArguments))
                    } else {
                        // A success code with no "object" key, e.g. {"result":0}, becomes
                        // EmptyResponse.
                        context.deserialize(element, EmptyResponse::class.java)
                    }
                }
                // OTP and warning payloads have fixed shapes, so their raw classes are enough
                // here.
                1 -> context.deserialize(element, OtpResponse::class.java)
                5 -> context.deserialize(element, WarningResponse::class.java)
                else -> context.deserialize(element, ErrorResponse::class.java)
            }
        }
    }
}
