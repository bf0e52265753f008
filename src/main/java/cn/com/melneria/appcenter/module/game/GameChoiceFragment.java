/*
 * Game featured screen that reuses SoftwareChoiceFragment unchanged.
 */
package cn.com.melneria.appcenter.module.game;

import cn.com.melneria.appcenter.module.software.choice.SoftwareChoiceFragment;

public class GameChoiceFragment extends SoftwareChoiceFragment {
}
