/*
 * Declares an empty LocalSource class beside the Room data-access interface.
 */
package iq.alkafeel.alkafelpay.source

class LocalSource
