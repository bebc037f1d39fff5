/*
 * Single-method callback interface; each implementer decides what dismiss does.
 */
package app.callbacks

interface Dismissable {
    fun dismiss()
}
