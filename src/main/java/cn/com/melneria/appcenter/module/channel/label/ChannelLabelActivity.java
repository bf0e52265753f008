/*
 * Hosts one ChannelLabelFragment in the label_fragment container. It reads the "key", "name" and
 * "channel" intent extras and shows the name as the top title, or an empty title when it is
 * missing. It hands key and channel to the fragment as arguments, and the fragment does all the
 * loading. The back view only finishes the activity.
 */
package cn.com.melneria.appcenter.module.channel.label;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import cn.com.melneria.appcenter.R;
import cn.com.melneria.appcenter.common.base.BaseFragmentActivity;

/**
 * @Des 频道
 */
public class ChannelLabelActivity extends BaseFragmentActivity {

    private String id;
    private String name;
    private TextView title;
    private String channel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_label);
        id = getIntent().getStringExtra("key");
        name = getIntent().getStringExtra("name");
        channel = getIntent().getStringExtra("channel");

        findViewById(R.id.featured_back).setOnClickListener(v -> finish());

        title = findViewById(R.id.top_title);
        // A null or empty name extra leaves the title blank rather than showing "null".
        title.setText(TextUtils.isEmpty(name) ? "" : name);
        ChannelLabelFragment labelFragment = new ChannelLabelFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", id);
        bundle.putString("channel", channel);
        labelFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever the container already holds, so each onCreate leaves a single
        // label fragment in it.
        transaction.replace(R.id.label_fragment, labelFragment);
        transaction.commit();
    }

    @Override
    public Object getPresenter() {
        // The activity has no presenter of its own; the fragment creates its own.
        return null;
    }
}
