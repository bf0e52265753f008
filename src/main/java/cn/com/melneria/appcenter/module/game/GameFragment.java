/*
 * Game tab that reuses SoftwareFragment with no overrides.
 */
package cn.com.melneria.appcenter.module.game;

import cn.com.melneria.appcenter.module.software.SoftwareFragment;

public class GameFragment extends SoftwareFragment {
}
