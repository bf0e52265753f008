/*
 * Game category screen that reuses SoftwareCategoryFragment unchanged.
 */
package cn.com.melneria.appcenter.module.game;

import cn.com.melneria.appcenter.module.software.classification.SoftwareCategoryFragment;

public class GameCategoryFragment extends SoftwareCategoryFragment {
}
