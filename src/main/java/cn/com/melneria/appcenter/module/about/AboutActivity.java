/*
 * Shows the about screen, where a back control closes the activity and a label shows the app
 * version read from Env.versionName with a "v" in front.
 */
package cn.com.melneria.appcenter.module.about;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.Env;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;

public class AboutActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        findViewById(R.id.featured_back).setOnClickListener(v -> finish());
        TextView version = findViewById(R.id.version);
        // With Env.versionName "1.2.0", the label reads "v1.2.0".
        String versionText = "v" + Env.versionName;
        version.setText(versionText);
    }

    @Override
    public Object getPresenter() {
        return null;
    }
}
