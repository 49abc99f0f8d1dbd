/*
 * Response body wrapping one nullable item of any type.
 */
package iq.alkafeel.alkafelpay.response

class SingleResponse<T>(var item: T? = null) : APIResponse()
