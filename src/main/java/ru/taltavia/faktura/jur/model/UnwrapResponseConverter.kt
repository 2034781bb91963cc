package ru.taltavia.faktura.jur.model

import androidx.core.os.bundleOf
import okhttp3.ResponseBody
import retrofit2.Converter
import ru.taltavia.faktura.network.exception.CustomRequestException
import ru.taltavia.faktura.network.exception.DataException

class UnwrapResponseConverter<T>(private val converter: Converter<ResponseBody, ApiResponse<T>>) :
    Converter<ResponseBody, Any> {

    /**
     * The delegate converter parses the body into ApiResponse, and this call returns only the
     * inner payload or throws. A missing response throws DataException. EmptyResponse yields its
     * result, and ObjectResponse yields its object or throws DataException when that is null. OTP,
     * error and warning responses all throw CustomRequestException with the server's result and
     * message. The OTP case attaches the OTP params as a bundle, and the warning case attaches the
     * warnings list under the key "warnings".
     */
    override fun convert(value: ResponseBody): Any? {
        val result: ApiResponse<T>? = converter.convert(value)
        return when (val response = result?.response ?: throw DataException("wrong response structure")) {
            is InnerResponse.EmptyResponse -> response.result
            is InnerResponse.ObjectResponse -> response.`object` ?: throw DataException("wrong response structure")
            is InnerResponse.OtpResponse -> throw CustomRequestException(
                response.result,
                response.message
            ).apply { details = response.`object`?.otpParams?.toBundle() }

            is InnerResponse.ErrorResponse -> throw CustomRequestException(
                response.result,
                response.message
            )

            is InnerResponse.WarningResponse -> throw CustomRequestException(
                response.result,
                response.message
            ).apply { details = bundleOf("warnings" to response.`object`?.warnings) }
        }
    }

}
