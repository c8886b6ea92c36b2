/*
 * Implements an image view where the user erases or restores parts of a bitmap by dragging a
 * finger, and pinches to zoom, pan and rotate the view itself. Each finished stroke, or a mask
 * bitmap passed in from outside, is pushed onto a cut stack. onDraw rebuilds the result from the
 * original bitmap and that stack on every frame, so undo and redo only move entries between two
 * stacks and invalidate. Touches feed a TouchGestureDetector first. Drawing is skipped while it
 * reports zooming or rotating, and for 100 ms after lastScaledEvent. Undo and redo buttons
 * supplied by setButtons are enabled, disabled and dimmed to match the stack state.
 */
package app.eraser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.dravevex.sticky.R;

import app.analytics.AnalyticsEvents;
import app.analytics.LogParam;
import kotlin.math.MathKt;

import java.util.Objects;
import java.util.Stack;

/**
 * ImageView with feature to cut certain parts of the image with precise control over the path using the finger. Includes undo/redo and zooming functionality
 */

public final class EraserImageView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Minimum finger travel, in view pixels on either axis, before touchMove extends the live
     * path.
     */
    public static final float TOUCH_TOLERANCE = 4;
    /**
     * Base image that onDraw copies and masks; it starts as the 1x1 emptyBitmap until
     * setImageBitmap is called.
     */
    public Bitmap mOriginalBitmap;
    /**
     * Event time of the last scale gesture, set from outside; onTouchEvent ignores drawing for 100
     * ms after it.
     */
    public long lastScaledEvent;
    /**
     * Set by the caller before a mask is expected; addAIEraserMask does nothing unless it is true
     * and clears it when done.
     */
    public boolean isWaiting = false;
    /**
     * Shared marker bitmap, compared by identity: a cut whose bitmap is this one is a finger
     * stroke, not a mask.
     */
    public final Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    /**
     * Path of the stroke in progress; touchUp hands it to the cut stack and starts a fresh one.
     */
    public Path mPathLive = new Path();
    public Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean mIsEraserMode;
    public float mStrokeWidthEraser = 150f;
    public EraserAction mCurrentAction = EraserAction.NONE;
    public float mPathX;
    public float mPathY;
    public AppCompatImageView mUndoButton;
    public AppCompatImageView mRedoButton;
    /**
     * Applied cuts, oldest first. Each is either ((path, paint), emptyBitmap) for a stroke or
     * (emptyPair, mask) for a mask bitmap.
     */
    public final Stack<Pair<Pair<Path, Paint>, Bitmap>> mCuts = new Stack<>();
    /**
     * Cuts removed by undo and available to redo; any new stroke or mask empties it.
     */
    public final Stack<Pair<Pair<Path, Paint>, Bitmap>> mUndoneCuts = new Stack<>();
    /**
     * Marker pair, compared by identity, that tells onDraw a cut carries a mask bitmap instead of
     * a path.
     */
    public final Pair<Path, Paint> emptyPair = new Pair<>( new Path(), new Paint(Paint.ANTI_ALIAS_FLAG));
    public Canvas bitmapCanvas = new Canvas();
    /**
     * Paint for the brush preview circle; it is made transparent between strokes and recoloured
     * with brushColor on touch down.
     */
    public Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path circlePath = new Path();
    /**
     * Scale limits handed to TransformHelper.move through TransformInfo on every pinch step.
     */
    public static final float minimumScale = 0.5f;
    public static final  float maximumScale = 10f;
    @NonNull
    public final TouchGestureDetector mScaleGestureDetector;
    /**
     * Cut entry that reset unwinds the stack back to; save sets it to the current top.
     */
    public Pair<Pair<Path, Paint>, Bitmap> savedState = new Pair<>(emptyPair, emptyBitmap);
    public String type = "";
    public String from = "";
    /**
     * DST_IN paint: drawing the mask bitmap with it keeps the already drawn original only where
     * the mask has alpha.
     */
    public Paint maskPaint;
    public int brushColor;
    /**
     * Current tool. Only MANUAL_CLEAR and RESTORE react to touches; NONE and AI_CLEAR leave
     * strokes undrawn.
     */
    public enum EraserAction {
        AI_CLEAR,
        MANUAL_CLEAR,
        RESTORE,
        NONE
    }

    /**
     * Starts in manual clear mode with the empty placeholder image; callers are expected to supply
     * the real image through setImageBitmap.
     */
    public EraserImageView(Context context) {
        super(context);
        mOriginalBitmap = emptyBitmap;
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mScaleGestureDetector = new TouchGestureDetector(new EraserScaleListener());
        setEraserManualMode();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setAntiAlias(true);
        paint.setDither(true);
        maskPaint = paint;
        // Alpha 175 of 255 makes the brush preview partly see-through over the image.
        brushColor = ColorUtils.setAlphaComponent(
                ContextCompat.getColor(context, R.color.colorPrimary),
                175
        );
        circlePaint.setDither(true);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(brushColor);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(mStrokeWidthEraser);
        bitmapCanvas.drawColor(Color.TRANSPARENT);
        bitmapCanvas.drawBitmap(mOriginalBitmap, getMatrix(), mPathPaint);
    }


    /**
     * Hides the preview circle by emptying its path and making its paint transparent, then
     * redraws.
     */
    private void clearCirclePath() {
        circlePath.reset();
        circlePaint.setColor(Color.TRANSPARENT);
        invalidate();
    }

    /**
     * Moves the preview circle to the touch point, using half the stroke width as its radius so it
     * matches the brush footprint.
     */
    private void drawEraser(float x, float y) {
        if (mCurrentAction == EraserAction.MANUAL_CLEAR || mCurrentAction == EraserAction.RESTORE) {
            bitmapCanvas.drawCircle(x, y, mStrokeWidthEraser / 2, mPathPaint);
            circlePath.reset();
            circlePath.addCircle(x, y, mStrokeWidthEraser / 2, Path.Direction.CW);
        }
    }


    /**
     * Builds a fresh CLEAR stroke paint instead of changing the old one, because the old paint
     * object may already sit inside a stored cut.
     */
    private void setEraserManualMode() {
        mCurrentAction = EraserAction.MANUAL_CLEAR;
        this.setOnTouchListener(this);
        mPathLive = new Path();
        mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paintLive = mPathPaint;
        paintLive.setAntiAlias(true);
        paintLive.setDither(true);
        paintLive.setColor(Color.TRANSPARENT);
        // CLEAR wipes the mask copy's pixels under the stroke, so the DST_IN pass in onDraw hides
        // the original there.
        paintLive.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paintLive.setStyle(Paint.Style.STROKE);
        paintLive.setStrokeJoin(Paint.Join.ROUND);
        paintLive.setStrokeCap(Paint.Cap.ROUND);
        paintLive.setStrokeWidth(mStrokeWidthEraser);
        mIsEraserMode = true;
    }


    /**
     * Restore paint keeps the default opaque colour with no xfermode, so strokes paint opaque
     * pixels back into the mask and bring the original back there.
     */
    private void setRestoreMode() {
        mCurrentAction = EraserAction.RESTORE;
        this.setOnTouchListener(this);
        mPathLive = new Path();
        mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paintLive = mPathPaint;
        paintLive.setAntiAlias(true);
        paintLive.setDither(true);
        paintLive.setFilterBitmap(true);
        paintLive.setStyle(Paint.Style.STROKE);
        paintLive.setStrokeJoin(Paint.Join.ROUND);
        paintLive.setStrokeCap(Paint.Cap.ROUND);
        paintLive.setStrokeWidth(mStrokeWidthEraser);
        mIsEraserMode = false;
    }

    /**
     * Smooths the stroke with a quadratic curve to the midpoint of the previous and new points.
     * From (10,10) to (20,14): dx is 10, so quadTo uses control (10,10) and ends at (15,12). A
     * move to (12,13) would be dropped, since both deltas are under 4.
     */
    private void touchMove(float x, float y) {
        if (mCurrentAction == EraserAction.MANUAL_CLEAR || mCurrentAction == EraserAction.RESTORE) {
            float dx = Math.abs(x - mPathX);
            float dy = Math.abs(y - mPathY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPathLive.quadTo(mPathX, mPathY, (x + mPathX) / 2, (y + mPathY) / 2);
                mPathX = x;
                mPathY = y;
            }
        }
    }

    /**
     * Starting a stroke discards the redo history. It rebuilds the paint for the current mode, so
     * width changes and later edits cannot alter strokes already stored.
     */
    private void touchStart(float x, float y) {
        if (mCurrentAction == EraserAction.MANUAL_CLEAR || mCurrentAction == EraserAction.RESTORE) {
            circlePaint.setColor(brushColor);
            mPathX = x;
            mPathY = y;
            mUndoneCuts.clear();
            if (mRedoButton != null) {
                mRedoButton.setEnabled(false);
            }
            if (mRedoButton != null) {
                mRedoButton.setAlpha(0.4f);
            }
            if(mCurrentAction == EraserAction.MANUAL_CLEAR) {
                setEraserManualMode();
            } else {
                setRestoreMode();
            }
            mPathLive.moveTo(x, y);
            invalidate();
        }
    }

    /**
     * Closes the live path at the last accepted point and stores it with its own paint and the
     * emptyBitmap marker. It then logs the tool, the context string and the stroke width.
     */
    private void touchUp() {
        if (mCurrentAction == EraserAction.MANUAL_CLEAR || mCurrentAction == EraserAction.RESTORE) {
            mPathLive.lineTo(mPathX, mPathY);
            mCuts.push(new Pair<>(new Pair<>(mPathLive, mPathPaint), emptyBitmap));
            // A new Path is needed because the old object is now owned by the stored cut and must
            // not be extended.
            mPathLive = new Path();
            if (mUndoButton != null) {
                mUndoButton.setEnabled(true);
            }
            if (mUndoButton != null) {
                mUndoButton.setAlpha(1f);
            }

            circlePath.reset();
            circlePaint.setColor(Color.TRANSPARENT);
            if(mCurrentAction == EraserAction.MANUAL_CLEAR) {
                AnalyticsEvents.logEvent(getContext(),
                        "editor_cl_edit_tool_use",
                        new LogParam("tool", "eraser"),
                        new LogParam("context", from),
                        new LogParam("size", String.valueOf(mStrokeWidthEraser)));
            } else {
                AnalyticsEvents.logEvent(getContext(),
                        "editor_cl_edit_tool_use",
                        new LogParam("tool", "restore"),
                        new LogParam("context", from),
                        new LogParam("size", String.valueOf(mStrokeWidthEraser)));
            }
        }
    }

    /**
     * Rebuilds the result on every frame. It copies the original, replays every cut onto the copy
     * in stack order, then adds the live stroke. It draws the original and lays the copy over it
     * with DST_IN, so only pixels where the copy kept alpha stay visible. The copy is allocated on
     * each draw.
     */
    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        Bitmap maskBitmap = mOriginalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Bitmap.copy can return null, for example when memory runs out; in that case nothing
        // beyond super.onDraw is painted.
        if(maskBitmap != null) {
            Canvas maskCanvas = new Canvas(maskBitmap);
            maskCanvas.drawBitmap(maskBitmap, 0, 0, emptyPaint);
            for (Pair<Pair<Path, Paint>, Bitmap> cut : mCuts) {
                // Stroke cuts replay their own paint, so CLEAR and restore strokes interleave in
                // the order they were made.
                if (cut.first != emptyPair) {
                    maskCanvas.drawPath(cut.first.first, cut.first.second);
                } else if (cut.second != emptyBitmap && cut.second != mOriginalBitmap) {
                    emptyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    maskCanvas.drawBitmap(cut.second, 0, 0, emptyPaint);
                    emptyPaint.setXfermode(null);
                }
            }
            maskCanvas.drawPath(mPathLive, mPathPaint);
            canvas.drawBitmap(mOriginalBitmap, 0, 0, emptyPaint);
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
            canvas.drawPath(circlePath, circlePaint);
        }
    }

    /**
     * Feeds each touch to the gesture detector before the drawing logic and always reports it as
     * consumed.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, @NonNull MotionEvent event) {
        this.mScaleGestureDetector.onTouchEvent(view, event);
        this.onTouchEvent(event);
        return true;
    }

    /**
     * Drawing runs only while no zoom or rotation is active and more than 100 ms have passed since
     * lastScaledEvent. With an event time of 1000 and a lastScaledEvent of 950, the gap is 50, so
     * the circle is cleared and false is returned.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (!mScaleGestureDetector.isZooming() && !this.mScaleGestureDetector.isRotating() && (event.getEventTime() - this.lastScaledEvent) > 100) {
            this.drawEraser(event.getX(), event.getY());
            switch (event.getActionMasked()) {
                // Other actions fall through and return false.
                case MotionEvent.ACTION_DOWN:
                    if (!this.mScaleGestureDetector.isInProgress()) {
                        this.touchStart(event.getX(), event.getY());
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!this.mScaleGestureDetector.isInProgress()) {
                        this.touchUp();
                        this.invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!this.mScaleGestureDetector.isInProgress()) {
                        this.touchMove(event.getX(), event.getY());
                        this.invalidate();
                    }
                    return true;
            }
        } else {
            clearCirclePath();
        }
        return false;
    }

    /**
     * The bitmap is marked as having alpha so the DST_IN pass can leave cut areas transparent. It
     * then becomes the base that every redraw masks.
     */
    @Override
    public void setImageBitmap(@NonNull Bitmap bm) {
        bm.setHasAlpha(true);
        super.setImageBitmap(bm);
        this.invalidate();
        this.mOriginalBitmap = bm;
    }

    /**
     * Rebuilds the live paint with the new width. Any mode other than RESTORE, including NONE and
     * AI_CLEAR, switches to manual clear.
     */
    public final void setStrokeWidth(int strokeWidth) {
        mStrokeWidthEraser = strokeWidth;
        if(mCurrentAction != EraserAction.RESTORE) {
            setEraserManualMode();
        } else {
            setRestoreMode();
        }
    }

    /**
     * Either button may be null; every update below checks for that separately.
     */
    public final void setButtons(AppCompatImageView undoButton, AppCompatImageView redoButton) {
        mUndoButton = undoButton;
        mRedoButton = redoButton;
    }

    /**
     * Marks the current top cut as the state to return to. It then calls reset, which clears redo
     * history and disables both buttons while keeping all cuts.
     */
    public final void save() {
        if (!mCuts.isEmpty()) {
            savedState = mCuts.peek();
        }
        reset();
    }

    /**
     * Pops cuts until the top equals savedState by Objects.equals. If no entry matches, the whole
     * stack is emptied. Nothing changes when the stack is already empty, apart from hiding the
     * preview circle.
     */
    public final void reset() {
        if (!mCuts.isEmpty()) {
            while (mCuts.size() > 0 && !Objects.equals(mCuts.peek(), savedState)) {
                mCuts.pop();
            }
            mUndoneCuts.clear();
            if (mUndoButton != null) {
                mUndoButton.setEnabled(false);
            }
            if (mUndoButton != null) {
                mUndoButton.setAlpha(0.4f);
            }
            if (mRedoButton != null) {
                mRedoButton.setEnabled(false);
            }
            if (mRedoButton != null) {
                mRedoButton.setAlpha(0.4f);
            }
        }
        clearCirclePath();
    }

    /**
     * Moves the newest cut to the redo stack. An entry with a mask bitmap is rewrapped with
     * emptyPair, so onDraw keeps treating it as a mask when redo brings it back.
     */
    public final void undo() {
        if (mCuts.size() > 0) {
            Pair<Pair<Path, Paint>, Bitmap> cut = mCuts.pop();
            if (cut.second != emptyBitmap) {
                mUndoneCuts.push(new Pair<>(emptyPair, cut.second));
            } else {
                mUndoneCuts.push(cut);
            }
            // The undo button is greyed only when no cuts remain. Redo becomes available after any
            // undo.
            if (mCuts.isEmpty()) {
                if (mUndoButton != null) {
                    mUndoButton.setEnabled(false);
                }
                if (mUndoButton != null) {
                    mUndoButton.setAlpha(0.4f);
                }
            }
            if (mRedoButton != null) {
                mRedoButton.setEnabled(true);
            }
            if (mRedoButton != null) {
                mRedoButton.setAlpha(1f);
            }
            this.invalidate();
        }
    }

    /**
     * Mirrors undo: it moves the newest undone cut back onto the cut stack with the same mask
     * rewrapping and updates both buttons.
     */
    public final void redo() {
        if (mUndoneCuts.size() > 0) {
            Pair<Pair<Path, Paint>, Bitmap> cut = mUndoneCuts.pop();
            if (cut.second != emptyBitmap) {
                mCuts.push(new Pair<>(emptyPair, cut.second));
            } else {
                mCuts.push(cut);
            }
            if (mUndoneCuts.isEmpty()) {
                if (mRedoButton != null) {
                    mRedoButton.setEnabled(false);
                }
                if (mRedoButton != null) {
                    mRedoButton.setAlpha(0.4f);
                }
            }
            if (mUndoButton != null) {
                mUndoButton.setEnabled(true);
            }
            if (mUndoButton != null) {
                mUndoButton.setAlpha(1f);
            }
            this.invalidate();
        }

    }

    /**
     * Crops the centred region of the result that matches the original's aspect ratio and scales
     * it to the original's size. It pushes that as a mask cut. For a 400x200 original and a
     * 512x512 result, the ratio is 0.5, the crop is 512x256 starting at y = 128, and the crop is
     * then scaled to 400x200.
     */
    public final void addAIEraserMask(@NonNull Bitmap result) {
        if (isWaiting) {
            int final_height;
            int final_width;
            int x_index = 0;
            int y_index = 0;
            if (mOriginalBitmap.getWidth() > mOriginalBitmap.getHeight()) {
                float ratio = (float) mOriginalBitmap.getHeight() / mOriginalBitmap.getWidth();
                final_width = result.getWidth();
                final_height = MathKt.roundToInt(final_width * ratio);
                y_index = MathKt.roundToInt((result.getHeight() - final_height) / 2f);
            } else if (mOriginalBitmap.getWidth() < mOriginalBitmap.getHeight()) {
                float ratio = (float) mOriginalBitmap.getWidth() / mOriginalBitmap.getHeight();
                final_height = result.getHeight();
                final_width = MathKt.roundToInt(final_height * ratio);
                x_index = MathKt.roundToInt((result.getWidth() - final_width) / 2f);
            } else {
                final_width = result.getWidth();
                final_height = result.getHeight();
            }
            Bitmap sub = Bitmap.createBitmap(result, x_index, y_index, final_width, final_height);
            Bitmap outputBitmap = Bitmap.createScaledBitmap(sub, mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), true);
            mCuts.push(new Pair<>(emptyPair, outputBitmap));
            // Like a new stroke, the mask discards the redo history and can be undone.
            mUndoneCuts.clear();
            if (mRedoButton != null) {
                mRedoButton.setEnabled(false);
            }
            if (mRedoButton != null) {
                mRedoButton.setAlpha(0.4f);
            }
            if (mUndoButton != null) {
                mUndoButton.setEnabled(true);
            }
            if (mUndoButton != null) {
                mUndoButton.setAlpha(1f);
            }
            // After a mask is applied, the tool switches to manual clear so the user can keep
            // refining by hand.
            setAction(EraserAction.MANUAL_CLEAR);
            this.invalidate();
            isWaiting = false;
        }
    }

    public final boolean isWaiting() {
        return this.isWaiting;
    }

    public final void setFrom(@NonNull String from) {
        this.from = from;
    }

    public final String getFrom() {
        return from;
    }

    public final void setWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    public final void setLastScaledEvent(long lastScaledEvent) {
        this.lastScaledEvent = lastScaledEvent;
    }

    public final long getLastScaledEvent() {
        return this.lastScaledEvent;
    }

    public final void setAction(@NonNull EraserAction newAction) {
        mCurrentAction = newAction;
    }

    public final void setType(@NonNull String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }

    /**
     * Applies one pinch step to a view. It first keeps the view visually in place while the pivot
     * changes, then pans, then scales within the limits, then rotates.
     */
    public static final class TransformHelper {

        public TransformHelper() {
        }

        public void move(@NonNull View view, @NonNull TransformInfo info) {
            computeRenderOffset(view, info.getPivotX(), info.getPivotY());
            adjustTranslation(view, info.getDeltaX(), info.getDeltaY());

            // Scale multiplies onto the current scale and is clamped. At 9 with a factor of 1.2,
            // 10.8 is clamped to 10, and both axes get the same value.
            float scale = view.getScaleX() * info.getDeltaScale();
            scale = Math.max(info.getMinimumScale(), Math.min(info.getMaximumScale(), scale));
            view.setScaleX(scale);
            view.setScaleY(scale);

            float rotation = adjustAngle(view.getRotation() + info.getDeltaAngle());
            view.setRotation(rotation);
        }

        /**
         * Changing the pivot alone would shift the rendered view. The view's origin is mapped
         * through the matrix before and after the change, and the difference is subtracted from
         * the translation to cancel that shift.
         */
        private void computeRenderOffset(@NonNull View view, float pivotX, float pivotY) {
            if (view.getPivotX() != pivotX || view.getPivotY() != pivotY) {
                float[] prevPoint = new float[]{0.0f, 0.0f};
                view.getMatrix().mapPoints(prevPoint);
                view.setPivotX(pivotX);
                view.setPivotY(pivotY);

                float[] currPoint = new float[]{0.0f, 0.0f};
                view.getMatrix().mapPoints(currPoint);
                float offsetX = currPoint[0] - prevPoint[0];
                float offsetY = currPoint[1] - prevPoint[1];
                view.setTranslationX(view.getTranslationX() - offsetX);
                view.setTranslationY(view.getTranslationY() - offsetY);
            }
        }

        /**
         * The finger delta is mapped through the view's current matrix, so the scale and rotation
         * already applied also affect how far the view moves.
         */
        private void adjustTranslation(@NonNull View view, float deltaX, float deltaY) {
            float[] deltaVector = new float[]{deltaX, deltaY};
            view.getMatrix().mapVectors(deltaVector);
            view.setTranslationX(view.getTranslationX() + deltaVector[0]);
            view.setTranslationY(view.getTranslationY() + deltaVector[1]);
        }

        /**
         * Wraps the angle once into about -180 to 180 degrees; 190 becomes -170. Only one
         * correction of 360 is made.
         */
        private float adjustAngle(float degrees) {
            if (degrees > 180.0f) {
                degrees -= 360.0f;
            } else if (degrees < -180.0f) {
                degrees += 360.0f;
            }

            return degrees;
        }


    }

    public static final TransformHelper Companion = new TransformHelper();

    /**
     * Plain holder for one gesture step: finger movement since the gesture began, the pivot, the
     * scale factor, the angle change and the scale limits.
     */
    public static final class TransformInfo {
        public float deltaX;
        public float deltaY;
        public float pivotX;
        public float pivotY;
        public float minimumScale;
        public float maximumScale;
        public float deltaScale;
        public float deltaAngle;

        public final float getDeltaX() {
            return this.deltaX;
        }

        public final void setDeltaX(float deltaX) {
            this.deltaX = deltaX;
        }

        public final float getDeltaY() {
            return this.deltaY;
        }

        public final void setDeltaY(float deltaY) {
            this.deltaY = deltaY;
        }

        public final float getPivotX() {
            return this.pivotX;
        }

        public final void setPivotX(float pivotX) {
            this.pivotX = pivotX;
        }

        public final float getPivotY() {
            return this.pivotY;
        }

        public final void setPivotY(float pivotY) {
            this.pivotY = pivotY;
        }

        public final float getMinimumScale() {
            return this.minimumScale;
        }

        public final void setMinimumScale(float minimumScale) {
            this.minimumScale = minimumScale;
        }

        public final float getMaximumScale() {
            return this.maximumScale;
        }

        public final void setMaximumScale(float maximumScale) {
            this.maximumScale = maximumScale;
        }

        public final float getDeltaScale() {
            return this.deltaScale;
        }

        public final void setDeltaScale(float deltaScale) {
            this.deltaScale = deltaScale;
        }

        public final float getDeltaAngle() {
            return this.deltaAngle;
        }

        public final void setDeltaAngle(float deltaAngle) {
            this.deltaAngle = deltaAngle;
        }
    }

    /**
     * Turns detector callbacks into TransformInfo steps for TransformHelper. The focus and span
     * vector at gesture start are the reference that each step is measured against.
     */
    public static final class EraserScaleListener extends TouchGestureDetector.GestureListener {

        public final SpanVector mPrevSpanVector = new SpanVector();
        public float mPivotX;
        public float mPivotY;

        /**
         * Records the starting focus as the pivot and the current span vector as the angle
         * baseline. Without a detector or span vector, it uses 0,0 and a new SpanVector.
         */
        @Override
        public boolean onScaleBegin(@Nullable View view, @Nullable TouchGestureDetector detector) {
            this.mPivotX = detector != null ? detector.getFocusX() : 0.0F;
            this.mPivotY = detector != null ? detector.getFocusY() : 0.0F;
            SpanVector prevSpanVector = this.mPrevSpanVector;
            SpanVector currentSpanVector;
            if (detector != null) {
                currentSpanVector = detector.getCurrentSpanVector();
                if (currentSpanVector != null) {
                    prevSpanVector.set(currentSpanVector);
                    return true;
                }
            }

            currentSpanVector = new SpanVector();
            prevSpanVector.set(currentSpanVector);
            return true;
        }

        /**
         * The pan delta and the angle are both measured from the values saved in onScaleBegin, not
         * from the previous step. The scale factor comes straight from the detector, or 1 when it
         * is absent.
         */
        @Override
        public boolean onScale(@Nullable View view, @Nullable TouchGestureDetector detector) {
            final TransformInfo info = new TransformInfo();
            info.setDeltaScale(detector != null ? detector.getScaleFactor() : 1.0F);
            SpanVector prevSpanVector = this.mPrevSpanVector;
            SpanVector currentSpanVector;
            if (detector != null) {
                currentSpanVector = detector.getCurrentSpanVector();
                if (currentSpanVector != null) {
                    info.setDeltaAngle(SpanVector.Companion.getAngle(prevSpanVector, currentSpanVector));
                    info.setDeltaX((detector != null ? detector.getFocusX() : 0.0F) - this.mPivotX);
                    info.setDeltaY((detector != null ? detector.getFocusY() : 0.0F) - this.mPivotY);
                    info.setPivotX(this.mPivotX);
                    info.setPivotY(this.mPivotY);
                    info.setMinimumScale(minimumScale);
                    info.setMaximumScale(maximumScale);
                    if (view != null) {
                        Companion.move(view, info);
                    }

                    return false;
                }
            }

            // Fallback path with no span vector: the angle is measured against a new SpanVector
            // and the same pivot and limits are applied.
            currentSpanVector = new SpanVector();
            info.setDeltaAngle(SpanVector.Companion.getAngle(prevSpanVector, currentSpanVector));
            info.setDeltaX((detector != null ? detector.getFocusX() : 0.0F) - this.mPivotX);
            info.setDeltaY((detector != null ? detector.getFocusY() : 0.0F) - this.mPivotY);
            info.setPivotX(this.mPivotX);
            info.setPivotY(this.mPivotY);
            info.setMinimumScale(minimumScale);
            info.setMaximumScale(maximumScale);
            if (view != null) {
                Companion.move(view, info);
            }

            return false;
        }
    }
}
