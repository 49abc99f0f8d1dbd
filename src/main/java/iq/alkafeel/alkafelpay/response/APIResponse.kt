/*
 * Base for the replies Gson parses. A reply with no state object keeps the default code 0, which
 * does not count as success.
 */
package iq.alkafeel.alkafelpay.response

/**
 * Every server answer carries a state: code 1 is success, any other code comes with a message.
 */
open class APIResponse {
    var state: State = State()

    class State(var code: Int = 0, var message: String? = null)
}
