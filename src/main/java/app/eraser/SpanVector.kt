package app.eraser

import android.graphics.PointF
import kotlin.math.atan2

/**
 * The vector from the first finger of a gesture to the second. Its turn between two moments is the
 * gesture's rotation.
 */
class SpanVector : PointF() {

    companion object {
        /**
         * Degrees turned from vector1 to vector2, in -180..180; positive is clockwise on screen,
         * the same sense as View.setRotation.
         */
        fun getAngle(vector1: SpanVector, vector2: SpanVector): Float {
            val cross = vector1.x * vector2.y - vector1.y * vector2.x
            val dot = vector1.x * vector2.x + vector1.y * vector2.y
            return Math.toDegrees(atan2(cross, dot).toDouble()).toFloat()
        }
    }
}
