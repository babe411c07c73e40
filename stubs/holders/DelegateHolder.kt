// Stand-in for the glasses SDK's holder of the connection callbacks (the SDK is not available
// here): it keeps the application context it was made for; [kind] is the holder's variant.
package holders

import android.content.Context

class DelegateHolder(val context: Context, val kind: Int)
