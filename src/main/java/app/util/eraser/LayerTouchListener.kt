package app.util.eraser

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import app.analytics.EDITOR_TRASH
import app.analytics.logEvent
import app.eraser.EraserImageView
import app.eraser.TouchGestureDetector
import kotlin.math.abs

/**
 * Moves the layer it is set on with one finger and, when isPinchScalable, scales and rotates it
 * with two (the transform maths of EraserImageView). A layer released over the trash bin is removed
 * from the container; a tap that moved nothing is a click on the layer, so a text layer opens
 * again. onLayerTouched runs when a finger goes down on a layer, onLayerReleased when the last one
 * lifts.
 */
class LayerTouchListener(
    private val trashBin: View?,
    private val container: ViewGroup?,
    private val isPinchScalable: Boolean,
    private val onLayerReleased: () -> Unit = {},
    private val onLayerTouched: () -> Unit = {}
) : View.OnTouchListener {

    private val scaleDetector = TouchGestureDetector(EraserImageView.EraserScaleListener())
    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    // The finger's point in the layer's own coordinates: the layer follows the finger, so the
    // finger stays on that point and each move is measured from it.
    private var lastX = 0f
    private var lastY = 0f
    private var downRawX = 0f
    private var downRawY = 0f
    private var isTap = false

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (isPinchScalable) {
            scaleDetector.onTouchEvent(view, event)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = event.getPointerId(0)
                lastX = event.x
                lastY = event.y
                downRawX = event.rawX
                downRawY = event.rawY
                isTap = true
                onLayerTouched()
            }
            MotionEvent.ACTION_POINTER_DOWN -> isTap = false
            MotionEvent.ACTION_MOVE -> {
                val index = event.findPointerIndex(activePointerId)
                if (index >= 0 && !scaleDetector.isInProgress) {
                    val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                    if (abs(event.rawX - downRawX) > slop || abs(event.rawY - downRawY) > slop) {
                        isTap = false
                    }
                    if (!isTap) {
                        move(view, event.getX(index) - lastX, event.getY(index) - lastY)
                    }
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The finger that stays down carries the move on from its own point.
                if (event.getPointerId(event.actionIndex) == activePointerId) {
                    val other = if (event.actionIndex == 0) 1 else 0
                    activePointerId = event.getPointerId(other)
                    lastX = event.getX(other)
                    lastY = event.getY(other)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (isOverTrashBin(event)) {
                    container?.removeView(view)
                    view.context.logEvent(EDITOR_TRASH)
                } else if (isTap) {
                    view.performClick()
                }
                activePointerId = MotionEvent.INVALID_POINTER_ID
                onLayerReleased()
            }
            MotionEvent.ACTION_CANCEL -> {
                activePointerId = MotionEvent.INVALID_POINTER_ID
                onLayerReleased()
            }
        }
        return true
    }

    private fun move(view: View, deltaX: Float, deltaY: Float) {
        val info = EraserImageView.TransformInfo().apply {
            this.deltaX = deltaX
            this.deltaY = deltaY
            // The pivot stays where it is, and scale and angle do not change.
            pivotX = view.pivotX
            pivotY = view.pivotY
            deltaScale = 1f
            deltaAngle = 0f
            minimumScale = EraserImageView.minimumScale
            maximumScale = EraserImageView.maximumScale
        }
        EraserImageView.Companion.move(view, info)
    }

    private fun isOverTrashBin(event: MotionEvent): Boolean {
        val bin = trashBin ?: return false
        if (bin.visibility != View.VISIBLE) {
            return false
        }
        val location = IntArray(2)
        bin.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + bin.width, location[1] + bin.height)
            .contains(event.rawX.toInt(), event.rawY.toInt())
    }
}
