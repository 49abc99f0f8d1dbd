/*
 * Declares the mobile API as a Retrofit service interface. Each method is a suspending POST whose
 * form-encoded body is built from its parameters. Every call except login sends a session token
 * field. The Response wrapper returns the HTTP status alongside the parsed body, so an error
 * status comes back as a response the caller must check, while network failures still throw. The
 * relative paths resolve against whatever base URL the Retrofit builder is given.
 */
package iq.alkafeel.alkafelpay.source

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
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RemoteSource {

    @FormUrlEncoded
    @POST("fcmToken")
    suspend fun fcmToken(
        @Field("token") token: String,
        @Field("fcmToken") fcmToken: String
    ): Response<APIResponse>

    @FormUrlEncoded
    @POST("login")
    suspend fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): Response<LoginResponse>


    @FormUrlEncoded
    @POST("relogin")
    suspend fun reLogin(
        @Field("token") token: String
    ): Response<LoginResponse>


    @FormUrlEncoded
    @POST("logout")
    suspend fun logout(
        @Field("token") token: String
    ): Response<APIResponse>


    /**
     * lastId defaults to 0, so passing only the token sends lastId=0 and leaves the meaning of
     * zero to the server.
     */
    @FormUrlEncoded
    @POST("notifications")
    suspend fun notifications(
        @Field("token") token: String,
        @Field("lastId") lastId: Long = 0
    ): Response<ListResponse<Notification>>


    /**
     * The Kotlin parameter is named lastId but travels as the id field, naming the single
     * notification to fetch.
     */
    @FormUrlEncoded
    @POST("notification")
    suspend fun notification(
        @Field("token") token: String,
        @Field("id") lastId: Long
    ): Response<SingleResponse<Notification>>

    /**
     * pin is nullable, and Retrofit drops a null field from the form body. Calling with pin = null
     * therefore sends only token, number, amount and walletId. amount is sent as a string, not a
     * number.
     */
    @FormUrlEncoded
    @POST("transfer1")
    suspend fun transfer1(
        @Field("token") token: String,
        @Field("number") number: String,
        @Field("amount") amount: String,
        @Field("walletId") walletId: Long,
        @Field("pin") pin: String?
    ): Response<TransferResponse>

    /**
     * Unlike transfer1, this call requires a description and a non-null pin, so both fields are
     * always present in the body.
     */
    @FormUrlEncoded
    @POST("transfer2")
    suspend fun transfer2(
        @Field("token") token: String,
        @Field("number") number: String,
        @Field("amount") amount: String,
        @Field("walletId") walletId: Long,
        @Field("description") description: String,
        @Field("pin") pin: String
    ): Response<TransferResponse>

    /**
     * As in notification, the parameter named lastId is sent as the id field of the one
     * transaction requested.
     */
    @FormUrlEncoded
    @POST("transaction")
    suspend fun transaction(
        @Field("token") token: String,
        @Field("id") lastId: Long
    ): Response<SingleResponse<Transaction>>

    /**
     * All four filters default to 0, so omitting them sends lastId=0, fromDate=0, toDate=0 and
     * type=0 rather than leaving the fields out.
     */
    @FormUrlEncoded
    @POST("customerTransactions")
    suspend fun customerTransactions(
        @Field("token") token: String,
        @Field("lastId") lastId: Long = 0,
        @Field("fromDate") fromDate: Long = 0,
        @Field("toDate") toDate: Long = 0,
        @Field("type") type: Int = 0
    ): Response<ListResponse<Transaction>>

    /**
     * These are the same filter fields and zero defaults as customerTransactions, but the reply is
     * parsed as a list of Benefit.
     */
    @FormUrlEncoded
    @POST("customerBenefits")
    suspend fun customerBenefits(
        @Field("token") token: String,
        @Field("lastId") lastId: Long = 0,
        @Field("fromDate") fromDate: Long = 0,
        @Field("toDate") toDate: Long = 0,
        @Field("type") type: Int = 0
    ): Response<ListResponse<Benefit>>

    /**
     * The old PIN is sent under the field name password and the new PIN under pin, so the Kotlin
     * names differ from the wire names.
     */
    @FormUrlEncoded
    @POST("changePIN")
    suspend fun changePin(
        @Field("token") token: String,
        @Field("password") oldPin: String,
        @Field("pin") newPin: String
    ): Response<ChangePINResponse>

    /**
     * logout is sent as a plain integer form field. For example, passing 1 puts logout=1 in the
     * body.
     */
    @FormUrlEncoded
    @POST("changePassword")
    suspend fun changePassword(
        @Field("token") token: String,
        @Field("password") oldPassword: String,
        @Field("pin") pin: String,
        @Field("logout") logout: Int
    ): Response<APIResponse>

    @FormUrlEncoded
    @POST("sellCenters")
    suspend fun sellCenters(
        @Field("token") token: String,
        @Field("lastId") lastId: Long = 0
    ): Response<ListResponse<SellCenter>>

    /**
     * Here subId is a String defaulting to "0", unlike the Long subId taken by the other
     * sub-account calls.
     */
    @FormUrlEncoded
    @POST("deactivate")
    suspend fun deactivate(
        @Field("token") token: String,
        @Field("subId") subId: String = "0"
    ): Response<APIResponse>

    @FormUrlEncoded
    @POST("subAccounts")
    suspend fun subAccounts(
        @Field("token") token: String,
        @Field("lastId") lastId: Long = 0,
    ): Response<ListResponse<SubAccount>>

    /**
     * password is nullable and left out of the body when null. exLimitType and exLimitAmount
     * default to 0, so they are sent as zeros when not given.
     */
    @FormUrlEncoded
    @POST("subAccount")
    suspend fun subAccount(
        @Field("token") token: String,
        @Field("subId") subId: Long,
        @Field("name") name: String,
        @Field("username") username: String,
        @Field("password") password: String?,
        @Field("phone") phone: String,
        @Field("notifications") notifications: Int,
        @Field("reports") reports: Int,
        @Field("exLimitType") exLimitType: Int = 0,
        @Field("exLimitAmount") exLimitAmount: Long = 0,
    ): Response<SingleResponse<SubAccount>>

    @FormUrlEncoded
    @POST("deleteSub")
    suspend fun deleteSubAccount(
        @Field("token") token: String,
        @Field("subId") subId: Long
    ): Response<APIResponse>

    @FormUrlEncoded
    @POST("suspendSub")
    suspend fun suspendSubAccount(
        @Field("token") token: String,
        @Field("subId") subId: Long,
        @Field("suspend") suspend: Int
    ): Response<APIResponse>

    @FormUrlEncoded
    @POST("directCharge")
    suspend fun directCharge(
        @Field("token") token: String,
        @Field("phone") phone: String,
        @Field("catId") catId: Long,
        @Field("amountId") amountId: Long,
    ): Response<APIResponse>

    @FormUrlEncoded
    @POST("cardCategories")
    suspend fun getCardCategories(
        @Field("token") token: String,
    ): Response<ListResponse<CardCategory>>

    @FormUrlEncoded
    @POST("cardAmounts")
    suspend fun getCardAmounts(
        @Field("token") token: String,
        @Field("catId") catId: Long
    ): Response<ListResponse<CardAmount>>

    /**
     * All three filters are nullable, so a null catId, fromDate or toDate is omitted from the form
     * instead of being sent as zero. This contrasts with the 0 defaults of customerTransactions.
     */
    @FormUrlEncoded
    @POST("cardPurchases")
    suspend fun getCardPurchases(
        @Field("token") token: String,
        @Field("catId") catId: Long?,
        @Field("fromDate") fromDate: Long?,
        @Field("toDate") toDate: Long?,
    ): Response<ListResponse<CardPurchase>>

    @FormUrlEncoded
    @POST("buyCard")
    suspend fun buyCard(
        @Field("token") token: String,
        @Field("catId") catId: Long,
        @Field("amountId") amountId: Long
    ): Response<BuyCardResponse>


}
