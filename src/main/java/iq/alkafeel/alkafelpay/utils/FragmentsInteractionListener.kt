/*
 * Callbacks that fragments use to report back navigation and clicks on sub-accounts, transactions
 * and card categories, each by id.
 */
package iq.alkafeel.alkafelpay.utils

interface FragmentsInteractionListener{
    fun onBack(id : Int)
    fun onSubAccountClicked(id: Long)
    fun onTransactionClicked(id: Long)
    fun onCardCategoryClicked(id: Long)
}
