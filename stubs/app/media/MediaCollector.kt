// Stand-in for the glasses SDK's media collector (the SDK is not available here): it hands a stream
// session's frames and photos to a listener, in order, on its own coroutine scope.
package app.media

import app.listener.SessionListener
import app.provider.Provider
import com.facebook.wearable.mediastream.sessionx.session.intf.MediaListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import model.VideoFrame

class MediaCollector(private val listener: SessionListener, owner: Provider, scope: CoroutineScope) : MediaListener {
    private val media = Channel<Any>(Channel.UNLIMITED)

    init {
        scope.launch {
            for (item in media) {
                if (item is VideoFrame) listener.onFrame(item) else listener.onPhoto(item as ByteArray)
            }
        }
    }

    override fun onVideoFrame(frame: VideoFrame) {
        media.trySend(frame)
    }

    override fun onPhoto(photo: ByteArray) {
        media.trySend(photo)
    }
}
