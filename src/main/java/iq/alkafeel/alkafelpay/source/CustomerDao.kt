/*
 * Room access for the locally stored customer, wallet and subscribed topics. The single-object
 * queries select without a filter and return the first row, or null on an empty table. Inserts
 * replace any row with the same primary key, and each delete query empties a whole table.
 */
package iq.alkafeel.alkafelpay.source

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import iq.alkafeel.alkafelpay.model.Customer
import iq.alkafeel.alkafelpay.model.Topic
import iq.alkafeel.alkafelpay.model.Wallet

@Dao
interface CustomerDao {

    @Query("select * from Customer")
    suspend fun getCustomer(): Customer?

    @Query("select * from Wallet")
    suspend fun getWallet(): Wallet?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(customer: Customer)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(wallet: Wallet)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(topic: Topic)

    @Delete
    suspend fun delete(topic: Topic)

    @Query("select * from Topic")
    suspend fun topics(): List<Topic>

    /**
     * Updates only the row whose id matches; an unknown id changes nothing.
     */
    @Query("update Customer set pin = :pin where id = :id")
    suspend fun changePin(id: Long, pin: String?)

    @Query("delete from Customer")
    suspend fun deleteCustomers()

    @Query("delete from Wallet")
    suspend fun deleteWallets()

    @Query("delete from Topic")
    suspend fun deleteTopics()
}
