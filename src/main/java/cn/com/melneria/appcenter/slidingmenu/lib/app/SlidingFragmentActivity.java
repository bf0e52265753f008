package cn.com.melneria.appcenter.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.com.melneria.appcenter.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window slides over a {@link SlidingMenu}. The menu is made in onCreate,
 * so subclasses configure it from there on; it takes the window's place in onPostCreate, once the
 * content view is set.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Sets the (left) menu from a layout. */
    public void setBehindContentView(int layoutRes) {
        slidingMenu.setMenu(layoutRes);
    }

    /**
     * Also finds views in the menus: fragments are put into menu containers by id before
     * onPostCreate has attached the menu to the window.
     */
    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && slidingMenu != null) {
            view = slidingMenu.findViewById(id);
        }
        return view;
    }
}
