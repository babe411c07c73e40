/*
 * Each instance shares one ReentrantLock with every other instance for the same lock file in this
 * process. lock takes it first and may also lock the file, and unlock releases them in reverse
 * order.
 */
package io.filelock

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * A lock shared by all instances in this process that use the same lock file, optionally combined with an exclusive
 * lock on the file itself.
 */
class FileLock(
    name: String,
    lockDir: File,
    private val useThreadLock: Boolean,
) {
    private val lockFile: File = File(lockDir, "$name.lck")
    private val threadLock: Lock
    private var channel: FileChannel? = null

    init {
        // Keyed by absolute path, so paths spelled differently may get separate locks.
        val path = lockFile.absolutePath
        threadLock = synchronized(lockRegistry) {
            val lock = lockRegistry[path]
            if (lock == null) {
                val created = ReentrantLock()
                lockRegistry[path] = created
                created
            } else {
                lock
            }
        }
    }

    fun lock(processLock: Boolean) {
        threadLock.lock()
        if (processLock) {
            try {
                lockFile.parentFile?.mkdirs()
                // Opening the stream creates or truncates the file, and channel.lock blocks until
                // it holds an exclusive lock on the whole file.
                val channel = FileOutputStream(lockFile).channel
                try {
                    channel.lock()
                } catch (e: IOException) {
                    // A channel that holds no lock is closed, so its file is not left open.
                    channel.close()
                    throw e
                }
                this.channel = channel
            } catch (e: IOException) {
                // Without a file lock only the in-process lock is held.
                channel = null
            }
        }
    }

    fun unlock() {
        try {
            channel?.close()
        } catch (e: IOException) {
            // Ignore.
        }
        // Must run on the thread that called lock, once per lock call, because the ReentrantLock
        // counts holds.
        threadLock.unlock()
    }

    companion object {
        // Locks keyed by lock file path, shared by all instances in this process.
        private val lockRegistry = HashMap<String, Lock>()
    }
}
