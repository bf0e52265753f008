package cn.com.fentara.android.common.sectionlist;

/**
 * An item of a sectioned list: it names the section it belongs to.
 */
public interface SectionListItem {
	String getSection();
}
