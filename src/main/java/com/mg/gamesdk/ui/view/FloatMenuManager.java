/*
 * Keeps at most one floating menu button alive for the SDK. Either showFloatMenu overload stores
 * the given activity in the SDK's weak reference and builds a NewFloatMenu from it, which adds
 * itself to the window as soon as it is constructed. Further show calls do nothing until
 * hideFloatMenu removes the view and clears the field.
 */
package com.mg.gamesdk.ui.view;

import android.app.Activity;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.util.ResourceUtil;

import java.lang.ref.WeakReference;

public class FloatMenuManager {

    private static FloatMenuManager mFloatMenuManager;

    private NewFloatMenu mFloatMenu;

    private FloatMenuManager() {

    }

    /**
     * Creates the shared instance on first use, rechecking for null under the class lock.
     */
    public static FloatMenuManager getInstance() {
        if (mFloatMenuManager == null) {
            synchronized (FloatMenuManager.class) {
                if (mFloatMenuManager == null) {
                    mFloatMenuManager = new FloatMenuManager();
                }
            }
        }
        return mFloatMenuManager;
    }

    public void showFloatMenu(Activity activity, int mLeft, int mTop) {
        if (mFloatMenu == null) {
            MGGameSDK.getInstance().reference = new WeakReference<>(activity);
            int resId = ResourceUtil.getDrawableId(MGGameSDK.getInstance().reference.get(), "mg_ic_suspend");
            mFloatMenu = new NewFloatMenu(MGGameSDK.getInstance().reference.get(), resId, mLeft, mTop);
        }
    }

    /**
     * Same as the other overload, but the button starts at x 0, y 120, so it begins on the left
     * edge and NewFloatMenu schedules its first tuck right away.
     */
    public void showFloatMenu(Activity activity) {
        if (mFloatMenu == null) {
            MGGameSDK.getInstance().reference = new WeakReference<>(activity);
            int resId = ResourceUtil.getDrawableId(MGGameSDK.getInstance().reference.get(), "mg_ic_suspend");
            mFloatMenu = new NewFloatMenu(MGGameSDK.getInstance().reference.get(), resId, 0, 120);
        }
    }

    public void hideFloatMenu() {
        if (mFloatMenu != null){
            mFloatMenu.hideFloatMenu();
            mFloatMenu = null;
        }
    }

}
