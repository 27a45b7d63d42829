/*
 * Turns a Builder's settings into a draggable view pinned over an activity's content frame. The
 * constructor converts the position ratios to pixels once, from the display metrics of that
 * moment, reads the touch slop and installs DragListener on the view. show() attaches or
 * re-attaches the view to a given activity's frame, hide() only changes visibility, and destroy()
 * detaches the view and clears the static reference that get() returns. Dragging, clamping and the
 * snap to a side all run in DragListener against whatever parent the view currently has.
 */
package com.melvilia.gamesdk.common.view.floatwindow;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 悬浮球窗口。The ball is a view laid over the activity's content frame (android.R.id.content),
 * so it lives and dies with that activity. Only one window exists at a time: build() removes the
 * earlier one, and get() returns the current one.
 */
public final class FloatWindow {

    /** setX/setY: the ratio is taken of the screen's width or of its height. */
    public static final class Screen {
        /**
         * The Builder's xType and yType default to 0, so an axis that is never set is measured
         * against the width; any value other than 0 selects the height.
         */
        public static final int width = 0;
        public static final int height = 1;
    }

    /** setMoveType: slide follows the finger and on release slides to the nearest left/right edge; any other type stays put. */
    public static final class MoveType {
        /**
         * The Builder defaults moveType to this value, and onTouch compares against it alone, so
         * any other number turns dragging off and lets touches pass through.
         */
        public static final int slide = 3;
    }

    /**
     * Written only by build() and cleared only by destroy(); it keeps the window's view reachable
     * until then.
     */
    private static FloatWindow window;

    private final View view;
    private final int width;
    private final int height;
    private final int x;
    private final int y;
    private final int moveType;
    private final int slideLeftMargin;
    private final int slideRightMargin;
    private final long duration;
    private final TimeInterpolator interpolator;
    private final int touchSlop;

    private FloatWindow(Builder builder) {
        view = builder.view;
        width = builder.width;
        height = builder.height;
        DisplayMetrics dm = builder.context.getResources().getDisplayMetrics();
        // Example: xType Screen.width and xRatio 0.8 on a 1080-pixel-wide screen give x =
        // (int)(1080 × 0.8) = 864, and the cast truncates any fraction. A later rotation does not
        // recompute the value.
        x = (int) ((builder.xType == Screen.width ? dm.widthPixels : dm.heightPixels) * builder.xRatio);
        y = (int) ((builder.yType == Screen.width ? dm.widthPixels : dm.heightPixels) * builder.yRatio);
        moveType = builder.moveType;
        slideLeftMargin = builder.slideLeftMargin;
        slideRightMargin = builder.slideRightMargin;
        duration = builder.duration;
        interpolator = builder.interpolator;
        // A movement shorter than this distance, in pixels, counts as a tap rather than a drag.
        touchSlop = ViewConfiguration.get(builder.context).getScaledTouchSlop();
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener(new DragListener());
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static FloatWindow get() {
        return window;
    }

    /** Removes the current window's view and forgets the window. */
    public static void destroy() {
        if (window != null) {
            window.remove();
            window = null;
        }
    }

    /** Adds the view to the activity's content frame at the built position (once), and makes it visible. */
    public void show(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The view is re-added and re-positioned only when it is not already in this frame, so
        // showing it again in the same activity keeps the place the player dragged it to.
        if (view.getParent() != content) {
            // A view can have only one parent, and addView fails on a child that already has one,
            // so the view is first taken out of any other activity's frame.
            remove();
            content.addView(view, new FrameLayout.LayoutParams(width, height));
            // The view is laid out at the frame's top-left corner, so setX and setY put it at the
            // built pixel offsets.
            view.setX(x);
            view.setY(y);
        }
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    private void remove() {
        // Stops a running slide so the animation does not keep moving the view after it is
        // detached.
        view.animate().cancel();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Limits a coordinate to the range [0, max]. If the view is larger than its parent, max is
     * negative and the result is 0, so the view is pinned to the left or top edge.
     */
    private static float clamp(float value, float max) {
        return Math.max(0, Math.min(value, max));
    }

    /** Drags the ball; a touch that never moves past the touch slop is a click. */
    private class DragListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates are used so the deltas do not shift as the view itself moves
         * under the finger.
         */
        private float downX;
        private float downY;
        /**
         * The view's position at ACTION_DOWN; each move sets the position to this value plus the
         * finger's travel.
         */
        private float startX;
        private float startY;
        /**
         * Becomes true once the finger passes the slop, and on release it decides between snapping
         * to a side and clicking.
         */
        private boolean dragged;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (moveType != MoveType.slide) {
                // Returning false leaves the event to the view's own handling, such as its click
                // listener.
                return false;
            }
            View parent = (View) v.getParent();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Any slide in progress is cancelled first, so startX below is the ball's
                    // current position rather than a point partway through the animation.
                    v.animate().cancel();
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = v.getX();
                    startY = v.getY();
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // Example: with a touchSlop of 24 px, a move of dx 10 and dy 15 has a length
                    // of about 18 and is ignored. Once a move passes the slop, dragged stays true,
                    // so later small moves still follow the finger.
                    if (!dragged && Math.hypot(dx, dy) < touchSlop) {
                        break;
                    }
                    dragged = true;
                    // The upper bound is the parent's size minus the view's size, which keeps the
                    // whole ball inside the frame.
                    v.setX(clamp(startX + dx, parent.getWidth() - v.getWidth()));
                    v.setY(clamp(startY + dy, parent.getHeight() - v.getHeight()));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragged) {
                        // 贴边: the nearer side by the ball's centre
                        boolean toLeft = v.getX() + v.getWidth() / 2f < parent.getWidth() / 2f;
                        // Example: a parent 1080 wide, a view 120 wide and a right margin of 20
                        // give endX 940. Only x is animated, so the ball keeps the height where it
                        // was dropped.
                        float endX = toLeft ? slideLeftMargin : parent.getWidth() - v.getWidth() - slideRightMargin;
                        if (interpolator != null) {
                            v.animate().setInterpolator(interpolator);
                        }
                        v.animate().x(endX).setDuration(duration).start();
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // A touch that never moved counts as a click only on ACTION_UP, not on
                        // CANCEL. Because this listener consumes the events, performClick is the
                        // only way the view's click listener runs.
                        v.performClick();
                    }
                    break;
            }
            // Consuming ACTION_DOWN is what makes the view receive the rest of the gesture.
            return true;
        }
    }

    /**
     * Holds the mutable settings that the FloatWindow constructor reads. The view must be set
     * before build(), because the constructor calls setOnTouchListener on it.
     */
    public static final class Builder {
        private final Context context;
        private View view;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int xType;
        private float xRatio;
        private int yType;
        private float yRatio;
        private int moveType = MoveType.slide;
        private int slideLeftMargin;
        private int slideRightMargin;
        /**
         * The default length of the slide, in milliseconds.
         */
        private long duration = 300;
        /**
         * When this is null, the view animator's own interpolator is left in place.
         */
        private TimeInterpolator interpolator;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /** x = ratio × the screen's width (type Screen.width) or height (Screen.height). */
        public Builder setX(int type, float ratio) {
            this.xType = type;
            this.xRatio = ratio;
            return this;
        }

        public Builder setY(int type, float ratio) {
            this.yType = type;
            this.yRatio = ratio;
            return this;
        }

        /** The margins are kept from the left and right edges when the ball slides there. */
        public Builder setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        /** Duration and interpolator of the slide to the edge. */
        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        /**
         * Showing outside the app would need an overlay window and its permission; this ball lives
         * in the activity's own views, so the flag changes nothing.
         */
        public Builder setDesktopShow(boolean show) {
            return this;
        }

        /** Makes the window and replaces (removes) an earlier one. */
        public FloatWindow build() {
            // Called first, so the old view is detached and its animation stopped before the
            // static field points at the new window.
            destroy();
            window = new FloatWindow(this);
            return window;
        }
    }
}
