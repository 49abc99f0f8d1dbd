/*
 * Sends form-encoded POST requests to the wallet's mobile endpoints and turns each JSON reply into
 * a retrofit Response for the RemoteSource interface. login and reLogin build their OkHttp request
 * inline, while subAccount fills a FormBody and hands it to the shared request helper. Each call
 * fetches OkHttpClient and Gson from Koin at the moment it runs, so both must be registered before
 * any method is called. The HTTP status is never read, so every returned Response reports success
 * and callers have to inspect the decoded body to tell an accepted call from a rejected one.
 */
package iq.alkafeel.alkafelpay.source

import android.util.Log

import iq.alkafeel.alkafelpay.model.Benefit
import iq.alkafeel.alkafelpay.model.CardAmount
import iq.alkafeel.alkafelpay.model.CardCategory
import iq.alkafeel.alkafelpay.model.CardPurchase
import iq.alkafeel.alkafelpay.model.Notification
import iq.alkafeel.alkafelpay.model.SellCenter
import iq.alkafeel.alkafelpay.model.SubAccount
import iq.alkafeel.alkafelpay.model.Transaction
import iq.alkafeel.alkafelpay.response.APIResponse
import iq.alkafeel.alkafelpay.response.BuyCardResponse
import iq.alkafeel.alkafelpay.response.ChangePINResponse
import iq.alkafeel.alkafelpay.response.ListResponse
import iq.alkafeel.alkafelpay.response.LoginResponse
import iq.alkafeel.alkafelpay.response.SingleResponse
import iq.alkafeel.alkafelpay.response.TransferResponse

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.koin.core.KoinComponent

import retrofit2.Response

/**
 * Implementing KoinComponent gives the class getKoin(), which every network method uses for
 * lookups instead of taking dependencies through the constructor.
 */
class RawRemote : RemoteSource, KoinComponent {

    override suspend fun login(
        username: String,
        password: String
    ): Response<LoginResponse> {

        // The client is resolved on each call rather than stored in a field, so whatever binding
        // Koin holds at call time is the one used.
        val okHttpClient: OkHttpClient = getKoin().get()

        // FormBody URL-encodes each pair, so credentials with spaces or symbols reach the server
        // intact.
        val formBody: FormBody = FormBody.Builder()
            .add("username", username)
            .add("password", password)
            .build();

        val request: Request = Request.Builder()
            .url("https://wallet.example/mobile/login")
            .post(formBody)
            .build();

        // The body carries the session token, so it is not written to the log
        val text = withContext(Dispatchers.IO) {
            // execute() blocks the thread, which is why it runs inside
            // withContext(Dispatchers.IO). An IOException from the network passes straight out of
            // the suspend call. A missing body becomes an empty byte array, so the string step
            // itself does not fail on null.
            String(
                okHttpClient.newCall(request).execute().body?.bytes() ?: byteArrayOf(),
                Charsets.UTF_8
            )
        }

        // The text read above is decoded into the result.
        return Response.success(getKoin().get<Gson>().fromJson(text, LoginResponse::class.java))

    }

    /**
     * Builds the same kind of request as login, but it sends only the stored token and posts to
     * the reLogin path. The result is decoded into the same LoginResponse type.
     */
    override suspend fun reLogin(
        token: String
    ): Response<LoginResponse> {

        val okHttpClient: OkHttpClient = getKoin().get()

        val formBody: FormBody = FormBody.Builder()
            .add("token", token)
            .build();

        val request: Request = Request.Builder()
            .url("https://wallet.example/mobile/reLogin")
            .post(formBody)
            .build();

        // The body carries the session token, so it is not written to the log
        val text = withContext(Dispatchers.IO) {
            // Same blocking read as in login. It is kept on the IO dispatcher so the caller's
            // coroutine context is never blocked.
            String(
                okHttpClient.newCall(request).execute().body?.bytes() ?: byteArrayOf(),
                Charsets.UTF_8
            )
        }

        // As with login, the text read above is decoded into the result.
        return Response.success(getKoin().get<Gson>().fromJson(text, LoginResponse::class.java))

    }

    override suspend fun fcmToken(
        token: String,
        fcmToken: String
    ): Response<APIResponse> {
        return Response.success(null)
    }

    override suspend fun deactivate(token: String, subId: String): Response<APIResponse> {
        return Response.success(null)
    }

    override suspend fun changePassword(
        token: String,
        password: String,
        pin: String,
        logout: Int
    ): Response<APIResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun changePin(
        token: String,
        password: String,
        pin: String
    ): Response<ChangePINResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun logout(token: String): Response<APIResponse> {
        return Response.success(null)
    }

    override suspend fun notifications(
        token: String,
        lastId: Long
    ): Response<ListResponse<Notification>> {
        return Response.success(null)
    }

    override suspend fun notification(
        token: String,
        lastId: Long
    ): Response<SingleResponse<Notification>> {
        return Response.success(null)
    }

    override suspend fun sellCenters(
        token: String,
        lastId: Long
    ): Response<ListResponse<SellCenter>> {
        return Response.success(null)
    }

    override suspend fun customerBenefits(
        token: String,
        lastId: Long,
        fromDate: Long,
        toDate: Long,
        type: Int
    ): Response<ListResponse<Benefit>> {
        return Response.success(null)
    }

    override suspend fun customerTransactions(
        token: String,
        lastId: Long,
        fromDate: Long,
        toDate: Long,
        type: Int
    ): Response<ListResponse<Transaction>> {
        return Response.success(null)
    }

    override suspend fun transaction(
        token: String,
        lastId: Long
    ): Response<SingleResponse<Transaction>> {
        return Response.success(null)
    }

    override suspend fun transfer1(
        token: String,
        number: String,
        amount: String,
        walletId: Long,
        pin: String?
    ): Response<TransferResponse> {
        return Response.success(null)
    }

    override suspend fun transfer2(
        token: String,
        number: String,
        amount: String,
        walletId: Long,
        description: String,
        pin: String
    ): Response<TransferResponse> {
        return Response.success(null)
    }

    override suspend fun subAccounts(
        token: String,
        lastId: Long
    ): Response<ListResponse<SubAccount>> {
        return Response.success(null)
    }

    /**
     * Sends every field of a sub-account as a string form value. Numbers become decimal text, so
     * exLimitAmount 5000 is sent as "5000". A null password is sent as an empty value rather than
     * being left out, so the password key is always present.
     */
    override suspend fun subAccount(
        token: String,
        subId: Long,
        name: String,
        username: String,
        password: String?,
        phone: String,
        notifications: Int,
        reports: Int,
        exLimitType: Int,
        exLimitAmount: Long
    ): Response<SingleResponse<SubAccount>> {

        val formBody: FormBody = FormBody.Builder()
            .add("token", token)
            .add("subId", subId.toString())
            .add("name", name)
            .add("username", username)
            .add("password", password ?: "")
            .add("phone", phone)
            .add("notifications", notifications.toString())
            .add("reports", reports.toString())
            .add("exLimitType", exLimitType.toString())
            .add("exLimitAmount", exLimitAmount.toString())
            .build();

        // T is inferred from the return type as SingleResponse<SubAccount>, and the helper uses it
        // to choose the Gson target type.
        return request("https://wallet.example/mobile/subAccount", formBody)

    }

    override suspend fun deleteSubAccount(token: String, subId: Long): Response<APIResponse> {
        return Response.success(null)
    }

    override suspend fun suspendSubAccount(
        token: String,
        subId: Long,
        suspend: Int
    ): Response<APIResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun getCardCategories(token: String): Response<ListResponse<CardCategory>> {
        TODO("Not yet implemented")
    }

    override suspend fun getCardAmounts(
        token: String,
        catId: Long
    ): Response<ListResponse<CardAmount>> {
        TODO("Not yet implemented")
    }

    override suspend fun getCardPurchases(
        token: String,
        catId: Long?,
        fromDate: Long?,
        toDate: Long?
    ): Response<ListResponse<CardPurchase>> {
        TODO("Not yet implemented")
    }

    override suspend fun directCharge(
        token: String,
        phone: String,
        catId: Long,
        amountId: Long
    ): Response<APIResponse> {
        TODO("Not yet implemented")
    }

    override suspend fun buyCard(
        token: String,
        catId: Long,
        amountId: Long
    ): Response<BuyCardResponse> {
        TODO("Not yet implemented")
    }

    // Posts the form, logs the raw body and decodes it into the result
    suspend inline fun <reified T> request(url: String, formBody: FormBody): Response<T> {

        // The helper resolves the client from Koin the same way login does, so it shares the same
        // client configuration.
        val okHttpClient: OkHttpClient = getKoin().get()
        val request: Request = Request.Builder()
            .url(url)
            .post(formBody)
            .build();

        // Reads the whole body into memory as UTF-8 on the IO dispatcher. A null body becomes
        // empty text, as it does in login.
        val response = withContext(Dispatchers.IO) {
            String(
                okHttpClient.newCall(request).execute().body?.bytes() ?: byteArrayOf(),
                Charsets.UTF_8
            )
        }
        Log.e("response", response)

        // The anonymous TypeToken subclass captures the reified T together with its type
        // arguments, so a generic type such as SingleResponse<SubAccount> is decoded with its
        // inner type. A plain Class object would lose those arguments. This only works because the
        // function is inline with a reified T, so each call site bakes in its own concrete type.
        return Response.success(getKoin().get<Gson>().fromJson<T>(response, object : TypeToken<T>() {}.type))

    }

}
