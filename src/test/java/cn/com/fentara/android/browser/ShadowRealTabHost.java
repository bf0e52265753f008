package cn.com.fentara.android.browser;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code: Robolectric's ShadowTabHost keeps tabs in a list of its own and
 * looks the TabWidget up in the activity and keeps the specs' indicators to itself, so the older app's FragmentTabHost (set up before its
 * layout is in the activity) got no TabWidget and no tab views. Applied to the older app's tests
 * by robolectric.properties in this package.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/** The same for the tab specs, so a spec keeps its indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
