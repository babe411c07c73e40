// Stand-in for the glasses SDK's link state (the radio link is not available here).
package link.state

import link.Priority
import link.StatusInfo

data class LinkState(val status: Priority, val info: StatusInfo)
