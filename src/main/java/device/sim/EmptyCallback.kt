package device.sim

/** No-op callback used for lease requests that were refused. */
val EmptyCallback: () -> Unit = {}
