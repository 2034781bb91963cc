/*
 * Declares the bank server's calls as suspend functions, which Retrofit turns into requests
 * against baseUrl. Most calls return model objects; getPdf and downloadFile return the raw
 * Response. The companion holds the shared instance together with its base URL and OkHttp client.
 * All three are lateinit, so they must be assigned before getApi() or any call made through it, or
 * the access throws. Callers fill reqId from randomReqId() and the locale values from locale().
 */
package ru.taltavia.faktura.jur.api

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url
import ru.taltavia.faktura.jur.model.AccountList
import ru.taltavia.faktura.jur.model.AccountRestrictions
import ru.taltavia.faktura.jur.model.ClientUrlReport
import ru.taltavia.faktura.jur.model.CurrencyRates
import ru.taltavia.faktura.jur.model.FreeDocInfo
import ru.taltavia.faktura.jur.model.LoginInfo
import ru.taltavia.faktura.jur.model.QrServiceRegistrationStatus
import ru.taltavia.faktura.jur.model.ScoringInfo
import ru.taltavia.faktura.jur.model.SummaryReport
import ru.taltavia.faktura.jur.model.WhiteAccountingConnectionParams
import ru.taltavia.faktura.jur.model.WhiteAccountingConnectionResult
import ru.taltavia.faktura.jur.model.WhiteAccountingScoringInfo
import ru.taltavia.faktura.jur.model.WhiteAccountingSubscriptionInfo
import ru.taltavia.faktura.jur.viewmodel.FreeDocDetailsViewModel
import ru.taltavia.faktura.network.request.Request
import ru.taltavia.faktura.utils.CoreApp
import java.util.UUID

/**
 * The bank server's API for the newer screens (Retrofit; built in TestFragment.setBaseUrl).
 *
 * Paths are relative to the base URL (R.string.serviceUrl). Like the older requests they are
 * `json/<method>` POSTs of form fields, answered in the envelope
 * `{"response":{"result":..,"message":..,"object":..}}` that UnwrapConverterFactory takes apart;
 * `reqId` is the id of the call (the reqRef of a one-time code push). Exceptions: the white
 * accounting (un)subscription sends its parameters as a JSON body, downloadFile GETs any URL.
 */
@JvmSuppressWildcards
interface ApiService {

    /** Code 1 asks for a one-time code: the same call is repeated with it and the same reqRef. */
    @FormUrlEncoded
    @POST("json/login")
    suspend fun login(
        @Field("login") login: String,
        @Field("password") password: CharSequence,
        @Field("isNewLogin") isNewLogin: Boolean,
        @FieldMap params: Map<String, String>,
        @Field("verificationCode") otpCode: StringBuilder?,
        @Field("reqId") reqRef: String
    ): LoginInfo

    /**
     * Works like login, but the pin takes the place of the password. Each entry of params is sent
     * as one more form field.
     */
    @FormUrlEncoded
    @POST("json/loginByPin")
    suspend fun loginByPin(
        @Field("login") login: String,
        @Field("pin") pin: CharSequence,
        @FieldMap params: Map<String, String>,
        @Field("reqId") reqId: String
    ): LoginInfo

    @FormUrlEncoded
    @POST("json/deletePin")
    suspend fun deletePin(@Field("instanceId") instanceId: String?, @Field("reqId") reqId: String): Any

    /**
     * The return type is declared as Any, so no model type is imposed on the answer.
     */
    @FormUrlEncoded
    @POST("json/setPin")
    suspend fun setPin(@Field("pin") pin: CharSequence, @Field("reqId") reqId: String): Any

    /**
     * As in deletePin, instanceId is left out when it is null.
     */
    @FormUrlEncoded
    @POST("json/verifyPin")
    suspend fun verifyPin(
        @Field("pin") pin: CharSequence,
        @Field("instanceId") instanceId: String?,
        @Field("reqId") reqId: String
    ): Any

    /** Code 5 answers with warnings; the call is repeated with sure=true and their parameters. */
    @FormUrlEncoded
    @POST("json/changePassword")
    suspend fun changePassword(
        @Field("oldPassword") oldPassword: CharSequence,
        @Field("newPassword") newPassword: CharSequence,
        @Field("repeatPassword") repeatPassword: CharSequence,
        @Field("sure") sure: Boolean?,
        @FieldMap warningParameters: Map<String, String>,
        @Field("reqId") reqId: String
    ): LoginInfo

    @FormUrlEncoded
    @POST("json/getAccounts")
    suspend fun getAccounts(
        @Field("clientId") orgId: Long,
        @Field("bankId") bankId: Long,
        @Field("reqId") reqId: String
    ): AccountList

    /**
     * Retrofit sends one accountId field per list element: for example, ids 7 and 9 become
     * accountId=7&accountId=9.
     */
    @FormUrlEncoded
    @POST("json/getAccountRestrictions")
    suspend fun getAccountRestrictions(
        @Field("accountId") accountIds: List<Long>,
        @Field("reqId") reqId: String
    ): AccountRestrictions

    /**
     * Each BIC goes as its own bic field, repeated in list order, while currency is sent once.
     */
    @FormUrlEncoded
    @POST("json/getRates")
    suspend fun getRates(
        @Field("bic") bics: List<String>,
        @Field("currency") currency: String,
        @Field("reqId") reqId: String
    ): CurrencyRates

    /** The payment as a PDF file (Content-Type application/pdf), or the envelope with an error. */
    @FormUrlEncoded
    @POST("json/getPaymentPdf")
    suspend fun getPdf(@Field("paymentId") id: Long, @Field("reqId") reqId: String): Response<ResponseBody>

    @GET
    suspend fun downloadFile(@Url url: String): Response<ResponseBody>

    @FormUrlEncoded
    @POST("json/whiteAccounting/getScoring")
    suspend fun getScoring(
        @Field("bic") bic: String,
        @Field("regNumber") regNumber: String,
        @Field("reqId") reqId: String
    ): ScoringInfo

    /**
     * Sends only bic and regNumber, with no reqId.
     */
    @FormUrlEncoded
    @POST("json/whiteAccounting/getScoringRules")
    suspend fun getScoringRules(
        @Field("bic") bic: String,
        @Field("regNumber") regNumber: String
    ): WhiteAccountingScoringInfo

    /**
     * Takes the same three fields as getScoring.
     */
    @FormUrlEncoded
    @POST("json/whiteAccounting/getSubscriptionInfo")
    suspend fun getWhiteAccountingSubscriptionInfo(
        @Field("regNumber") regNumber: String,
        @Field("bic") bic: String,
        @Field("reqId") reqId: String
    ): WhiteAccountingSubscriptionInfo

    @POST("json/whiteAccounting/subscribe")
    suspend fun subscribeToWhiteAccounting(
        @Body params: WhiteAccountingConnectionParams,
        @Query("locale") locale: String
    ): WhiteAccountingConnectionResult

    /**
     * Uses the same body and query shape as subscribeToWhiteAccounting, at the unsubscribe path.
     */
    @POST("json/whiteAccounting/unsubscribe")
    suspend fun unsubscribeFromWhiteAccounting(
        @Body params: WhiteAccountingConnectionParams,
        @Query("locale") locale: String
    ): WhiteAccountingConnectionResult

    /**
     * appver is dropped from the form when it is null. Here locale is a form field, not a query
     * parameter.
     */
    @FormUrlEncoded
    @POST("json/qr/getRegistrationStatus")
    suspend fun getQrRegistrationStatus(
        @Field("bic") bic: String,
        @Field("regNumber") regNumber: String,
        @Field("reqId") reqId: String,
        @Field("locale") locale: String,
        @Field("appver") appver: String?
    ): QrServiceRegistrationStatus

    /**
     * Unlike the express report and confirmation calls below, it carries no reqId and no platform.
     */
    @FormUrlEncoded
    @POST("json/innCheck/getSummaryReport")
    suspend fun getSummaryReport(
        @Field("inn") inn: String,
        @Field("regNumber") regNumber: String,
        @Field("source") source: String
    ): SummaryReport

    @FormUrlEncoded
    @POST("json/innCheck/getExpressReport")
    suspend fun getExpressReport(
        @Field("inn") inn: String,
        @Field("regNumber") regNumber: String,
        @Field("source") source: String,
        @Field("reqId") reqId: String,
        @Field("platform") platform: String
    ): ClientUrlReport

    /**
     * Sends the same five fields as getExpressReport and returns the same ClientUrlReport type.
     */
    @FormUrlEncoded
    @POST("json/innCheck/confirmServiceEnable")
    suspend fun confirmServiceEnable(
        @Field("inn") inn: String,
        @Field("regNumber") regNumber: String,
        @Field("source") source: String,
        @Field("reqId") reqId: String,
        @Field("platform") platform: String
    ): ClientUrlReport

    @FormUrlEncoded
    @POST("json/freedocuments/getFull")
    suspend fun getFreeDocumentFull(
        @Field("bankId") bankId: Long,
        @Field("clientId") clientId: Long,
        @Field("documentId") documentId: Long,
        @Field("reqId") reqId: String
    ): FreeDocInfo

    /**
     * The answer is read as FreeDocDetailsViewModel.FileInfo, a type nested in the view model
     * rather than one from the model package.
     */
    @FormUrlEncoded
    @POST("json/freedocuments/getAttachmentUrl")
    suspend fun getAttachmentUrl(
        @Field("fileId") fileId: Long,
        @Field("documentId") documentId: Long,
        @Field("fileName") fileName: String,
        @Field("reqId") reqId: String
    ): FreeDocDetailsViewModel.FileInfo

    companion object {
        /**
         * The getter is renamed for the JVM because its default name, getApi(), would clash with
         * the getApi() function below. Java sees it as currentApi().
         */
        @get:JvmName("currentApi")
        lateinit var api: ApiService

        lateinit var baseUrl: String

        lateinit var okHttpClient: OkHttpClient

        /** This installation's id, sent as the UUID header. */
        val uid: String = UUID.randomUUID().toString()

        /**
         * Returns the current instance, and throws if api has not been assigned yet.
         */
        fun getApi(): ApiService = api

        /**
         * Gives "ru" only when CoreApp.isRu is true, and "en" in every other case.
         */
        fun locale(): String = if (CoreApp.isRu) "ru" else "en"

        /** Id of one call, as the older requests make theirs (0..99998). */
        fun randomReqId(): String = Request.RANDOM.nextInt(99999).toString()
    }
}
