/*
 * The secure-registrar delegate: the type-12 role of the merged holder (its other roles stay in
 * unbuilt/app/pipeline/ConfigurableHolder.kt). The constructor stores an AcdcSecureRegistrar in
 * value; register, unregister and the state callbacks work on it.
 */
package app.pipeline

import acdc.AcdcSecureRegistrar
import acdc.registerApp
import acdc.unregisterApp
import android.content.Context
import app.input.DeferredTask
import app.input.KeyRepository
import app.input.StoreInitializer
import callbacks.DispatchingCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import link.lease.NamedLease
import logging.AppLog

public class ConfigurableHolder {
	@JvmField
	public val type: Int

	@JvmField
	public val value: Any?

	public constructor(context: Context) {
		type = 12
		// The repository is a process-wide singleton created lazily under KeyRepository.lock, so
		// concurrent constructions share one instance. The first construction blocks its thread in
		// runBlocking until StoreInitializer returns.
		val repository: KeyRepository? = synchronized(KeyRepository.lock) {
			var existing: KeyRepository? = KeyRepository.instance
			if (existing == null) {
				val created = runBlocking { StoreInitializer(context).invoke(this) }
				KeyRepository.instance = created
				existing = created
			}
			existing
		}
		// register and unregister launch their continuations in this background scope.
		val scope = CoroutineScope(Dispatchers.IO)
		value = AcdcSecureRegistrar(context, repository!!, scope)
	}

	/**
	 * Runs under the registrar's lock so the size check and add are atomic. The first callback
	 * starts the manifest monitor; each later one receives the current registration state at once,
	 * if it is non-null. The returned lease carries a DeferredTask (kind 17) for this callback.
	 */
	public fun addStateCallback(stateCallback: Function1<Any?, Unit>): NamedLease {
		val registrar = value as AcdcSecureRegistrar
		return synchronized(registrar.lock) {
			registrar.callbacks.add(stateCallback)
			if (registrar.callbacks.size == 1) {
				AppLog.logger.info("ACDCSecureRegistrarDelegate", "First state monitor created, initializing manifest monitor")
				registrar.keyListener = registrar.store.subscribeManifestChanges(DispatchingCallback(registrar, 9))
			} else {
				AppLog.logger.info(
					"ACDCSecureRegistrarDelegate",
					"State monitors already exist, so invoking callback with current registration state: " + registrar.registered
				)
				val state = registrar.registered
				if (state != null) {
					stateCallback.invoke(state)
				}
			}
			NamedLease("stateMonitors", DeferredTask(registrar, stateCallback))
		}
	}

	/**
	 * Returns as soon as registerApp is launched on the registrar's scope; the
	 * callback is handed to registerApp and not called here.
	 */
	public fun register(registrationCallback: Function1<Any?, Unit>) {
		val registrar = value as AcdcSecureRegistrar
		AppLog.logger.info("ACDCSecureRegistrarDelegate", "Registering app...")
		registrar.scope.launch { registrar.registerApp(registrationCallback) }
	}

	public fun unregister(unregistrationCallback: Function1<Any?, Unit>) {
		val registrar = value as AcdcSecureRegistrar
		AppLog.logger.info("ACDCSecureRegistrarDelegate", "Unregistering app...")
		registrar.scope.launch { registrar.unregisterApp(unregistrationCallback) }
	}

}
