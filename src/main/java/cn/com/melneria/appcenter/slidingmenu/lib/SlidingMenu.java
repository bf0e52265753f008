package cn.com.melneria.appcenter.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A sliding menu: the activity's content lies above a {@link BehindView} and is dragged or flung
 * sideways to uncover a menu. The menu ({@link #setMenu}) is on the left edge and the secondary
 * menu ({@link #setSecondaryMenu}) on the right edge; the mode says which of them the user may
 * open: {@link #LEFT} the menu, {@link #RIGHT} the secondary menu, {@link #LEFT_RIGHT} both.
 * The content keeps {@link #setBehindOffset} (left) or {@link #setRightMenuOffset} (right) pixels
 * on screen when a menu is open.
 */
public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    /** A drag may start only near the edge of the content where a menu can come out. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A drag may start anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** The content cannot be dragged open (an open menu still closes by a tap or drag). */
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity: slide the whole window, title bar included. */
    public static final int SLIDING_WINDOW = 0;
    /** attachToActivity: slide only the content view. */
    public static final int SLIDING_CONTENT = 1;

    private static final int MARGIN_DP = 48;
    private static final int MIN_FLING_DP = 400;
    private static final int MAX_DURATION = 400;
    private static final int DEFAULT_SHADOW_DP = 10;

    public interface OnOpenListener {
        /** A menu starts to open. */
        void onOpen();
    }

    public interface OnOpenedListener {
        /** A menu has finished opening. */
        void onOpened();
    }

    public interface OnClosedListener {
        /** The menu has finished closing. */
        void onClosed();
    }

    /**
     * Immersive (沉浸式) status bar: the window draws under the status bar, so the menus set after
     * this is turned on get the status bar's height as extra top padding.
     */
    public boolean isChenjin;

    private final BehindView viewBehind;
    private final FrameLayout viewAbove;
    private final Scroller scroller;
    private final Paint fadePaint = new Paint();
    private final int touchSlop;
    private final int marginWidth;
    private final float minFlingVelocity;
    private VelocityTracker velocityTracker;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private boolean slidingEnabled = true;
    private int behindOffset;
    private int rightMenuOffset;
    private Drawable shadow;
    private Drawable secondaryShadow;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;

    /** The content's x: more than 0 shows the menu, less than 0 the secondary menu. */
    private float offset;
    /** Where the menu rests: 1 menu open, -1 secondary menu open, 0 closed. */
    private int state;
    /** Where the running animation ends, in the same terms as state. */
    private int targetSide;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean touchRefused;

    public SlidingMenu(Context context) {
        super(context);
        viewBehind = new BehindView(context);
        viewAbove = new FrameLayout(context);
        addView(viewBehind);
        addView(viewAbove);
        scroller = new Scroller(context, new DecelerateInterpolator());
        fadePaint.setColor(Color.BLACK);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (MARGIN_DP * density);
        minFlingVelocity = MIN_FLING_DP * density;
    }

    public BehindView getmViewBehind() {
        return viewBehind;
    }

    /**
     * Moves the activity's window (SLIDING_WINDOW) or content view (SLIDING_CONTENT) into this
     * menu's content layer and puts this menu in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup host = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = host.getChildAt(0);
        host.removeView(content);
        // The window background was drawn under the content; it must now hide the menu instead.
        if (content.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            content.setBackgroundResource(a.getResourceId(0, 0));
            a.recycle();
        }
        // Index 0 keeps the decor's status and navigation bar backgrounds above this menu.
        host.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        viewAbove.addView(content);
    }

    public void setMenu(int layoutRes) {
        viewBehind.setMenu(inflateMenu(layoutRes));
    }

    public void setSecondaryMenu(int layoutRes) {
        viewBehind.setSecondaryMenu(inflateMenu(layoutRes));
    }

    private View inflateMenu(int layoutRes) {
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, viewBehind, false);
        if (isChenjin) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight(),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
        return view;
    }

    private int statusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : getResources().getDimensionPixelSize(id);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setFadeEnabled(boolean enabled) {
        viewBehind.fadeEnabled = enabled;
        invalidate();
    }

    public void setFadeDegree(float degree) {
        viewBehind.fadeDegree = degree;
        invalidate();
    }

    public void setBehindScrollScale(float scale) {
        viewBehind.scrollScale = scale;
        viewBehind.follow(offset);
    }

    public void setBehindOffset(int offset) {
        behindOffset = offset;
        requestLayout();
    }

    public void setBehindOffsetRes(int dimenRes) {
        setBehindOffset(getResources().getDimensionPixelSize(dimenRes));
    }

    public void setRightMenuOffset(int offset) {
        rightMenuOffset = offset;
        requestLayout();
    }

    public void setShadowDrawable(int drawableRes) {
        shadow = getContext().getDrawable(drawableRes);
        invalidate();
    }

    public void setSecondaryShadowDrawable(int drawableRes) {
        secondaryShadow = getContext().getDrawable(drawableRes);
        invalidate();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    /** Whether either menu is open. */
    public boolean isMenuShowing() {
        return state != 0;
    }

    public boolean isSecondaryMenuShowing() {
        return state == -1;
    }

    /** Closes an open menu, otherwise opens the menu of the mode (the right one in RIGHT mode). */
    public void toggle() {
        moveTo(isMenuShowing() ? 0 : (mode == RIGHT ? -1 : 1));
    }

    public void showSecondaryMenu() {
        moveTo(-1);
    }

    private boolean canOpen(int side) {
        return side > 0 ? mode != RIGHT : mode != LEFT;
    }

    private float restingOffset(int side) {
        return side > 0 ? viewBehind.menuWidth : (side < 0 ? -viewBehind.secondaryWidth : 0);
    }

    private void setOffset(float x) {
        offset = x;
        viewAbove.setTranslationX(x);
        viewBehind.follow(x);
        invalidate();
    }

    /** Animates the content to where the given side rests (0 closes). */
    private void moveTo(int side) {
        if (side != 0 && side != state && openListener != null) {
            openListener.onOpen();
        }
        targetSide = side;
        int dx = Math.round(restingOffset(side) - offset);
        if (dx == 0 || getWidth() == 0) {
            scroller.abortAnimation();
            setOffset(restingOffset(side));
            settled(side);
            return;
        }
        int duration = Math.min(MAX_DURATION, 100 + Math.abs(dx) * MAX_DURATION / getWidth());
        scroller.startScroll(Math.round(offset), 0, dx, 0, duration);
        postInvalidateOnAnimation();
    }

    private void settled(int side) {
        if (side == state) {
            return;
        }
        state = side;
        if (side == 0) {
            if (closedListener != null) {
                closedListener.onClosed();
            }
        } else if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrX());
            if (scroller.isFinished()) {
                settled(targetSide);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        viewBehind.menuWidth = Math.max(0, width - behindOffset);
        viewBehind.secondaryWidth = Math.max(0, width - rightMenuOffset);
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        viewBehind.measure(widthSpec, heightSpec);
        viewAbove.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        viewBehind.layout(0, 0, r - l, b - t);
        viewAbove.layout(0, 0, r - l, b - t);
        // A new size moves the resting places with it.
        if (!dragging && scroller.isFinished()) {
            setOffset(restingOffset(state));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        if (offset > 0 && shadow != null) {
            int x = Math.round(offset);
            shadow.setBounds(x - shadowWidth(shadow), 0, x, height);
            shadow.draw(canvas);
        } else if (offset < 0 && secondaryShadow != null) {
            int x = getWidth() + Math.round(offset);
            secondaryShadow.setBounds(x, 0, x + shadowWidth(secondaryShadow), height);
            secondaryShadow.draw(canvas);
        }
        int alpha = viewBehind.fadeAlpha();
        if (viewBehind.isReverFade && alpha > 0 && offset != 0) {
            fadePaint.setAlpha(alpha);
            canvas.drawRect(offset, 0, getWidth() + offset, height, fadePaint);
        }
    }

    private int shadowWidth(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        return width > 0 ? width : (int) (DEFAULT_SHADOW_DP * getResources().getDisplayMetrics().density);
    }

    // ================================ touch ================================

    /** Whether a gesture that starts at x may move the content. */
    private boolean touchAllowed(float x) {
        if (!slidingEnabled) {
            return false;
        }
        // With a menu open, only the part of the content still on screen takes the gesture.
        if (offset > 0) {
            return x >= offset;
        }
        if (offset < 0) {
            return x <= getWidth() + offset;
        }
        if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (touchModeAbove == TOUCHMODE_MARGIN) {
            return (canOpen(1) && x <= marginWidth) || (canOpen(-1) && x >= getWidth() - marginWidth);
        }
        return false;
    }

    /** Starts a drag once the finger has moved sideways past the slop; refuses vertical moves. */
    private boolean startDragIfMoved(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = Math.abs(ev.getY() - downY);
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > dy) {
            if (offset == 0 && !canOpen(dx > 0 ? 1 : -1)) {
                touchRefused = true;
                return false;
            }
            dragging = true;
            lastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        if (dy > touchSlop) {
            touchRefused = true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            } else {
                velocityTracker.clear();
            }
        }
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                touchRefused = !touchAllowed(downX);
                if (touchRefused) {
                    return false;
                }
                // A finger on moving content catches it.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    dragging = true;
                }
                // The uncovered part of the content belongs to the menu: a tap there closes it.
                return dragging || offset != 0;
            case MotionEvent.ACTION_MOVE:
                return !touchRefused && (dragging || startDragIfMoved(ev));
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchRefused) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfMoved(ev)) {
                    float min = canOpen(-1) ? restingOffset(-1) : 0;
                    float max = canOpen(1) ? restingOffset(1) : 0;
                    setOffset(Math.max(min, Math.min(max, offset + ev.getX() - lastX)));
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    settle(velocityTracker.getXVelocity());
                } else if (offset != 0) {
                    moveTo(0);
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle(0);
                }
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** After a drag: a fling goes on to the next resting place, a slow release to the nearest. */
    private void settle(float velocity) {
        int side;
        if (Math.abs(velocity) > minFlingVelocity) {
            if (velocity > 0) {
                side = offset < 0 ? 0 : (canOpen(1) ? 1 : 0);
            } else {
                side = offset > 0 ? 0 : (canOpen(-1) ? -1 : 0);
            }
        } else if (offset > 0 && offset > restingOffset(1) / 2) {
            side = 1;
        } else if (offset < 0 && offset < restingOffset(-1) / 2) {
            side = -1;
        } else {
            side = 0;
        }
        moveTo(side);
    }
}
