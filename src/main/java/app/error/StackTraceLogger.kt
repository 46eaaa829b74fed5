/*
 * Passes each throwable received by an RxJava consumer to printStackTrace.
 */
package app.error

import io.reactivex.functions.Consumer

object StackTraceLogger : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
