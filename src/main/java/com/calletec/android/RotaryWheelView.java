/*
 * Draws a half-wheel menu centred on the view's left edge and lets the user turn it by dragging,
 * flinging or tapping. addMenuEntry and addMenuEntries store the entries and call determineWedges.
 * That method builds icon bounds, font sizes, drawables, wrapped label lines and ten fixed
 * 36-degree wedge shapes on a worker thread, then posts them to the main thread. A generation
 * counter drops the results of any build that a newer build has replaced. onDraw rotates the
 * canvas by mRotationAngle's remainder within one 36-degree step and draws six consecutive
 * entries; the entry at the horizontal line through the centre is highlighted and reported to the
 * listener. onTouchEvent, the gesture callbacks and FlingRunnable change mRotationAngle, and
 * modifyRotationAngle snaps it to a multiple of 36.
 */
package com.calletec.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class RotaryWheelView extends View {
    /**
     * Entries in wheel order; onDraw indexes this list modulo its size, so the wheel wraps from
     * the last entry back to the first.
     */
    private List<RotaryWheelMenuEntry> mMenuEntries = new ArrayList<>();
    /**
     * Last entry reported to the listener; onDraw compares against it so the listener fires only
     * when the centred entry changes or after a single tap.
     */
    private RotaryWheelMenuEntry mCurrentSelection = null;
    private RotaryWheelViewListener mListener = null;

    private static final String DEBUG_TAG = "Gestures";
    /**
     * Wheel rotation in degrees. Drags add start minus current touch angle, flings add velocity /
     * 75 per frame, and snapping rounds it to a multiple of 36.
     */
    private double mRotationAngle;
    private GestureDetector mDetector;
    /**
     * Indexed by getQuadrant's results 1 to 4, hence five slots; every ACTION_DOWN clears them
     * all.
     */
    private boolean[] mQuadrantTouched = {false, false, false, false, false};
    /**
     * Cleared while a finger is down and after a single tap, set again on ACTION_UP; FlingRunnable
     * does nothing while it is false, so a new touch stops a running fling.
     */
    private boolean mAllowRotating = true;
    /**
     * True while a fling is spinning; mActionUpEventRunnable skips its snap while it is set, so
     * the fling's own snap is left to finish.
     */
    private boolean mIsFlingRotating = false;
    private boolean mIsActionMoving = false;
    /**
     * Set by onSingleTapUp and cleared on the next ACTION_DOWN; while set, onDraw reports the
     * centred entry to the listener even if it did not change.
     */
    private boolean mIsSingleTapped = false;

    private RectF mWedgeRect;
    private RectF mSelectionWedgeRect;
    private Shader mShader;
    private Wedge[] mWedges;
    private double mStartAngle;

    /**
     * Both stamps are taken in onTouchEvent, on ACTION_DOWN and ACTION_UP, and their difference is
     * the time span onFling divides by.
     */
    private Long mStartTimeStamp;
    private Long mEndTimeStamp;
    /**
     * Canvas rotation for the first of the six drawn wedges, in [-108, -72) degrees.
     */
    private double mStartWedgeOffset;
    /**
     * Index of the entry drawn in the first of the six slots; the centred slot is three further
     * on.
     */
    int startWedgeIndex;
    private Drawable[] wedgeImages;
    private Drawable[] wedgeHightedImages;
    private Rect[] iconRect;
    /**
     * Font size per wedge, chosen by determineWedges from the overflow mode.
     */
    private float[] mScaledFonts;
    /**
     * Filled during a build; each call to getAdjustTextSize or getClippedAdjustText appends
     * exactly one line list, so list i belongs to wedge i only while those calls run in wedge
     * order.
     */
    ArrayList<ArrayList<String>> mTextScaleOrClipGroup;
    /**
     * The line lists that onDraw reads; set on the main thread when a build is published.
     */
    private ArrayList<ArrayList<String>> mDrawnTextGroups;
    /**
     * Held by each build worker for its whole run, so two builds never fill mTextScaleOrClipGroup
     * or mWedgeQty at the same time.
     */
    private final Object mBuildLock = new Object();
    /**
     * Incremented by every determineWedges call; a build publishes only if its number is still the
     * latest.
     */
    private int mBuildGeneration;


    /**
     * Default background, replaced in the constructor when a setting names another image.
     */
    private Bitmap mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wheel_half);
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    int mLineHeight;
    private float screen_density = getContext().getResources().getDisplayMetrics().density;
    private int screen_width = getContext().getResources().getDisplayMetrics().widthPixels;
    private int screen_height = getContext().getResources().getDisplayMetrics().heightPixels;

    private int screen_orientation = getContext().getResources().getConfiguration().orientation;

    /**
     * Inner and outer wheel radii in pixels; the constructor raises mMaxSize to at least the wheel
     * centre's y offset.
     */
    private int mMinSize = scalePX(21);
    private int mMaxSize = scalePX(160);

    private int MinIconSize = scalePX(8);
    private int MaxIconSize = scalePX(36);
    /**
     * Derived from mMinSize, so it is 7dp smaller than the inner radius.
     */
    private int cRadius = mMinSize - scalePX(7);
    private double textSize = 21;
    private double textPaddingRigth = 45;
    /**
     * mMaxSize / 270, set in the constructor; it scales label fonts, icon size, icon indent and
     * the text gap together.
     */
    private double EnlargeFactor = 1.0;

    /**
     * Set by each build to the number of entries in that build.
     */
    private int mWedgeQty = 10;

    /**
     * Both are overwritten in the constructor: x becomes 0 and y half the screen width plus 20dp.
     */
    private int xPosition = scalePX(120);
    private int yPosition = scalePX(120);
    private int outlineColor = Color.rgb(150, 150, 150);
    private int outlineAlpha = 255;


    /**
     * The wedge that spans -18 to 18 degrees with inner radius 0; the build replaces its region
     * with an inset rectangle.
     */
    private Wedge mSelectionWedge = null;

    /**
     * Union of the ten wedge bounds; onDraw stretches the background to it and onMeasure uses its
     * size when no exact size is given.
     */
    private RectF mViewRect = new RectF();
    private int textColor = Color.parseColor("#6b6b6b");
    private int focustextColor = Color.parseColor("#ffffff");
    private int textAlpha = 255;

    private boolean mIsClicked = false;
    private boolean isViewInitialized;

    /**
     * A no-argument Handler uses the Looper of the thread that creates the view; it delays the
     * snap after ACTION_UP.
     */
    private Handler mGlobalDataHandler = new Handler();
    private double mRealAngleOf;
    /**
     * Width of a sample label at the base font size; every label is wrapped or clipped to it.
     */
    int mTextMaxWidth;

    /**
     * Touch angles at the start and end of the last gesture, recorded on ACTION_DOWN and
     * ACTION_UP.
     */
    private double mStartActionDownAngle = 0d;
    private double mEndActionDownAngle = 0d;

    /**
     * Converts dp to pixels, rounding to nearest: at density 1.5, scalePX(21) = (int) (31.5 + 0.5)
     * = 32.
     */
    private int scalePX(int pixel) {
        int xdp = (int) (pixel * screen_density + 0.5f);
        return xdp;
    }

    /**
     * Straight-line distance of a point from the wheel centre; the squared sum is cast to float
     * before the square root.
     */
    private double distanceFrom(double x, double y) {
        double dx = x - xPosition;
        double dy = y - yPosition;
        return Math.sqrt((float) (dx * dx + dy * dy));
    }

    /**
     * Spins the wheel after a fling by reposting itself to the view's message queue once per run
     * until the speed falls below 150.
     */
    private class FlingRunnable implements Runnable {

        private float velocity;

        public FlingRunnable(float velocity) {
            this.velocity = velocity;
        }

        @Override
        public void run() {
            // A touch that starts after the fling clears mAllowRotating, so the next run stops
            // without snapping.
            if ((mAllowRotating)) {
                mIsActionMoving = false;
                // Speeds under 150 end the fling: the angle is snapped to the nearest 36-degree
                // step and the flag is cleared so later snaps apply.
                if (Math.abs(velocity) < 150) {
                    mRotationAngle = modifyRotationAngle(mRotationAngle);
                    velocity = 0;
                    mIsFlingRotating = false;
                    invalidate();
                } else {
                    mIsFlingRotating = true;
                    // Clamping to ±1200 caps the turn at 1200 / 75 = 16 degrees per run.
                    if (velocity > 1200f) {
                        velocity = 1200f;
                    } else if (velocity < -1200f) {
                        velocity = -1200f;
                    }
                    mRotationAngle += velocity / 75;
                    invalidate();
                    // Each run divides the speed by 1.0666; from 1200 it drops below 150 after 33
                    // runs, since 1.0666^33 is about 8.4.
                    velocity = velocity / 1.0666f;
                    // Reposts the same runnable, so the decayed velocity carries into the next
                    // run.
                    post(this);
                }

            }
        }
    }

    /**
     * Posted 50 ms after ACTION_UP to snap the wheel after a plain drag; onFling cancels it, and
     * it also skips the snap when a fling is running.
     */
    final Runnable mActionUpEventRunnable = new Runnable() {
        @Override
        public void run() {
            // A running fling snaps by itself once it slows down, so this snap applies only when
            // no fling is active.
            if (!mIsFlingRotating) {
                mRotationAngle = modifyRotationAngle(mRotationAngle);
                invalidate();
            }
        }
    };

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Set before the snap runnable is cancelled, so even if it had already run it would
            // have skipped its snap.
            mIsFlingRotating = true;
            mGlobalDataHandler.removeCallbacks(mActionUpEventRunnable);
            float angleOf1 = (float) getAngle(e1.getX(), e1.getY());
            float angleOf2 = (float) getAngle(e2.getX(), e2.getY());
            // Gesture angle change from first touch to last, divided by the gesture time in ms and
            // times 3000: a drag from 30 to -30 degrees over 200 ms gives 60 / 200 * 3000 = 900.
            // Its sign matches drags, where a falling touch angle raises mRotationAngle.
            float velocity = ((angleOf1 - angleOf2) / (mEndTimeStamp - mStartTimeStamp) * 3000);
            post(new FlingRunnable(velocity));

            return true;
        }


        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // A tap cancels the pending snap and stops any fling; a running fling is snapped first
            // so the step below starts from a whole step.
            mGlobalDataHandler.removeCallbacks(mActionUpEventRunnable);
            mAllowRotating = false;
            mIsActionMoving = false;
            mIsSingleTapped = true;
            if (mIsFlingRotating) {
                double angleTemp = mRotationAngle;
                mRotationAngle = modifyRotationAngle(angleTemp);
                mIsFlingRotating = false;
            }
            // Screen y grows downward, so it is subtracted from the centre to give angles
            // counterclockwise from the positive x axis.
            double radian = Math.atan2(yPosition - motionEvent.getY(), motionEvent.getX() - xPosition);
            double angle = (radian * 180) / Math.PI;

            // Each 36-degree sector maps to one step: a tap at 40 degrees lies in (18, 54] and
            // adds 36, a tap at -60 lies in [-90, -54) and adds -72. Taps within 18 degrees of the
            // horizontal line change nothing.
            if (!((angle >= -18) && (angle <= 18))) {
                if ((angle > 18) && (angle <= 54)) {
                    mRotationAngle += 36;
                } else if ((angle > 54) && (angle <= 90)) {
                    mRotationAngle += 36 * 2;
                } else if ((angle < -18) && (angle >= -54)) {
                    mRotationAngle += -36;
                } else if ((angle < -54) && (angle >= -90)) {
                    mRotationAngle += -36 * 2;
                }

            }
            // normalizeAngle returns its input, so only the snap to a multiple of 36 changes the
            // value here.
            mRotationAngle = normalizeAngle(mRotationAngle);
            mRotationAngle = modifyRotationAngle(mRotationAngle);
            mIsFlingRotating = false;
            // Passed to the listener on the next draw, then cleared there, so the listener can
            // tell a tap from a turn.
            mIsClicked = true;
            invalidate();
            return true;
        }
    }

    public RotaryWheelView(Context context) {
        this(context, null);
    }

    /**
     * Places the centre at x 0 and y = half the screen width plus 20dp. For a 1080px-wide screen
     * at density 3, y = 540 + 60 = 600; mMaxSize (480) rises to 600, so EnlargeFactor = 600 / 270,
     * about 2.22.
     */
    public RotaryWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new MyGestureDetector());
        int xdp = screen_width / 2 + (int) (screen_density * (20));
        if (mMaxSize < xdp) {
            mMaxSize = xdp;
        }
        xPosition = 0;
        yPosition = xdp;
        mRealAngleOf = 0d;
        mRotationAngle = 0d;
        EnlargeFactor = (double) mMaxSize / 270;
        isViewInitialized = false;
        mIsSingleTapped = false;
        // Settings colours, when present, replace the default label and highlight colours.
        if (MyGlobalApp.SETTING_WHEEL_TEXT_COLOR != null && MyGlobalApp.SETTING_WHEEL_TEXT_COLOR.length() > 0) {
            textColor = Color.parseColor(MyGlobalApp.SETTING_WHEEL_TEXT_COLOR);
        }
        if (MyGlobalApp.SETTING_WHEEL_TEXT_FOCUS_COLOR != null && MyGlobalApp.SETTING_WHEEL_TEXT_FOCUS_COLOR.length() > 0) {
            focustextColor = Color.parseColor(MyGlobalApp.SETTING_WHEEL_TEXT_FOCUS_COLOR);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize((float) (textSize * EnlargeFactor));
        // Measured at the base size before the typeface is set, so it uses the Paint's default
        // typeface.
        mTextMaxWidth = (int) (mPaint.measureText("Auto Repairs") + 0.5);
        mPaint.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        // A named background is either a built-in resource, decoded now, or a remote image loaded
        // by Glide.
        if (MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE != null && MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE.length() > 0) {
            if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE)) {
                mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE));
            } else {
                // Glide delivers the bitmap later on the main thread, so the wedges are rebuilt
                // then to pick it up.
                Glide.with(getContext()).asBitmap().load(MyGlobalApp.SETTING_WHEEL_WHOLE_BACKGROUND_IMAGE).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        mBackgroundBitmap = resource;
                        determineWedges();
                    }
                });
            }
        } else {
            mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wheel_half);
        }
        // mMenuEntries is still empty at this point, so this build only bumps the generation and
        // returns without results.
        determineWedges();
    }

    /**
     * Loads a remote icon on the calling worker thread. An icon that fails to load gives null, so
     * its wedge is drawn without one and the other wedges are still built.
     */
    private Bitmap loadIcon(String url) {
        try {
            // submit().get() blocks the calling thread until Glide delivers the bitmap or fails.
            return Glide.with(getContext()).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void determineWedges() {

        // Runs on a worker thread because the Glide submit().get() calls below block. Any other
        // exception quietly leaves the previous layout in place. The finished arrays are handed
        // to the UI thread, which reads them in onDraw.
        final List<RotaryWheelMenuEntry> entries = new ArrayList<>(mMenuEntries);
        // Reading the entry snapshot and the generation on the calling thread lets the worker run
        // while the list changes; any later call makes this build's result stale.
        final int generation = ++mBuildGeneration;
        new Thread() {
            public void run() {
                try {
                    // The whole build runs under the lock, so builds run one at a time in the
                    // order they take it.
                    synchronized (mBuildLock) {

                    int nMenueQty = entries.size();
                    // With no entries nothing is built, and onDraw then draws only the
                    // background.
                    if (nMenueQty<=0){
                        return;
                    }
                    // Arrays are sized by the entry count, but the icon and label data come from
                    // MyGlobalApp.mSettingShortcutList at the same index.
                    mWedgeQty = nMenueQty;
                    final Rect[] iconRect = new Rect[mWedgeQty];
                    final float[] mScaledFonts = new float[mWedgeQty];
                    final Drawable[] wedgeImages = new Drawable[mWedgeQty];
                    final Drawable[] wedgeHightedImages = new Drawable[mWedgeQty];
                    // A fresh list per build; the label methods below append to it in wedge order.
                    mTextScaleOrClipGroup = new ArrayList<>();
                    // The loop stops at the shorter of the array and the shortcut list; slots
                    // beyond the shortcut list keep null drawables and get no line list.
                    for (int i = 0; (i < iconRect.length) && (i<MyGlobalApp.mSettingShortcutList.size()); i++) {
                        ShortcutItem shortcutItem = MyGlobalApp.mSettingShortcutList.get(i);
                        // Icon scale is the item's scale if positive, else 1, times the global
                        // ratio if positive: 0.8 times 1.25 gives 1.0, the full MaxIconSize.
                        double nScalePercent = shortcutItem.getIconScale() > 0 ? (1 * shortcutItem.getIconScale()) : 1;
                        if (MyGlobalApp.SETTING_WHEEL_ICON_DISPLAY_RATIO > 0) {
                            nScalePercent *= MyGlobalApp.SETTING_WHEEL_ICON_DISPLAY_RATIO;
                        }
                        // Upper bound for this icon's size after scaling.
                        int _nEnlargedIconSize = (int) (((double) MaxIconSize) * nScalePercent);
                        int icon_width;
                        int icon_height;
                        if (shortcutItem.getImageUrl() != null) {
                            if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(shortcutItem.getImageUrl())) {
                                int resourceID = MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(shortcutItem.getImageUrl());
                                Drawable d = ContextCompat.getDrawable(getContext(), resourceID);
                                wedgeImages[i] = d;
                                // Intrinsic sizes are clamped into [MinIconSize, the scaled
                                // maximum].
                                icon_height = getIconSize(d.getIntrinsicHeight(), MinIconSize, _nEnlargedIconSize);
                                icon_width = getIconSize(d.getIntrinsicWidth(), MinIconSize, _nEnlargedIconSize);
                            } else {
                                Bitmap bitmap = loadIcon(shortcutItem.getImageUrl());
                                wedgeImages[i] = new BitmapDrawable(getResources(), bitmap);
                                // A failed remote load leaves a drawable wrapping null and uses
                                // the scaled maximum for both sides.
                                if (bitmap == null) {
                                    icon_height = _nEnlargedIconSize;
                                    icon_width = _nEnlargedIconSize;
                                } else {
                                    Drawable d = new BitmapDrawable(getResources(), bitmap);
                                    icon_height = getIconSize(d.getIntrinsicHeight(), MinIconSize, _nEnlargedIconSize);
                                    icon_width = getIconSize(d.getIntrinsicWidth(), MinIconSize, _nEnlargedIconSize);
                                }
                            }
                        } else {
                            // local resource
                            int resourceID = shortcutItem.getRourceID();
                            Drawable d = ContextCompat.getDrawable(getContext(), resourceID);
                            wedgeImages[i] = d;
                            // Local resource icons are clamped to MaxIconSize and ignore the item
                            // and global scale.
                            icon_height = getIconSize(d.getIntrinsicHeight(), MinIconSize, MaxIconSize);
                            icon_width = getIconSize(d.getIntrinsicWidth(), MinIconSize, MaxIconSize);
                        }

                        float sc = screen_density;
                        // On-screen icon side = clamped size * 1.5 * EnlargeFactor / density:
                        // 108px at density 3 with EnlargeFactor 2.22 gives 108 * 1.5 * 2.22 / 3,
                        // about 120.
                        int icon_width_screen = (int) (((icon_width * 1.5) * EnlargeFactor) / sc);
                        int icon_height_screen = (int) (((icon_height * 1.5) * EnlargeFactor) / sc);
                        // Every icon is centred on the horizontal line through the wheel centre,
                        // 47 * EnlargeFactor inside the outer radius: with mMaxSize 600 and factor
                        // 2.22, (int) (104.4 + 0.5) = 104, so the centre is at x 496. onDraw
                        // rotates the canvas to move it to each slot.
                        int nIndent = (int) (((94 - 47) * EnlargeFactor) + 0.5);
                        float xGapOfIcon = mMaxSize - nIndent + xPosition;
                        float yGapOfIcon = yPosition;
                        iconRect[i] = new Rect((int) (xGapOfIcon - icon_width_screen / 2), (int) (yGapOfIcon - icon_height_screen / 2), (int) (xGapOfIcon + icon_width_screen / 2), (int) (yGapOfIcon + icon_height_screen / 2));
                        // A focus image, if named, is used when the wedge is centred; otherwise a
                        // positive focus resource id is used, or null, which makes onDraw fall
                        // back to the normal icon.
                        if (shortcutItem.getFocusImageUrl() != null && shortcutItem.getFocusImageUrl().length() > 0) {
                            if (MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.containsKey(shortcutItem.getFocusImageUrl())) {
                                int resourceID = MyGlobalApp.GLOBAL_BAKEDIN_IMAGES.get(shortcutItem.getFocusImageUrl());
                                Drawable d = ContextCompat.getDrawable(getContext(), resourceID);
                                wedgeHightedImages[i] = d;
                            } else {
                                Bitmap bitmap = loadIcon(shortcutItem.getFocusImageUrl());
                                wedgeHightedImages[i] = new BitmapDrawable(getResources(), bitmap);
                            }
                        } else {
                            // local resource
                            Drawable d = null;
                            if (shortcutItem.getFocusResourceID() > 0) {
                                d = ContextCompat.getDrawable(getContext(), shortcutItem.getFocusResourceID());
                            }
                            wedgeHightedImages[i] = d;
                        }
                        // Label size is the base 21 times EnlargeFactor times the global font
                        // ratio.
                        float nFontSize = (float) (textSize * EnlargeFactor * (double) (MyGlobalApp.SETTING_WHEEL_TEXT_FONT_RATIO));
                        String szSentence = shortcutItem.getLabel();
                        // Overflow mode 2 shrinks the font until the label fits the allowed lines;
                        // any other mode keeps the size and cuts the text with an ellipsis.
                        if (MyGlobalApp.SETTING_WHEEL_TEXT_OVERFLOW == 2) {
                            float nScaledTextSize = getAdjustTextSize(szSentence, MyGlobalApp.SETTING_WHEEL_TEXT_LINES, nFontSize, mTextMaxWidth);
                            mScaledFonts[i] = nScaledTextSize;
                        } else {
                            getClippedAdjustText(szSentence, MyGlobalApp.SETTING_WHEEL_TEXT_LINES, nFontSize, mTextMaxWidth);
                            mScaledFonts[i] = nFontSize;
                        }
                    }
                    final double FULL_CIRCLE = 2 * Math.PI;
                    final int WEDGES = 10;
                    // The geometry always has ten 36-degree wedges, however many entries there
                    // are.
                    final Wedge[] mWedges = new Wedge[WEDGES];
                    final RectF mViewRect = new RectF();
                    for (int ii = 0; ii < WEDGES; ii++) {

                        // start angle in degrees, 360 deg = 2 * PI
                        final float STARTANGLE = ii * 360f / WEDGES + 162f;
                        // Start angles are Canvas degrees, clockwise from the positive x axis: ii
                        // * 36 + 162, so wedge 5 starts at 342 and ends at 378, straddling the
                        // horizontal line through the centre.
                        mWedges[ii] = new Wedge(xPosition, yPosition, mMinSize, mMaxSize, STARTANGLE, 360f / WEDGES);

                        // Text is drawn from left to right and from bottom to top.
                        // mix the sin with the cos in order to rotate the text as the wedge grows
                        final double textX = xPosition + Math.cos(FULL_CIRCLE / 2 + FULL_CIRCLE / WEDGES * ii) * ((mMaxSize - mMinSize) / 2 + mMinSize)  //cos(x) values from -1 to 1
                                + Math.sin(FULL_CIRCLE / 2 + FULL_CIRCLE / WEDGES * ii) * ((mMaxSize - mMinSize) / 2);
                        final double textY = yPosition + Math.sin(FULL_CIRCLE / 2 + FULL_CIRCLE / WEDGES * ii) * ((mMaxSize - mMinSize) / 2 + mMinSize)
                                + Math.cos(FULL_CIRCLE / 2 + FULL_CIRCLE / WEDGES * ii) * 10;

                        double maxValue = (normalizeAngle(STARTANGLE + 360f / (WEDGES * 2f)));
                        double minValue = (normalizeAngle(STARTANGLE));
                        double midValue = (normalizeAngle(STARTANGLE + 360f / (WEDGES)));
                        // minValue holds the wedge's start angle, midValue the start plus 18 and
                        // maxValue the start plus 36; normalizeAngle returns them unchanged.
                        mWedges[ii].minValue = minValue;
                        mWedges[ii].midValue = maxValue;
                        mWedges[ii].maxValue = midValue;

                        // Wedge 5 is the one covering -18 to 18 degrees; its copy with inner
                        // radius 0 becomes the selection wedge.
                        if (ii == 5) {
                            mSelectionWedge = new Wedge(xPosition, yPosition, 0, mMaxSize, STARTANGLE, 360f / (WEDGES));
                            mSelectionWedge.midValue = maxValue;
                            mSelectionWedge.minValue = minValue;
                            mSelectionWedge.maxValue = midValue;
                        }
                        // Wedge regions are clipped to the screen size, so the union stays within
                        // the screen.
                        mViewRect.union(new RectF(mWedges[ii].getWedgeRegion().getBounds()));
                    }
                    // The first entry becomes the reported selection when this build is published.
                    final RotaryWheelMenuEntry firstEntry = entries.get(0);
                    // These two rectangles are written directly by the worker thread, unlike the
                    // values posted below.
                    mSelectionWedgeRect = new RectF(mSelectionWedge.getWedgeRegion().getBounds());
                    mWedgeRect = new RectF();
                    Region wedgeRegion = mSelectionWedge.getWedgeRegion();
                    Rect bound = wedgeRegion.getBounds();
                    // Replaces the selection wedge's region with a rectangle from the middle of
                    // its bounds to 6dp inside the right edge, inset 14dp top and bottom.
                    wedgeRegion.set(bound.left + bound.width() / 2, bound.top + scalePX(14), bound.right - scalePX(6), bound.bottom - scalePX(14));
                    // Radial gradient centred on the wheel with the outer radius, mirrored beyond
                    // it.
                    mShader = new RadialGradient(xPosition, yPosition, mMaxSize, new int[]{0xff595756, 0xffccc5c3, 0x0f878280}, null, Shader.TileMode.MIRROR);
                    // The results are handed over and invalidate is run on the main thread, so
                    // both are posted from this worker thread.
                    final ArrayList<ArrayList<String>> textGroups = mTextScaleOrClipGroup;
                    // A Handler on the main Looper, so the runnable below runs on the UI thread
                    // that onDraw uses.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A newer determineWedges call has bumped the generation, so this
                            // older result is dropped.
                            if (generation != mBuildGeneration) {
                                return;
                            }
                            RotaryWheelView.this.iconRect = iconRect;
                            RotaryWheelView.this.mScaledFonts = mScaledFonts;
                            RotaryWheelView.this.wedgeImages = wedgeImages;
                            RotaryWheelView.this.wedgeHightedImages = wedgeHightedImages;
                            RotaryWheelView.this.mWedges = mWedges;
                            // Copies the coordinates into the view's own rectangle, which onDraw
                            // and onMeasure read.
                            RotaryWheelView.this.mViewRect.set(mViewRect);
                            mDrawnTextGroups = textGroups;
                            mCurrentSelection = firstEntry;
                            invalidate();
                        }
                    });
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }.start();

    }

    @Override
    public void onDraw(final Canvas canvas) {

        checkSelection(canvas);
        canvas.save();
        // Stretches the background to mViewRect; before the first build the rectangle is empty, so
        // the scale is 0 and nothing shows.
        float scaleX = mViewRect.width() / mBackgroundBitmap.getWidth();
        float scaleY = mViewRect.height() / mBackgroundBitmap.getHeight();
        canvas.scale(scaleX, scaleY, mViewRect.left, mViewRect.top);
        canvas.drawBitmap(mBackgroundBitmap, mViewRect.left, mViewRect.top, mPaint);
        canvas.restore();
        // Without entries only the background is drawn.
        if (mMenuEntries.isEmpty()) {
            return;
        }
        canvas.save();
        // Whole steps of rotation, negated, minus 3. At rotation 0 this gives -3, which becomes
        // size - 3, so the fourth drawn slot (i = 3, at 0 degrees) shows entry 0.
        startWedgeIndex = ((int) (-Math.floor((mRotationAngle) / 36) - 3)) % mMenuEntries.size();
        // Java % keeps the sign of the dividend, so adding the size and taking % again forces the
        // index into 0..size-1. With no entries onDraw has already returned above.
        startWedgeIndex = (((startWedgeIndex % mMenuEntries.size()) + mMenuEntries.size()) % mMenuEntries.size());
        // Remainder of the rotation in [0, 36), shifted back three steps: rotation 50 gives 14 -
        // 108 = -94.
        mStartWedgeOffset = (mRotationAngle % 36 + 36) % 36;
        mStartWedgeOffset = mStartWedgeOffset - 108;
        canvas.rotate((float) mStartWedgeOffset, xPosition, yPosition);
        // The wedges are drawn only once determineWedges' worker thread has built their lists.
        for (int i = 0, nWedgeIndex = 0; i < 6 && mDrawnTextGroups != null && mDrawnTextGroups.size() >= mMenuEntries.size(); i++) {
            nWedgeIndex = (startWedgeIndex + i) % mMenuEntries.size();
            // Canvas angle of this slot; with offset -94, slot 3 sits at 14 degrees and is the
            // highlighted one, since [-18, 18) selects it.
            double _rotatoin = mStartWedgeOffset + i * 36;
            Rect rect_icon = iconRect[nWedgeIndex];
            // An exception while drawing the icon is printed and skipped, so the label below is
            // still drawn.
            try {
                if ((_rotatoin >= -18) && (_rotatoin < 18)) {
                    // The listener fires once per change of centred entry, or after a tap even
                    // when the entry is unchanged; mIsClicked then goes back to false.
                    if ((mListener != null) && ((mCurrentSelection != mMenuEntries.get(nWedgeIndex)) || mIsSingleTapped)) {
                        mListener.onMenuEntryChanged(mMenuEntries.get(nWedgeIndex), mIsClicked);
                        mCurrentSelection = mMenuEntries.get(nWedgeIndex);
                        mIsClicked = false;
                    }
                    Drawable dwShortcutItem = wedgeHightedImages[nWedgeIndex];
                    // A wedge without a focus image shows its normal icon when centred.
                    if (dwShortcutItem == null) dwShortcutItem = wedgeImages[nWedgeIndex];
                    dwShortcutItem.setBounds(rect_icon);
                    dwShortcutItem.draw(canvas);
                } else {
                    Drawable dwShortcutItem = wedgeImages[nWedgeIndex];
                    dwShortcutItem.setBounds(rect_icon);
                    dwShortcutItem.draw(canvas);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            float nFontSize = mScaledFonts[nWedgeIndex];
            ArrayList<String> textGroup = mDrawnTextGroups.get(nWedgeIndex);
            String[] sentences = textGroup.toArray(new String[]{});
            if ((_rotatoin >= -18) && (_rotatoin < 18)) {
                mPaint.setColor(focustextColor);
            } else {
                mPaint.setColor(textColor);
            }

            mPaint.setTextSize(nFontSize);
            // Right-aligned text ends at the given x, so labels sit to the left of the icon.
            mPaint.setTextAlign(Paint.Align.RIGHT);
            Rect bounds = new Rect();
            // Line height comes from a sample covering capitals, descenders and digits, so every
            // line gets the same spacing.
            mPaint.getTextBounds("&$ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890", 0, 64, bounds);
            mLineHeight = bounds.height();
            {
                float gap;
                float y = rect_icon.centerY();
                float x;
                // The label's right edge sits 45 * EnlargeFactor left of the icon centre, about
                // 100px when the factor is 2.22.
                gap = (float) (textPaddingRigth * EnlargeFactor);
                for (int j = 0; j < sentences.length; j++) {
                    x = rect_icon.centerX() - gap;
                    // A single line is moved down by half a line height minus half of 5dp, to
                    // centre it on the icon; several lines start a quarter line above centre. With
                    // a 40px line at density 3, one line sits at centreY + 20 - 7.5 = centreY +
                    // 12.5.
                    if (j == 0) {
                        if (1 == sentences.length) {
                            y = (float) (y + (double) (mLineHeight) / 2.0 - scalePX(5) / 2.0);
                        } else {
                            y = (float) (y - mLineHeight / 4.0);
                        }
                    }
                    canvas.drawText(sentences[j], x, y, mPaint);
                    // Each following line is one line height plus 1dp lower.
                    y += mLineHeight + scalePX(1);
                }
            }
            // Rotations add up inside the save/restore pair, so slot i is drawn at the offset plus
            // i * 36.
            canvas.rotate((float) 36, xPosition, yPosition);
        }
        canvas.restore();
        checkSelection(canvas);
    }

    public void setRotaryWheelViewListener(RotaryWheelViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired size is the wheel's bounds, which stay 0 by 0 until a build is published.
        int desiredWidth = (int) mViewRect.width();
        int desiredHeight = (int) mViewRect.height();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } // Measure wasn't specified:
        else {
            width = desiredWidth;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } // Measure wasn't specified:
        else {
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
        // Invalidates after each measure, so a new size is redrawn at once.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        int x = (int) event.getX();
        int y = (int) event.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            // Stops the parent from taking the touch stream while the wheel is being dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
            for (int i = 0; i < mQuadrantTouched.length; i++) {
                mQuadrantTouched[i] = false;
            }
            mStartAngle = getAngle(x, y);
            mStartActionDownAngle = mStartAngle;
            mStartTimeStamp = System.currentTimeMillis();
            mAllowRotating = false;
            mIsActionMoving = false;
            mIsSingleTapped = false;
            // A new touch snaps the wheel and ends any fling, since the runnable stops once
            // mAllowRotating is false.
            mRotationAngle = modifyRotationAngle(mRotationAngle);
            mIsFlingRotating = false;
            invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
            // Re-enabled before the detector runs below, so a fling detected on this ACTION_UP can
            // spin.
            mAllowRotating = true;
            mIsActionMoving = false;
            mEndTimeStamp = System.currentTimeMillis();
            mEndActionDownAngle = getAngle(x, y);
            long nDelta = mEndTimeStamp - mStartTimeStamp;
            mGlobalDataHandler.removeCallbacks(mActionUpEventRunnable);
            // The snap is queued before the detector sees this event, so onFling can still cancel
            // it.
            mGlobalDataHandler.postDelayed(mActionUpEventRunnable, 50);

        } else if (action == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            double currentAngle = getAngle(x, y);
            // The wheel turns opposite to the change in touch angle: moving from 10 to 25 degrees
            // subtracts 15.
            mRotationAngle += (mStartAngle - currentAngle);
            mStartAngle = currentAngle;
            mIsActionMoving = true;

            // Each move event adds the full current rotation angle, not its change, to every
            // wedge's min, mid and max values, so these totals grow with each move.
            if (mWedges != null) {
                for (Wedge mWedge : mWedges) {
                    mWedge.minValue += normalizeAngle(mRotationAngle);
                    mWedge.midValue += normalizeAngle(mRotationAngle);
                    mWedge.maxValue += normalizeAngle(mRotationAngle);
                }
            }
        }
        // The y difference is flipped so quadrant 1 is above and right of the centre.
        int quadrant = getQuadrant(event.getX() - xPosition, yPosition - event.getY());
        mQuadrantTouched[quadrant] = true;
        // The detector runs after this method's own handling, so mEndTimeStamp is already set when
        // onFling reads it.
        mDetector.onTouchEvent(event);
        invalidate();
        return true;
    }

    /**
     * Each added entry starts a full rebuild on a new worker thread; only the last build started
     * is published.
     */
    public boolean addMenuEntry(RotaryWheelMenuEntry menuEntry) {
        mMenuEntries.add(menuEntry);
        determineWedges();
        return true;
    }

    /**
     * Replaces all entries, then rebuilds once.
     */
    public boolean addMenuEntries(ArrayList<RotaryWheelMenuEntry> shortcutList) {
        mMenuEntries.clear();
        for (RotaryWheelMenuEntry entry : shortcutList) {
            mMenuEntries.add(entry);
        }
        determineWedges();
        return true;
    }

    /**
     * Angle in degrees from -180 to 180, counterclockwise from the positive x axis through the
     * centre: a touch straight above the centre gives 90.
     */
    private double getAngle(double xTouch, double yTouch) {
        double x = xTouch - (xPosition);
        double y = yPosition - (yTouch);
        double fValue = (double) (Math.atan2(y, x) * 180d / Math.PI);
        return fValue;
    }

    public float getAdjustTextSize(String text, int maxLine, float fontSize, int mTextMaxWidth) {
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        float nInit = 1;
        int nTestFontSize = 1;
        int dLoop;
        int ndLine;
        // Applying the pixel unit returns the size unchanged.
        fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, fontSize, getResources().getDisplayMetrics());
        // One sp in pixels, the step by which the font size is lowered.
        nInit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, nTestFontSize, getResources().getDisplayMetrics());
        // Lowers the size by 1sp each time, starting from the given size, until the label wraps
        // into 1..maxLine lines. If no size fits, it returns 1 and adds an empty line group.
        while (fontSize > 0) {
            p.setTextSize(fontSize);
            ArrayList<String> textGroup = new ArrayList<>();
            dLoop = 0;
            ndLine = 0;
            int nLineCount;
            while (dLoop < text.length()) {
                // The result is used as the number of characters from dLoop that fit within
                // mTextMaxWidth.
                nLineCount = IP_Methods.getCharacterNumbersWithinWidth(text, dLoop, mTextMaxWidth, p);
                // In wrap mode 0, when text remains, the line breaks at the last space before the
                // cut, and that space starts the next line: if only "Auto Re" fits in "Auto
                // Repairs", the line is "Auto" and the next starts at " Repairs".
                if (MyGlobalApp.SETTING_TEXT_WRAP_MODE == 0 && (nLineCount + dLoop) < text.length()) {
                    int nLastIndexOfSpace = text.lastIndexOf(" ", (nLineCount + dLoop));
                    if (nLastIndexOfSpace > dLoop) {
                        String sub = text.substring(dLoop, nLastIndexOfSpace);
                        textGroup.add(sub);
                        dLoop = nLastIndexOfSpace;
                    } else {
                        // No space to break at: ndLine becomes -1, which rejects this size.
                        ndLine = -1;
                        break;
                    }
                } else {
                    String sub = text.substring(dLoop, dLoop + nLineCount);
                    textGroup.add(sub);
                    dLoop += nLineCount;
                }
                ndLine++;
            }

            // Too many lines, a failed break, or zero lines rejects the size. An empty label gives
            // zero lines at every size, so it always ends with the fallback below.
            if (ndLine <= 0 || ndLine > maxLine) {
                fontSize -= nInit;
                continue;
            }
            // Exactly one line list is appended per call, on every return path.
            mTextScaleOrClipGroup.add(textGroup);
            return fontSize;
        }
        mTextScaleOrClipGroup.add(new ArrayList<String>());
        return 1;
    }

    public void getClippedAdjustText(String text, int maxLine, float fontSize, int mTextMaxWidth) {
        final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setTypeface(MyGlobalApp.mOpenSansBoldtf);
        fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, fontSize, getResources().getDisplayMetrics());
        p.setTextSize(fontSize);
        ArrayList<String> textGroup = new ArrayList<>();
        int dLoop = 0;
        int ndLine = 0;
        int nLineCount;
        while (dLoop < text.length()) {
            nLineCount = IP_Methods.getCharacterNumbersWithinWidth(text, dLoop, mTextMaxWidth, p);
            ndLine++;
            // At the last allowed line, remaining text is cut 3 characters short and "..." is
            // added: if 10 of 15 characters fit, the line is the first 7 plus "...".
            if (ndLine == maxLine) {
                int nCharactorCount = (nLineCount + dLoop);
                if (nCharactorCount < text.length()) {
                    // substring stops at nCharactorCount - 3, so the ellipsis takes the place of
                    // the last three characters that fit.
                    String temp = text.substring(dLoop, nCharactorCount - 3);
                    temp = String.format("%s%s", temp, "...");
                    textGroup.add(temp);
                } else {
                    String sub = text.substring(dLoop, nLineCount + dLoop);
                    textGroup.add(sub);
                }
                break;
            }
            // Same space-based break as in getAdjustTextSize, but here a space exactly at dLoop is
            // also accepted.
            if (MyGlobalApp.SETTING_TEXT_WRAP_MODE == 0 && (nLineCount + dLoop) < text.length()) {
                int nLastIndexOfSpace = text.lastIndexOf(" ", (nLineCount + dLoop));
                // With no space in range, the line is cut with "..." and wrapping stops.
                if (nLastIndexOfSpace >= dLoop) {
                    String sub = text.substring(dLoop, nLastIndexOfSpace);
                    textGroup.add(sub);
                    dLoop = nLastIndexOfSpace;
                } else {
                    String temp = text.substring(dLoop, dLoop + nLineCount - 3);
                    temp = String.format("%s%s", temp, "...");
                    textGroup.add(temp);
                    break;
                }
            } else {
                String sub = text.substring(dLoop, dLoop + nLineCount);
                textGroup.add(sub);
                dLoop += nLineCount;
            }
        }
        // One line list per call, whichever way the loop ended.
        mTextScaleOrClipGroup.add(textGroup);
    }


    private void checkSelection(Canvas canvas) {
        // No selection highlight is drawn.
    }


    /**
     * Ring sector between two radii over an arc, kept both as a path and as a Region for bounds.
     */
    private class Wedge extends Path {
        public double maxValue = 0d;
        public double midValue = 0d;
        public double minValue = 0d;

        /**
         * Filled by buildPath from the path clipped to the screen rectangle.
         */
        private Region mWedgeRegion = new Region();

        private int x;
        private int y;
        private float StartArc;
        private float ArcWidth;
        private int InnerSize;
        private int OuterSize;

        /**
         * Start angles of 360 or more are folded back once: 378 becomes 18.
         */
        private Wedge(int x, int y, int startRadius, int endRadius, float startAngle, float arc) {
            if (startAngle >= 360) {
                startAngle = startAngle - 360;
            }
            this.x = x;
            this.y = y;
            this.InnerSize = startRadius;
            this.OuterSize = endRadius;
            this.StartArc = startAngle;
            this.ArcWidth = arc;

            buildPath();
        }

        public String toString() {
            String result = "";
            result += minValue + "  ";
            result += midValue + "  ";
            result += maxValue;
            return result;
        }

        public Region getWedgeRegion() {
            return mWedgeRegion;
        }

        /*
         * Put the path of the wedge together. Arcs have the same bounding box as
         * circles of the same radius.
         */
        private void buildPath() {
            RectF innerBounds = new RectF();
            RectF outerBounds = new RectF();
            innerBounds.set(x - InnerSize, y - InnerSize, x
                    + InnerSize, y + InnerSize);
            outerBounds.set(x - OuterSize, y - OuterSize, x
                    + OuterSize, y + OuterSize);
            this.reset();
            // Outer arc clockwise from the start, then inner arc back, then close; an inner radius
            // of 0 turns the ring sector into a pie slice.
            this.arcTo(outerBounds, StartArc, ArcWidth);
            this.arcTo(innerBounds, StartArc + ArcWidth, -ArcWidth);
            this.close();

            // Clipping to the screen size means a wedge's region and bounds cover only its
            // on-screen part.
            Region r = new Region(0, 0, screen_width, screen_height);
            mWedgeRegion.setPath(this, r);

        }

    }

    /**
     * Returns its argument unchanged, so every caller keeps the raw angle.
     */
    private double normalizeAngle(double rotationAngle) {
        return rotationAngle;
    }

    /**
     * Clamps a size into [minSize, maxSize]; a size equal to minSize returns minSize, and 200 with
     * bounds 24 and 108 returns 108.
     */
    private int getIconSize(int orgSize, int minSize, int maxSize) {
        int icon_size = orgSize;
        if (icon_size > minSize) {
            if (icon_size > maxSize) {
                icon_size = maxSize;
            }
        } else {
            icon_size = minSize;
        }
        return icon_size;
    }

    /**
     * dy grows upward; 1 is top-right, 2 top-left, 3 bottom-left, 4 bottom-right, and a zero
     * difference counts as positive.
     */
    private static int getQuadrant(double dx, double dy) {
        if (dx >= 0) {
            return dy >= 0 ? 1 : 4;
        } else {
            return dy >= 0 ? 2 : 3;
        }
    }

    /**
     * Rounds to the nearest multiple of 36, with exact halves moving away from zero: 40 gives 36,
     * 54 and 60 give 72, and -60 gives -72. The step toward zero is taken first, and one more step
     * is added only when the angle's 18-degree step differs from it.
     */
    private double modifyRotationAngle(double angle) {
        int nAngle = (int) (angle / 36) * 36;
        if ((int) (angle / 18) * 18 != nAngle) {
            if (angle < 0) {
                nAngle -= 36;
            } else {
                nAngle += 36;
            }
        }
        return nAngle;
    }
}
