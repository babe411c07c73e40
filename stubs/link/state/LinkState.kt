// Stand-in for the glasses SDK's link state (the radio link is not available here).
package link.state

import link.LinkStatus
import link.StatusInfo

data class LinkState(val status: LinkStatus, val info: StatusInfo)
