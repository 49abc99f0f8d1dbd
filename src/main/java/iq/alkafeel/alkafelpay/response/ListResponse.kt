/*
 * Response wrapper whose items property reads and writes a private backing list.
 */
package iq.alkafeel.alkafelpay.response

class ListResponse<T> : APIResponse() {
    var items: List<T>?
        get() = itemsList as List<T>?
        set(items) {
            itemsList = items
        }

    private var itemsList: List<out T>? = null
}
