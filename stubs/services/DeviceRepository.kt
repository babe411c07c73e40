// Stand-in for the glasses SDK's device repository (the SDK is not available here).
package services

import app.device.session.DeviceManager

/** The devices known to this app, under the app's identifier. */
class DeviceRepository(val deviceMonitor: DeviceManager, val identifier: String?)
