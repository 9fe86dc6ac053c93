/*
 * Draggable floating button that lives in its own window and moves by rewriting its WindowManager
 * layout params. A touch cancels any pending tuck; dragging past the touch slop moves the window;
 * releasing schedules the left or right runnable, which after two seconds pushes the button to the
 * nearer edge and plays a half-hide animation. The next touch after a tuck plays the matching
 * reverse animation. A tap opens a side popup and blocks tucking until the popup is dismissed,
 * which reschedules it. The params, isVisible and isClick fields are shared state across the touch
 * handler, the runnables and the click listener.
 */
package com.mg.gamesdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.ui.popup.NewFloatMenuItemPop;
import com.mg.gamesdk.util.ResourceUtil;
import com.mg.gamesdk.util.ScreenUtils;

public class NewFloatMenu extends FrameLayout {

    public static final int FLAOTMENU_ITEM_HEIGHT = 66;
    private NewFloatMenuItemPop mMenuItem;
    private WindowManager mManager;
    private WindowManager.LayoutParams params;
    private boolean mDown;//用来判断是否为按下事件

    /**
     * Reused buffer for getLocationOnScreen; only index 0, the screen x, is read.
     */
    private int[] locations;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; drag offsets are measured from these.
     */
    private float initialTouchX, initialTouchY;
    /**
     * Window position at ACTION_DOWN; each move sets params to this plus the total finger offset.
     */
    private int initialX, initialY;
    private int startX, startY;
    /**
     * mViewWidth stays 0 until the first layout pass, and mScreenWidth is read once in init.
     */
    private int mSlop, mViewWidth, mScreenWidth;
    private LinearLayout llLayout;
    private final int hideTime = 2000;//2 seconds
    private boolean isAutoScrollToBorder = false;
    private boolean isDroping = false;
    private boolean isAnimation = false;
    /**
     * Gate for the tuck runnables: it is cleared on touch down and on hide, so a runnable that is
     * already queued does nothing.
     */
    private boolean isVisible = false;
    private Animation animleft;
    private Animation animRight;
    private Animation animreleft;
    private Animation animreright;
    private Handler handler = new Handler();
    private Context mContext;
    /**
     * True while the popup menu is open, so tucking is suppressed.
     */
    private boolean isClick = false;
    /**
     * Set after a half-hide animation so that the next touch event plays the reverse animation.
     */
    private boolean isReAnim = false;

    protected NewFloatMenu(Context context) {
        super(context);
    }

    public NewFloatMenu(Context context, int id, int x, int y) {
        super(context);
        startX = x;
        startY = y;
        mContext = context;
        init(context, id);
    }

    /**
     * Slides the view from one offset to the other over one second, keeping the end position, and
     * isAnimation stays true while it runs.
     */
    protected void fromAnimation(int fromX, int fromY, int toX, int toY) {
        TranslateAnimation ta = new TranslateAnimation(fromX, toX, fromY, toY);
        ta.setDuration(1000);
        ta.setFillAfter(true);
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimation = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setAnimation(ta);
        startAnimation(ta);
    }

    private void init(Context context, int id) {
        llLayout = new LinearLayout(context);
        ImageView image = new ImageView(context);
        // Touch slop in pixels: movement up to this distance still counts as a tap.
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Fixed 48dp square icon, converted to pixels.
        lParams.height = ScreenUtils.dp2px(48);
        lParams.width = ScreenUtils.dp2px(48);
        image.setLayoutParams(lParams);
        image.setImageResource(id);
        mManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Wrap-content window that is not touch-modal and not focusable, so touches outside it and
        // key focus stay with the game underneath; RGBA_8888 keeps transparent pixels.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.RGBA_8888);
        // Top-left gravity makes params.x and params.y plain offsets from the screen's top-left
        // corner, which the drag and edge math assume.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        if (startX != 0) {
            params.x = startX;
        } else {
            params.x = 0;
        }
        if (startY != 0) {
            params.y = startY;
        } else {
            params.y = 0;
        }
        // A tuck is scheduled only when the button starts on the left edge; any other start x
        // stays put until the first release.
        if (params.x == 0) {
            isVisible = true;
            handler.postDelayed(left, hideTime);
        }

        locations = new int[2];

        // The width exists only after layout, so it is read on the first global layout and the
        // listener then removes itself; the value is not refreshed afterwards.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 获取 View 的宽
                mViewWidth = NewFloatMenu.this.getWidth();
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        setOnClickListener(new FloatMenuClickListener());

        animRight = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context,"widget_half_right"));
        animleft = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context,"widget_half_left"));
        animreleft = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context,"widget_re_half_left"));
        animreright = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context,"widget_re_half_right"));
        llLayout.addView(image);
        addView(llLayout);
        // Adding to the window here means that constructing the object is what shows the button.
        mManager.addView(this, params);
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    /**
     * Replaces the params and applies them to the window immediately.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
        mManager.updateViewLayout(NewFloatMenu.this, params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After a tuck, the first event of any kind plays the reverse animation; x > 0 means the
        // button was tucked to the right.
        if (isReAnim){
            isReAnim = false;
            llLayout.startAnimation(params.x > 0 ? animreright : animreleft);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isVisible = false;
                mDown = true;
                initialX = params.x;
                initialY = params.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                // Pulls a tucked button back on screen before dragging. Example: screen 1080, view
                // 144, a right tuck leaves x at 1028, which is above 936, so x becomes 936.
                if (initialX < 0) {
                    params.x = 0;
                    mManager.updateViewLayout(NewFloatMenu.this, params);
                }
                if (initialX > mScreenWidth - mViewWidth) {
                    params.x = mScreenWidth - mViewWidth;
                    mManager.updateViewLayout(NewFloatMenu.this, params);
                }
                // Drops any pending tuck so the button cannot jump while the finger is down.
                handler.removeCallbacks(left);
                handler.removeCallbacks(right);
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            case MotionEvent.ACTION_UP:
                if (initialX < 0) {
                    params.x = 0;
                    mManager.updateViewLayout(NewFloatMenu.this, params);
                }

                // Screen x after the move, compared with the midline less half the view. Example:
                // 540 − 72 = 468, so x 400 tucks left and x 500 tucks right.
                this.getLocationOnScreen(locations);

                // While the popup is showing, nothing is scheduled here; the popup's dismiss
                // listener reschedules instead.
                if (mMenuItem != null) {
                    if (!mMenuItem.isShowing()) {
                        if (locations[0] < (mScreenWidth / 2) - (mViewWidth / 2)) {
                            isVisible = true;
                            handler.postDelayed(left, hideTime);
                        } else {
                            isVisible = true;
                            handler.postDelayed(right, hideTime);
                        }
                    }
                } else {
                    if (locations[0] < (mScreenWidth / 2) - (mViewWidth / 2)) {
                        isVisible = true;
                        handler.postDelayed(left, hideTime);
                    } else {
                        isVisible = true;
                        handler.postDelayed(right, hideTime);
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                int xDiff = (int) (rawX - initialTouchX);
                int yDiff = (int) (rawY - initialTouchY);
                // Dragging starts only once either axis moves beyond the slop; smaller movement is
                // left as a tap.
                if (Math.abs(xDiff) > mSlop || Math.abs(yDiff) > mSlop) {
                    // Only the first move past the slop sends a synthetic CANCEL through this
                    // method and on to the superclass, so the pending click or long press is
                    // dropped; mDown stops it from repeating.
                    if (mDown) {
                        //取消事件，不再相应点击，长按等事件
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                        mDown = false;
                    }
                    // Position is the start plus the whole offset rather than a per-event step.
                    // Example: initialX 0 and the finger going from 100 to 160 gives x 60.
                    params.x = initialX + (int) (event.getRawX() - initialTouchX);
                    params.y = initialY + (int) (event.getRawY() - initialTouchY);
                    mManager.updateViewLayout(NewFloatMenu.this, params);

                }
                break;
        }

        // Passing events to the superclass is what lets a tap reach FloatMenuClickListener.
        return super.onTouchEvent(event);
    }

    //左
    Runnable left = new Runnable() {

        @Override
        public void run() {
            if (isVisible && !isClick) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        params.x = 0;
                        mManager.updateViewLayout(NewFloatMenu.this, params);
                        // The half-hide animation starts 20 ms after the move, on the view's own
                        // queue, and it arms the reverse animation for the next touch.
                        postDelayed(new Runnable() {
                            public void run() {
                                isReAnim = true;
                                llLayout.startAnimation(animleft);
                            }
                        }, 20);
                    }
                });
            }
        }
    };

    //右
    Runnable right = new Runnable() {

        @Override
        public void run() {
            if (isVisible && !isClick) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        // Puts most of the icon past the right edge. Example: 1080 − 72 + 20 =
                        // 1028, which leaves 52 of 144 pixels visible.
                        params.x = mScreenWidth - (mViewWidth / 2) + 20;
                        mManager.updateViewLayout(NewFloatMenu.this, params);
                        postDelayed(new Runnable() {
                            public void run() {
                                isReAnim = true;
                                llLayout.startAnimation(animRight);
                            }
                        }, 20);
                    }
                });
            }
        }
    };

    /**
     * Clearing isVisible first makes any tuck still queued a no-op once the view has left the
     * window.
     */
    public void hideFloatMenu() {
        if (mManager != null) {
            isVisible = false;
            mManager.removeView(NewFloatMenu.this);
        }
    }

    /**
     * Opens the side menu popup on a tap. While the popup is open, the icon is transparent and
     * tucking is blocked. The side uses the same midline test as ACTION_UP, and the popup is built
     * from the activity in the SDK's weak reference.
     */
    final class FloatMenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            isClick = true;
            v.setAlpha(0);
            v.getLocationOnScreen(locations);
            if (locations[0] < (mScreenWidth / 2) - (mViewWidth / 2)) {
                mMenuItem = new NewFloatMenuItemPop(MGGameSDK.getInstance().reference.get(), NewFloatMenuItemPop.LEFT);
                mMenuItem.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        v.setAlpha(1);
                        isClick = false;
                        isVisible = true;
                        handler.removeCallbacks(left);
                        handler.postDelayed(left, hideTime);
                        // On Android P and later, the window is narrowed back to the icon width
                        // when the popup closes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                            params.width = mViewWidth;
                            mManager.updateViewLayout(v, params);
                        }
                    }
                });
                // On Android P and later, the window is widened to the popup's width while it is
                // open; posting waits until the content view has been laid out and has a width.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    mMenuItem.getContentView().post(new Runnable() {
                        @Override
                        public void run() {
                            params.width = mMenuItem.getContentView().getWidth();
                            mManager.updateViewLayout(v, params);
                        }
                    });
                }
                // The popup is anchored to this button and placed on the left side.
                mMenuItem.showAtLocation(v, Gravity.LEFT, 0, 0);
            } else {
                // Mirror of the left branch for a button on the right half, scheduling the right
                // tuck on dismiss.
                mMenuItem = new NewFloatMenuItemPop(MGGameSDK.getInstance().reference.get(), NewFloatMenuItemPop.RIGHT);
                mMenuItem.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        v.setAlpha(1);
                        isClick = false;
                        isVisible = true;
                        handler.removeCallbacks(right);
                        handler.postDelayed(right, hideTime);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                            params.width = mViewWidth;
                            mManager.updateViewLayout(v, params);
                        }
                    }
                });
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    mMenuItem.getContentView().post(new Runnable() {
                        @Override
                        public void run() {
                            params.width = mMenuItem.getContentView().getWidth();
                            mManager.updateViewLayout(v, params);
                        }
                    });
                }
                // The popup is anchored to this button and placed on the right side.
                mMenuItem.showAtLocation(v, Gravity.RIGHT, 0, 0);
            }
        }
    }
}
