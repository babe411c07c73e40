package app.priroren

// The plugin registers each event channel under the name of what it carries; these are the Java
// handlers and collectors that carry it.
typealias RegistrationStreamHandler = NotificationStreamHandler
typealias DevicesStreamHandler = RecorderStreamHandler
typealias StreamStateStreamHandler = PausedStreamHandler
typealias VideoFramesStreamHandler = RecordingStreamHandler
typealias HasActiveDeviceStreamHandler = SummaryStreamHandler
typealias CompatibilityWarningsStreamHandler = ServiceStreamHandler
typealias DeviceSessionStateStreamHandler = TranscriptStreamHandler

typealias StatusCollector = RecorderStateMapper
typealias PermissionStatusCollector = DeviceUpdateEmitter
typealias DeviceSessionStateObserver = RecorderStateEmitter
typealias CameraFrameCollector = DeviceRemovalEmitter
typealias ActivityDeviceCollector = RecordingEmitter
typealias ActiveDeviceCollector = RecordingsEmitter
typealias CompatibilityWarningCollector = RecorderStatusEmitter
