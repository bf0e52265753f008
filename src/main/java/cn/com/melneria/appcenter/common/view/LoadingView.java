/*
 * Full-size overlay that shows a message over a transparent background. Being clickable, it takes
 * touches while visible so they do not reach the views behind it; show sets the text and reveals
 * it, and hide removes it from layout.
 */
package cn.com.melneria.appcenter.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melneria.appcenter.R;

public class LoadingView extends RelativeLayout {

    private TextView infoTv;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated straight into this RelativeLayout, and the message TextView is
        // looked up from it by id.
        View.inflate(context, R.layout.layout_loading_view, this);
        infoTv = findViewById(R.id.tv_nickname);
        setBackgroundColor(getResources().getColor(R.color.transparent));
        setClickable(true);
    }

    public void show(String text) {
        infoTv.setText(text);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

}
