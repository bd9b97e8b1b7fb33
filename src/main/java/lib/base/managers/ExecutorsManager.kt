/*
 * Hands out three executors that the constructor can replace: by default, disk tasks run one at a
 * time, network tasks run on three threads and UI tasks run on the main looper.
 */
package lib.base.managers

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class ExecutorsManager(

    private val diskIO: Executor = Executors.newSingleThreadExecutor(),

    private val networkIO: Executor = Executors.newFixedThreadPool(3),

    private val mainThread: Executor = MainThreadExecutor()
) {

    fun diskIO(): Executor = diskIO

    fun networkIO(): Executor = networkIO

    fun mainThread(): Executor = mainThread

    private class MainThreadExecutor: Executor {

        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // post queues the command even when the caller is already on the main thread, so it
            // never runs inline.
            mainThreadHandler.post(command)
        }
    }
}
