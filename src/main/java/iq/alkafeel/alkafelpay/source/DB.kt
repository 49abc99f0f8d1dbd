/*
 * Defines the app's Room database at schema version 6, with two DAOs and one migration for each
 * version step from 1 to 6. getDatabase builds a single shared instance. Room runs the registered
 * migrations in order when an older file is opened, so a device on version 2 runs 2→3, 3→4, 4→5
 * and 5→6. Migration4_5 reshapes three tables by renaming them, creating the new layout and
 * copying rows over. Migration5_6 then nulls a blank parent name that the earlier step may have
 * written.
 */
package iq.alkafeel.alkafelpay.source

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import iq.alkafeel.alkafelpay.model.Benefit
import iq.alkafeel.alkafelpay.model.BenefitVoucher
import iq.alkafeel.alkafelpay.model.BroadCast
import iq.alkafeel.alkafelpay.model.CardAmount
import iq.alkafeel.alkafelpay.model.CardCategory
import iq.alkafeel.alkafelpay.model.CardPurchase
import iq.alkafeel.alkafelpay.model.ChargeInfo
import iq.alkafeel.alkafelpay.model.CurrencyStamp
import iq.alkafeel.alkafelpay.model.Customer
import iq.alkafeel.alkafelpay.model.Department
import iq.alkafeel.alkafelpay.model.Notification
import iq.alkafeel.alkafelpay.model.Owner
import iq.alkafeel.alkafelpay.model.SellCenter
import iq.alkafeel.alkafelpay.model.SubAccount
import iq.alkafeel.alkafelpay.model.Topic
import iq.alkafeel.alkafelpay.model.Transaction
import iq.alkafeel.alkafelpay.model.TransactionVoucher
import iq.alkafeel.alkafelpay.model.Wallet

/**
 * Every entity listed here becomes a table. Adding or changing one needs a higher version and a
 * matching Migration added in getDatabase, or Room rejects the upgrade. exportSchema writes the
 * schema JSON at build time so versions can be compared.
 */
@Database(
    entities = [
        Customer::class,
        Wallet::class,
        Topic::class,
        CurrencyStamp::class,
        Transaction::class,
        Owner::class,
        Department::class,
        SubAccount::class,
        BroadCast::class,
        ChargeInfo::class,
        CardCategory::class,
        CardAmount::class,
        CardPurchase::class,
        Notification::class,
        SellCenter::class,
        Benefit::class,
        BenefitVoucher::class,
        TransactionVoucher::class
    ],
    version = 6,
    exportSchema = true
)
abstract class DB : RoomDatabase() {

    /**
     * Room generates the bodies of both DAO accessors; callers get DAOs from the instance returned
     * by getDatabase.
     */
    abstract fun customerDao(): CustomerDao
    abstract fun dataDao(): DataDao

    /**
     * An empty step: no SQL runs, and Room moves from version 1 to 2 as long as the tables already
     * match what it expects.
     */
    class Migration1_2 : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {

        }
    }

    /**
     * Adds a nullable text column, so existing Transaction rows get null in it. The table name is
     * quoted because TRANSACTION is an SQL keyword.
     */
    class Migration2_3 : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("alter table `Transaction` add column `alkafelBillNumber` text")
        }
    }

    /**
     * Creates the three card tables with IF NOT EXISTS, so tables that are already present are
     * left as they are. The column lists must match what Room expects for those entities.
     * CardPurchase holds its category and amount inline as category_ and amount_ prefixed columns.
     */
    class Migration3_4 : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `CardCategory` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `image` TEXT NOT NULL, `sellerName` TEXT NOT NULL, `hasDirectCharge` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            database.execSQL("CREATE TABLE IF NOT EXISTS `CardAmount` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `image` TEXT NOT NULL, `region` TEXT NOT NULL, `hasDirectCharge` INTEGER NOT NULL, `catId` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            database.execSQL("CREATE TABLE IF NOT EXISTS `CardPurchase` (`id` INTEGER NOT NULL, `boundId` INTEGER NOT NULL, `price` INTEGER NOT NULL, `transactionDate` INTEGER NOT NULL, `method` INTEGER NOT NULL, `methodName` TEXT NOT NULL, `phoneNumber` TEXT NOT NULL, `cardNumber` TEXT NOT NULL, `customerName` TEXT NOT NULL, `entityId` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `category_title` TEXT NOT NULL, `category_image` TEXT NOT NULL, `category_sellerName` TEXT NOT NULL, `category_hasDirectCharge` INTEGER NOT NULL, `amount_id` INTEGER NOT NULL, `amount_title` TEXT NOT NULL, `amount_image` TEXT NOT NULL, `amount_region` TEXT NOT NULL, `amount_hasDirectCharge` INTEGER NOT NULL, `amount_catId` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        }
    }

    /**
     * SQLite cannot change a column's type or constraints in place. Each changed table is
     * therefore renamed aside, recreated under its old name with the new layout, then filled from
     * the renamed copy.
     */
    class Migration4_5 : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // rename old tables before creating new, so no data would be lost
            database.execSQL("alter table `Customer` rename to `Customer2`")
            database.execSQL("alter table `SubAccount` rename to `SubAccount2`")
            database.execSQL("alter table `Wallet` rename to `Wallet2`")

            // recreate tables that needs to change
            database.execSQL("CREATE TABLE IF NOT EXISTS `Customer` (`id` INTEGER NOT NULL, `id2` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `badgeNumber` TEXT, `phone` TEXT, `department` TEXT, `section` TEXT, `unit` TEXT, `token` TEXT NOT NULL, `key` TEXT NOT NULL, `pin` TEXT NOT NULL, `notifications` INTEGER NOT NULL, `reports` INTEGER NOT NULL, `parent_id` INTEGER, `parent_name` TEXT, `parent_phone` TEXT, PRIMARY KEY(`id`))")
            database.execSQL("CREATE TABLE IF NOT EXISTS `SubAccount` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `username` TEXT NOT NULL, `phone` TEXT, `active` INTEGER NOT NULL, `exChangeLimitAmount` REAL, `exChangeLimitType` INTEGER, `notifications` INTEGER NOT NULL, `reports` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            database.execSQL("CREATE TABLE IF NOT EXISTS `Wallet` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `number` TEXT NOT NULL, `exchangeLimit` INTEGER NOT NULL, `exchangeLimitType` INTEGER NOT NULL, `owner` INTEGER NOT NULL, `currency` TEXT NOT NULL, `currency2` TEXT NOT NULL, `balance` INTEGER NOT NULL, `balance2` TEXT NOT NULL, PRIMARY KEY(`id`))")

            // migrate existing/old tables to the new one
            val customerCursor = database.query("select * from `Customer2`")
            // moveToNext starts before the first row, so the loop visits every row. Column indexes
            // are looked up once, outside the loop, and are -1 for a column the old table lacks.
            if (customerCursor.count > 0) {
                val idIndex = customerCursor.getColumnIndex("id")
                val id2Index = customerCursor.getColumnIndex("id2")
                val nameIndex = customerCursor.getColumnIndex("name")
                val typeIndex = customerCursor.getColumnIndex("type")
                val badgeNumberIndex = customerCursor.getColumnIndex("badgeNumber")
                val phoneIndex = customerCursor.getColumnIndex("phone")
                val departmentIndex = customerCursor.getColumnIndex("department")
                val sectionIndex = customerCursor.getColumnIndex("section")
                val unitIndex = customerCursor.getColumnIndex("unit")
                val tokenIndex = customerCursor.getColumnIndex("token")
                val keyIndex = customerCursor.getColumnIndex("key")
                val notificationsIndex = customerCursor.getColumnIndex("notifications")
                val reportsIndex = customerCursor.getColumnIndex("reports")

                while (customerCursor.moveToNext()) {
                    // With CONFLICT_FAIL, a duplicate id or a null in a NOT NULL column makes the
                    // insert fail.
                    database.insert("Customer", SQLiteDatabase.CONFLICT_FAIL, ContentValues().apply {
                        // Each value is read as a string. SQLite's column affinity stores digits
                        // written to INTEGER columns as integers again, e.g. "42" as 42.
                        put("id", customerCursor.getString(idIndex))
                        put("id2", customerCursor.getString(id2Index))
                        put("name", customerCursor.getString(nameIndex))
                        put("type", customerCursor.getString(typeIndex))
                        put("badgeNumber", customerCursor.getString(badgeNumberIndex))
                        put("phone", customerCursor.getString(phoneIndex))
                        put("department", customerCursor.getString(departmentIndex))
                        put("section", customerCursor.getString(sectionIndex))
                        put("unit", customerCursor.getString(unitIndex))
                        put("token", customerCursor.getString(tokenIndex))
                        put("key", customerCursor.getString(keyIndex))
                        put("notifications", customerCursor.getString(notificationsIndex))
                        put("reports", customerCursor.getString(reportsIndex))
                        // The new pin column is NOT NULL and has no source in the old table, so
                        // every copied customer gets a filled pin value.
                        put("pin", "")
                        // parent_name is written only when the old parent value is not null;
                        // parent_id and parent_phone stay null. Migration5_6 later sets
                        // parent_name back to null when it is blank.
                        if (!customerCursor.isNull(customerCursor.getColumnIndex("parent"))) {
                            put("parent_name", "")
                        }
                    })
                }
            }
            customerCursor.close()

            // Unlike the customer copy, the column index for each value is looked up inside the
            // row loop.
            val walletCursor = database.query("select * from `Wallet2`")
            if (walletCursor.count > 0) {
                while (walletCursor.moveToNext()) {
                    database.insert("Wallet", SQLiteDatabase.CONFLICT_FAIL, ContentValues().apply {
                        put("id", walletCursor.getString(walletCursor.getColumnIndex("id")))
                        put("name", walletCursor.getString(walletCursor.getColumnIndex("name")))
                        put("number", walletCursor.getString(walletCursor.getColumnIndex("number")))
                        // Values are read as whole numbers for the INTEGER column, so 1500.75
                        // becomes 1500. A null limit becomes 0, since the column is NOT NULL.
                        if (!walletCursor.isNull(walletCursor.getColumnIndex("exchangeLimit"))) {
                            put("exchangeLimit", walletCursor.getLong(walletCursor.getColumnIndex("exchangeLimit")))
                        } else put("exchangeLimit", 0)
                        put("exchangeLimitType", walletCursor.getString(walletCursor.getColumnIndex("exchangeLimitType")))
                        put("owner", walletCursor.getString(walletCursor.getColumnIndex("owner")))
                        put("currency", walletCursor.getString(walletCursor.getColumnIndex("currency")))
                        put("currency2", walletCursor.getString(walletCursor.getColumnIndex("currency2")))
                        // A null balance becomes 0, like a null limit.
                        if (!walletCursor.isNull(walletCursor.getColumnIndex("balance"))) {
                            put("balance", walletCursor.getLong(walletCursor.getColumnIndex("balance")))
                        } else put("balance", 0)
                        // balance2 is TEXT NOT NULL, so the old value is copied across as a
                        // string.
                        put("balance2", walletCursor.getString(walletCursor.getColumnIndex("balance2")))
                    })
                }
            }
            walletCursor.close()

            // Sub-accounts are copied back column by column, where the old table has the column.
            val subAccountCursor = database.query("select * from `SubAccount2`")
            // No count check is needed here: on an empty cursor moveToNext returns false at once
            // and nothing is inserted.
            while (subAccountCursor.moveToNext()) {
                database.insert("SubAccount", SQLiteDatabase.CONFLICT_FAIL, ContentValues().apply {
                    for (column in arrayOf("id", "name", "username", "phone", "active", "exChangeLimitAmount", "exChangeLimitType", "notifications", "reports")) {
                        val index = subAccountCursor.getColumnIndex(column)
                        // A column missing from the old table gives index -1 and is left out of
                        // the inserted values.
                        if (index >= 0) put(column, subAccountCursor.getString(index))
                    }
                })
            }
            subAccountCursor.close()
        }
    }

    /**
     * Looks at the first Customer row only. If its parent_name is blank, e.g. "  " which trims to
     * empty, parent_name becomes null on every row. A null or non-blank name leaves the table
     * unchanged, since null?.isEmpty() == true is false.
     */
    class Migration5_6 : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            val customerCursor = database.query("select * from `Customer`")
            if (customerCursor.count > 0) {
                if (customerCursor.moveToNext()) {
                    val parentNameIndex = customerCursor.getColumnIndex("parent_name")
                    val parentName = if (customerCursor.isNull(parentNameIndex)) null else customerCursor.getString(parentNameIndex)
                    if (parentName?.trim()?.isEmpty() == true) {
                        // The null where clause applies the update to every Customer row.
                        database.update("Customer", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
                            putNull("parent_name")
                        }, null, null)
                    }
                }
            }
            customerCursor.close()
        }
    }

    companion object {
        // singleton prevents multiple instances of database opening at the
        // same time.
        @Volatile
        private var INSTANCE: DB? = null

        /**
         * Returns the shared instance. It reads the volatile field without locking when the
         * instance is already set, and takes the lock only for the first build.
         */
        fun getDatabase(context: Context): DB {
            val tempInstance = INSTANCE
            if (tempInstance != null) {
                return tempInstance
            }
            synchronized(this) {
                // Another thread may have built the instance while this one waited for the lock.
                INSTANCE?.let { return it }
                // Built from the application context, so the singleton holds no Activity. The
                // database file is named "db". Room needs an unbroken chain of migrations from the
                // installed version up to 6, or opening the database throws.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    DB::class.java,
                    "db"
                ).addMigrations(Migration1_2(), Migration2_3(), Migration3_4(), Migration4_5(), Migration5_6())
                    .build()
                // Assigned only inside the lock, so at most one instance is ever built.
                INSTANCE = instance
                return instance
            }
        }
    }

}
