/*
 * Runs one of many unrelated callbacks picked by caseId, with first and second holding captured
 * values whose types differ per case and are cast on each call, so a wrong capture fails with
 * ClassCastException. The cases cover load-state combining, inset rulers, a Bluetooth pending
 * call, task completion, component-callback registration, text-input sessions, frame callbacks,
 * focus search, composition content, modifiers, popups and placement. Every caseId not listed,
 * including 1 and 13, falls into the final branch, which treats p1 as a MotionEvent. Most cases
 * return Unit; cases 0, 5, 6, 7, 11 and 15 return a computed value, disposer, session, Boolean or
 * popup result.
 */
package app.dispatch

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.layout.b_2
import androidx.lifecycle.Lifecycle
import async.DeferredJob
import async.FailedState
import async.IncompleteState
import async.JobStateAccess
import async.JobStates
import async.SuspendedContinuation
import bluetooth.CentralManager
import com.facebook.wearable.datax.LocalChannel
import com.google.firebase.messaging.w_2
import components.ZIndexAnimationNode
import compose.ComposableContent
import diagnostics.DebugFlags
import effects.CallbackDisposer
import errors.FirmwareError
import firmware.FirmwareClient
import firmware.FirmwareException
import firmware.FirmwareResponse
import graphics.LayerBlockNode
import graphics.SimpleLayerNode
import host.ConfigurationWatcher
import host.ContentWrapper
import host.FrameCallbackTask
import host.TextInputHost
import host.TextInputSession
import host.TrimMemoryWatcher
import host.UiDispatcher
import host.UiFrameClock
import host.ViewIdMatcher
import host.ViewSearch
import host.ViewTreeOwners
import host.WrappedCompositionHost
import input.InputConnectionFactory
import app.input.KeyRepository
import layout.InsetsProvider
import layout.InsetsRulerHolder
import layout.InsetsRulerPair
import layout.InsetsValues
import layout.MeasuredPlaceable
import layout.PlacingScope
import layout.RectRulers
import math.Rounding
import modifier.UiModifier
import modifier.ZIndexNode
import nodes.LayoutTreeNode
import nodes.RequestReference
import nodes.RulerValueScope
import paging.LoadStateTracker
import pointer.DispatchState
import pointer.TouchInteropFilter
import popup.PopupEffectResult
import popup.PopupHostView
import popup.PopupPlacement
import requests.PendingCall
import results.KeyResult
import runtime.MutableValueState
import runtime.ValueState
import tasks.TaskCompleter
import textinput.InputConnectionRequest
import transport.TransportError
import units.IntOffsets

import java.util.concurrent.CancellationException

class ActionSwitchFunction1(
    val caseId: Int,
    val first: Any?,
    val second: Any?
) : Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? {
    return when (caseId) {
      0 -> {
        // A null snapshot is allowed: the source falls back to LoadStateGroup.IDLE and the
        // mediator stays null.
        val states = p1 as CombinedStateSnapshot?
        val sourceStates = states?.source ?: LoadStateGroup.IDLE
        val mediatorStates = states?.mediator
        // The mask selects which entry of the source states is replaced.
        val updatedSource = when ((first as LoadKind).ordinal) {
          // Ordinal 0 copies with mask 6, 1 with mask 5 and 2 with mask 3; the combined result is
          // then recomputed from the original snapshot, the updated source and the unchanged
          // mediator.
          0 -> LoadStateGroup.copyMasked(sourceStates, 6)
          1 -> LoadStateGroup.copyMasked(sourceStates, 5)
          2 -> LoadStateGroup.copyMasked(sourceStates, 3)
          else -> throw NoWhenBranchMatchedException()
        }
        (second as LoadStateTracker).computeCombined(states, updatedSource, mediatorStates)
      }

      2 -> {
        val scope = p1 as RulerValueScope
        val holder = first as InsetsRulerHolder
        // While no ruler user is registered nothing is provided and hasRulers is left as it was.
        if (holder.insetsState.rulerUsers.count() > 0) {
          scope.hasRulers = true
          val coordinator = scope.coordinator
          val coordinates = coordinator.coordinates()
          // Offset still unset: take it from the root position.
          if (IntOffsets.areEqual(scope.rootOffset, 9223372034707292159L)) {
            scope.rootOffset = Rounding.roundToIntOffset(coordinates.localToRoot(0L))
            scope.rootSize = coordinates.size()
          }
          // The owning node's layout state is invalidated on every pass that has ruler users,
          // after the root position check.
          coordinator.owningNode().layoutState.invalidate()
          val size = coordinates.size()
          val provider = second as InsetsProvider
          // Width and height are packed into the high and low 32 bits.
          val width = (size shr 32).toInt()
          val height = (size and 0xffffffffL).toInt()
          for (ruler in b_2.b) {
            // The !! throws NullPointerException if the provider has no entry for a ruler; current
            // and maximum rulers are always provided, source and target only while the animating
            // state is true.
            val insets = provider.insetsByRuler.get(ruler)!! as InsetsValues
            val rulers = ruler as InsetsRulerPair
            b_2.a(scope, rulers.current, insets.currentInsets, width, height)
            if (insets.animating.value as Boolean) {
              b_2.a(scope, insets.sourceRulers, insets.sourceInsets, width, height)
              b_2.a(scope, insets.targetRulers, insets.targetInsets, width, height)
            }
            b_2.a(scope, rulers.maximum, insets.maximumInsets, width, height)
          }
          if (holder.insetsState.boundsStates.isNotEmpty()) {
            val rectangles = holder.insetsState.boundsStates
            val elements = rectangles.content
            val count = rectangles.size
            var index = 0
            // The bounds state at index i pairs with the boundsRulers entry at the same index, and
            // each rectangle edge is provided to its own ruler.
            while (index < count) {
              val boundsState: ValueState = elements[index] as MutableValueState
              val rectRulers = holder.insetsState.boundsRulers.get(index) as RectRulers
              val value = boundsState.value as Rect
              scope.provide(rectRulers.left(), value.left)
              scope.provide(rectRulers.top(), value.top)
              scope.provide(rectRulers.right(), value.right)
              scope.provide(rectRulers.bottom(), value.bottom)
              index++
            }
          }
        }
        Unit
      }

      3 -> {
        val manager = first as CentralManager
        val pending = second as PendingCall
        // handleFailure runs while holding the manager's monitor, so it is serialized with any
        // other code that synchronizes on the same manager.
        synchronized(manager) {
          pending.handleFailure()
        }
        Unit
      }

      4 -> {
        val cause = p1 as Throwable?
        val completer = first as TaskCompleter
        // A non-null cause wins: CancellationException cancels the completer, any other throwable
        // fails it, and the job is never inspected.
        if (cause != null) {
          if (cause is CancellationException) {
            completer.cancel()
          } else {
            completer.fail(cause)
          }
        } else {
          val job = second as DeferredJob
          val state = JobStateAccess.STATE.get(job)
          // With no cause the job must be finished: an incomplete state throws
          // IllegalStateException, and a failed state rethrows its stored cause out of invoke
          // instead of passing it to the completer.
          if (state is IncompleteState) {
            throw IllegalStateException("This job has not completed yet")
          }
          if (state is FailedState) {
            throw state.cause
          }
          completer.complete(JobStates.unbox(state))
        }
        Unit
      }

      5 -> {
        val context = first as Context
        val applicationContext = context.applicationContext
        val callbacks = second as ConfigurationWatcher
        // Callbacks are registered on the application context, while the returned disposer
        // captures the context that was passed in together with the callbacks.
        applicationContext.registerComponentCallbacks(callbacks)
        // Disposing unregisters the callbacks again.
        CallbackDisposer(2, context, callbacks)
      }

      6 -> {
        val context = first as Context
        val applicationContext = context.applicationContext
        val callbacks = second as TrimMemoryWatcher
        applicationContext.registerComponentCallbacks(callbacks)
        // Same steps as case 5 for the trim-memory watcher, with disposer kind 3 instead of 2.
        CallbackDisposer(3, context, callbacks)
      }

      7 -> {
        val host = second as TextInputHost
        val task = TrustTask(host, 11)
        // Builds a new session from the factory and a TrustTask tied to the host; nothing is
        // registered at this point.
        TextInputSession(first as InputConnectionFactory, task)
      }

      8 -> {
        val session = first as TextInputSession
        // Under the session lock the session is marked disposed before each live request
        // connection is closed and cleared, and the request list is emptied before the lock is
        // released.
        synchronized(session.lock) {
          session.disposed = true
          val requests = session.requests
          val content = requests.content
          val size = requests.size
          var index = 0
          while (index < size) {
            // Requests are held through references whose get() may yield null; such entries, and
            // requests with no connection, are skipped.
            val request = (content[index] as RequestReference).get() as InputConnectionRequest?
            if (request != null) {
              val connection = request.connection
              if (connection != null) {
                request.closeConnection(connection)
                request.connection = null
              }
            }
            index++
          }
          session.requests.clear()
        }
        // The host's pending session and session signal are reset only after the session lock is
        // released.
        val inputState = (second as TextInputHost).inputState
        inputState.pendingSession.set(null)
        inputState.sessionSignal.reset()
        Unit
      }

      9 -> {
        val dispatcher = first as UiDispatcher
        val callback = second as FrameCallbackTask
        synchronized(dispatcher.lock) {
          // Removes the callback from the dispatcher's pending list under its lock; case 10
          // instead removes it from the choreographer.
          dispatcher.pendingFrameCallbacks.remove(callback)
        }
        Unit
      }

      10 -> {
        (first as UiFrameClock).choreographer.removeFrameCallback(second as FrameCallbackTask)
        Unit
      }

      11 -> {
        var defaultViews = p1 as View
        val nextFocusForwardId = defaultViews.nextFocusForwardId
        // The predicate matches the id that the start view names as its next focus-forward target.
        val predicate = ViewIdMatcher(nextFocusForwardId, 1)
        var view: View? = null
        var found: View? = null
        // Search upwards through the parents until a match or the root is reached.
        while (true) {
          val lastView = ViewSearch.findNext(defaultViews, predicate, view)
          // When nothing is found and the current view is not the boundary group in first, the
          // search climbs to the parent and passes the view just left as the third argument; it
          // stops at the boundary or at a parent that is not a View.
          if (lastView == null && defaultViews !== first as ViewGroup?) {
            val parent = defaultViews.parent
            if (parent is View) {
              view = defaultViews
              defaultViews = parent
              continue
            }
          } else {
            found = lastView
          }
          break
        }
        // The result is true only when the view found is the one captured in second; when both are
        // null it is also true.
        found === second as View?
      }

      12 -> {
        val owners = p1 as ViewTreeOwners
        val composition = first as WrappedCompositionHost
        // A disposed composition ignores new owners and content.
        if (!composition.disposed) {
          val lifecycle = owners.lifecycleOwner.lifecycle
          val content = second as ComposableContent
          composition.lastContent = content
          // The first call only stores the lifecycle and registers the composition as its
          // observer, without setting content; later calls set wrapped content once the lifecycle
          // is at least CREATED, otherwise only lastContent changes.
          if (composition.observedLifecycle == null) {
            composition.observedLifecycle = lifecycle
            lifecycle.addObserver(composition)
          } else if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            val wrapper = ContentWrapper(composition, content, 1)
            val wrappedContent = ComposableContent(true, 1330788943, wrapper)
            composition.original.setContent(wrappedContent)
          }
        }
        Unit
      }

      14 -> {
        // The modifier in p1 comes first and the one in second is chained after it before the node
        // receives the result.
        val modifier = (p1 as UiModifier).then(second as UiModifier)
        (first as LayoutTreeNode).applyModifier(modifier)
        Unit
      }

      15 -> {
        val popup = first as PopupHostView
        popup.setPositionProvider(second as PopupPlacement)
        // refreshPosition runs after setPositionProvider, so it works with the provider just set.
        popup.refreshPosition()
        PopupEffectResult()
      }

      16 -> {
        with(p1 as PlacingScope) {
          val zIndex = (second as ZIndexNode).zIndex
          // Placement is at offset zero with the node's fixed z index; case 17 reads the z index
          // from the animation state instead.
          placeWithZIndex(
              first as MeasuredPlaceable,
              0,
              0,
              zIndex
          )
        }
        Unit
      }

      17 -> {
        with(p1 as PlacingScope) {
          val zIndex = (second as ZIndexAnimationNode).state.currentValue()
          placeWithZIndex(
              first as MeasuredPlaceable,
              0,
              0,
              zIndex
          )
        }
        Unit
      }

      18 -> {
        with(p1 as PlacingScope) {
          val layerBlock = (second as LayerBlockNode).layerBlock
          // Cases 18 and 19 place at offset zero using the layer block of a LayerBlockNode or of a
          // SimpleLayerNode.
          PlacingScope.placeWithLayerBlock(
              this,
              first as MeasuredPlaceable,
              layerBlock
          )
        }
        Unit
      }

      19 -> {
        with(p1 as PlacingScope) {
          val layerBlock = (second as SimpleLayerNode).layerBlock
          PlacingScope.placeWithLayerBlock(
              this,
              first as MeasuredPlaceable,
              layerBlock
          )
        }
        Unit
      }

      else -> {
        val event = p1 as MotionEvent
        val actionMasked = event.actionMasked
        val filter = second as TouchInteropFilter
        // A down event decides whether the following events go to the view.
        if (actionMasked == 0) {
          // Action 0 is MotionEvent.ACTION_DOWN; only then is the handler's Boolean result stored
          // as the dispatch state, and later events are forwarded with their result ignored.
          val state = if (filter.onTouchEvent.invoke(event) as Boolean) {
            DispatchState.Dispatching
          } else {
            DispatchState.NotDispatching
          }
          (first as w_2).i = state
        } else {
          filter.onTouchEvent.invoke(event)
        }
        Unit
      }
    }
  }
}
