package app.store

import android.content.Context
import app.objectbox.MyObjectBox
import io.objectbox.Box
import io.objectbox.BoxStore

object ObjectBoxManager {
    /**
     * Must be set by init before boxFor or any repository constructor runs.
     */
    lateinit var boxStore: BoxStore

    fun init(context: Context) {
        boxStore = MyObjectBox.builder().androidContext(context).build()
    }

    fun <T> boxFor(entityClass: Class<T>): Box<T> {
        return boxStore.boxFor(entityClass)
    }
}
