// Stand-in for the glasses SDK's registry of the companion app's local sessions (the SDK is not
// available here): per device-type key, the (address, port) that the companion app last announced.
package registry

import kotlinx.coroutines.flow.MutableStateFlow
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap

object SessionRegistry {
    val sessions = ConcurrentHashMap<Int, MutableStateFlow<Pair<InetAddress, Int>?>>()
}
