/*
 * Room data-access methods for the app's local cache of notifications, sub-accounts, transactions,
 * benefits and their vouchers, card categories, card amounts, card purchases and sell centers.
 * Room generates the implementation, and every method is suspend, so callers must run them from a
 * coroutine. Each delete clears a whole table, except card amounts, which are deleted and read per
 * category id.
 */
package iq.alkafeel.alkafelpay.source

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import iq.alkafeel.alkafelpay.model.Benefit
import iq.alkafeel.alkafelpay.model.BenefitVoucher
import iq.alkafeel.alkafelpay.model.CardAmount
import iq.alkafeel.alkafelpay.model.CardCategory
import iq.alkafeel.alkafelpay.model.CardPurchase
import iq.alkafeel.alkafelpay.model.Notification
import iq.alkafeel.alkafelpay.model.SellCenter
import iq.alkafeel.alkafelpay.model.SubAccount
import iq.alkafeel.alkafelpay.model.Transaction
import iq.alkafeel.alkafelpay.model.TransactionVoucher

@Dao
interface DataDao {

    /**
     * No conflict strategy is given, so Room's default ABORT applies and a notification with an
     * existing primary key makes the insert fail.
     */
    @Insert
    suspend fun insert(notification: Notification)

    @Query("DELETE FROM notification")
    suspend fun deleteNotifications()

    /**
     * Newest notifications come first, since the rows are sorted by descending time.
     */
    @Query("SELECT * FROM notification order by time desc")
    suspend fun getNotifications(): List<Notification>

    @Insert
    suspend fun insertNotifications(notifications: List<Notification>)

    @Query("DELETE FROM sub_account")
    suspend fun deleteSubAccounts()

    @Query("DELETE FROM transactions")
    suspend fun deleteTransaction()

    @Query("DELETE FROM benefit")
    suspend fun deleteBenefits()

    @Query("DELETE FROM card_category")
    suspend fun deleteCardCategories()

    @Query("DELETE FROM card_purchases")
    suspend fun deleteCardPurchases()

    @Query("DELETE FROM centers")
    suspend fun deleteSellCenters()

    /**
     * Only amounts with the given category id are removed; other categories keep their rows.
     */
    @Query("DELETE FROM card_amount where cardCateId=:catId")
    suspend fun deleteCardAmounts(catId: Long)

    /**
     * REPLACE deletes any existing row with the same key and then inserts this one, so calling it
     * again with the same account updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: SubAccount)

    @Insert
    suspend fun insert(item: Transaction)

    @Insert
    suspend fun insert(item: Benefit)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: BenefitVoucher)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: TransactionVoucher)

    /**
     * Unlike the single-voucher inserts above, these list inserts use the default ABORT, so a
     * duplicate key fails the insert.
     */
    @Insert
    suspend fun insertBenefitVouchers(items: List<BenefitVoucher>)

    @Insert
    suspend fun insertTransactionVouchers(items: List<TransactionVoucher>)

    @Insert
    suspend fun insert(item: CardAmount)

    @Insert
    suspend fun insert(item: CardPurchase)

    @Insert
    suspend fun insert(item: CardCategory)

    @Insert
    suspend fun insertSubAccounts(items: List<SubAccount>)

    @Insert
    suspend fun insertTransactions(items: List<Transaction>)

    @Insert
    suspend fun insertSellCenters(items: List<SellCenter>)

    @Insert
    suspend fun insertBenefits(items: List<Benefit>)

    @Insert
    suspend fun insertCardCategory(items: List<CardCategory>)

    @Insert
    suspend fun insertCardAmounts(items: List<CardAmount>)

    @Query("SELECT * FROM sub_account where id=:id")
    suspend fun getSubAccount(id: Long): SubAccount

    /**
     * Returns null when no row has this tid.
     */
    @Query("SELECT * FROM transactions where tid=:id")
    suspend fun getTransaction(id: Long): Transaction?

    @Query("SELECT * FROM transactions")
    suspend fun getTransactions(): List<Transaction>

    @Query("SELECT * FROM sub_account")
    suspend fun getSubAccounts(): List<SubAccount>

    @Query("SELECT * FROM centers")
    suspend fun getSellCenters(): List<SellCenter>

    @Query("SELECT * FROM benefit")
    suspend fun getBenefits(): List<Benefit>

    /**
     * Vouchers for one benefit, highest id first.
     */
    @Query("SELECT * FROM benefit_vouchers where benefitID=:boundId order by id desc")
    suspend fun getBenefitVouchers(boundId: Long): List<BenefitVoucher>

    /**
     * Without an ORDER BY, the order of the vouchers is not defined.
     */
    @Query("SELECT * FROM transactions_vouchers where transactionID=:boundId")
    suspend fun getTransactionVouchers(boundId: Long): List<TransactionVoucher>

    @Query("SELECT * FROM card_category")
    suspend fun getCardCategories(): List<CardCategory>

    @Query("SELECT * FROM card_purchases")
    suspend fun getCardPurchases(): List<CardPurchase>

    /**
     * Returns an empty list when the category has no amounts.
     */
    @Query("SELECT * FROM card_amount where cardCateId=:catId")
    suspend fun getCardAmounts(catId: Long): List<CardAmount>

}
