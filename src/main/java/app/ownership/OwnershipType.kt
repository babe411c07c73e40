package app.ownership

/** Who owns an app registered with the companion app. */
enum class OwnershipType { AppFirstParty }
