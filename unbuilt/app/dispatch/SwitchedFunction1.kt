/*
 * Runs one of several callbacks selected by caseId, casting first, second and third to the types
 * each case needs. The cases combine load states, draw an interop view, look for a drop target,
 * build a registry disposer, set layer alpha, scale and origin, and pick a transform origin for a
 * visibility phase. Any other caseId, including 1 and the 7 set by the secondary constructor, runs
 * the focus-search check.
 */
package app.dispatch

import android.graphics.Canvas

import async.SuspendedContinuation
import com.facebook.wearable.datax.LocalChannel
import com.google.android.gms.internal.measurement.H1
import com.google.android.gms.internal.measurement.M1_2
import components.EnterSpec
import components.EnterSpecImpl
import components.ExitSpec
import components.ExitSpecImpl
import components.SaveableValueHolder
import components.VisibilityPhase
import diagnostics.DebugFlags
import dragdrop.DropManager
import dragdrop.DropTargetNode
import dragevents.DragEventData
import drawing.DrawingScope
import errors.FirmwareError
import firmware.FirmwareClient
import firmware.FirmwareException
import firmware.FirmwareResponse
import focus.FocusOwnerImpl
import focus.FocusTarget
import graphics.CanvasInterop
import graphics.LayerScope
import graphics.TransformPoint
import host.ComposeHostView
import kotlin.jvm.internal.Ref
import nodes.LayoutTreeNode
import nodes.NodeOwners
import nodes.TraversalDecision
import nodes.TraversalNode
import paging.LoadStateTracker
import registry.StateRegistry
import saveable.RegistryDisposer
import state.ObservableValue
import transport.ReceivedBuffer
import app.util.AndroidUtils
import viewinterop.ViewFactoryHolder
import viewinterop.ViewHolderBase

class SwitchedFunction1(
    val caseId: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?
) : Function1<Any?, Any?> {
  /**
   * Fixes caseId at 7, which falls into the focus branch, storing target, owner and callback as
   * first, second and third.
   */
  constructor(
      target: FocusTarget,
      focusOwner: FocusOwnerImpl,
      function: Function1<FocusTarget, Boolean>
  ) : this(7, target, focusOwner, function)

  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: Any?): Any? =
      when (caseId) {
        // Recomputes the combined state from the snapshot in p1, with the groups in second and
        // third passed in that order.
        0 -> (first as LoadStateTracker).computeCombined(
            p1 as CombinedStateSnapshot?, second as LoadStateGroup, third as LoadStateGroup)

        2 -> {
          val drawCanvas = (p1 as DrawingScope).drawContext.canvas
          val android: ViewHolderBase = first as ViewFactoryHolder
          // Only visible views are drawn.
          if (android.view.visibility != 8) {
            android.isDrawing = true
            (second as LayoutTreeNode).owner?.let { ownerView ->
              val graphics: Canvas = CanvasInterop.nativeCanvas(drawCanvas)
              ownerView.androidViewsHandler
              (third as ViewFactoryHolder).draw(graphics)
            }
            android.isDrawing = false
          }
          Unit
        }

        3 -> {
          val node = p1 as TraversalNode
          val dropNode = node as DropTargetNode
          val sourceNode = second as DropTargetNode
          // A node matches only if the owner's drop manager lists it as interested and H1.g
          // accepts it for the event converted by M1_2.p.
          if (((NodeOwners.requireOwner(sourceNode) as ComposeHostView).dragAndDropManager
                  as DropManager).interestedNodes.contains(dropNode) &&
              H1.g(dropNode, M1_2.p(third as DragEventData))) {
            // Remember the match and stop the traversal.
            (first as Ref.ObjectRef<Any?>).element = node
            TraversalDecision.CancelTraversal
          } else {
            TraversalDecision.ContinueTraversal
          }
        }

        // Returns a disposer of kind 3 over the registry, the value in second and the holder;
        // nothing is registered here.
        4 -> RegistryDisposer(3, first as StateRegistry, second, third as SaveableValueHolder)

        5 -> {
          val layer = p1 as LayerScope
          val alphaState = first as ObservableValue?
          layer.setAlpha(
              if (alphaState != null) (alphaState.value as Number).toFloat() else 1.0f)
          val scaleState = second as ObservableValue?
          layer.setScaleX(
              if (scaleState != null) (scaleState.value as Number).toFloat() else 1.0f)
          layer.setScaleY(
              if (scaleState != null) (scaleState.value as Number).toFloat() else 1.0f)
          val originState = third as ObservableValue?
          layer.setTransformOrigin(
              if (originState != null) (originState.value as TransformPoint).packedValue
              else TransformPoint.DEFAULT)
          Unit
        }

        6 -> {
          // Phase 0 prefers the enter scale origin and phase 2 the exit one, while phase 1 takes
          // first as it is, which may be null.
          val ordinal = (p1 as VisibilityPhase).ordinal
          val enter = second as EnterSpec
          val exit = third as ExitSpec
          // Prefer the origin of the phase's own transition, then fall back to the other one.
          val origin: TransformPoint? = when (ordinal) {
            0 -> {
              val enterScale = (enter as EnterSpecImpl).data.scale
              if (enterScale != null) {
                TransformPoint(enterScale.origin)
              } else {
                val exitScale = (exit as ExitSpecImpl).data.scale
                if (exitScale != null) TransformPoint(exitScale.origin) else null
              }
            }

            1 -> first as TransformPoint?

            2 -> {
              val exitScale = (exit as ExitSpecImpl).data.scale
              if (exitScale != null) {
                TransformPoint(exitScale.origin)
              } else {
                val enterScale = (enter as EnterSpecImpl).data.scale
                if (enterScale != null) TransformPoint(enterScale.origin) else null
              }
            }

            else -> throw NoWhenBranchMatchedException()
          }
          // A null origin becomes TransformPoint.DEFAULT, so a point is always returned.
          TransformPoint(origin?.packedValue ?: TransformPoint.DEFAULT)
        }

        else -> {
          val target = p1 as FocusTarget
          // Reaching the start target returns false without calling the callback, reaching the
          // owner's root throws, and any other target is handed to the callback, whose result is
          // returned.
          if (target != first as FocusTarget?) {
            if (target == (second as FocusOwnerImpl).rootTarget) {
              throw IllegalStateException("Focus search landed at the root.")
            }
            (third as Function1<FocusTarget, Boolean>).invoke(target)
          } else {
            false
          }
        }
      }
}
