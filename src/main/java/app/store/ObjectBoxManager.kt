/*
 * Holds the app's BoxStore. init must run before any boxFor call, including a repository's
 * creation, or the unset store throws.
 */
package app.store

import android.content.Context
import app.objectbox.ModelBuilder
import io.objectbox.Box
import io.objectbox.BoxStore

object ObjectBoxManager {
    lateinit var boxStore: BoxStore

    fun init(context: Context) {
        boxStore = ModelBuilder.createModel().androidContext(context).build()
    }

    fun <T> boxFor(entityClass: Class<T>): Box<T> {
        return boxStore.boxFor(entityClass)
    }
}
