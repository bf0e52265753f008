package cn.com.fentara.android.browser.module;

import android.support.v4.app.Fragment;

/**
 * Base of the old app's fragments.
 */
public class BaseFragment extends Fragment {
}
