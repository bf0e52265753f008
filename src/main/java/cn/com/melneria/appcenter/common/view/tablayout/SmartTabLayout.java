package cn.com.melneria.appcenter.common.view.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The library's SmartTabLayout with a settable minimum width of the default tab views (set it
 * before setViewPager, which builds the tabs).
 */
public class SmartTabLayout extends com.ogaclejapan.smarttablayout.SmartTabLayout {
    private int tabViewTextMinWidth = -1;

    public SmartTabLayout(Context context) {
        super(context);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param minWidth 最小宽度（像素，与库属性 stl_defaultTabTextMinWidth 相同；调用处传屏宽的五分之一）
     */
    public void setTabViewTextMinWidth(int minWidth) {
        this.tabViewTextMinWidth = minWidth;
    }

    @Override
    protected TextView createDefaultTabView(CharSequence title) {
        TextView textView = super.createDefaultTabView(title);
        if (tabViewTextMinWidth >= 0) {
            textView.setMinWidth(tabViewTextMinWidth);
        }
        return textView;
    }
}
