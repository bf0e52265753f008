/*
 * Holds one category as three strings, id, tittle and dcrp, set through the constructor or setters
 * with no checks, so any of them may be null.
 */
package cn.com.fentara.android.browser.model;

/**
 * 分类数据对应实体类
 */
public class ApplyGameCategorysData {
	
	private String id;
	private String tittle;
	private String dcrp;
	
	public ApplyGameCategorysData(String id, String tittle, String dcrp) {
		super();
		this.id = id;
		this.tittle = tittle;
		this.dcrp = dcrp;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTittle() {
		return tittle;
	}
	public void setTittle(String tittle) {
		this.tittle = tittle;
	}
	public String getDcrp() {
		return dcrp;
	}
	public void setDcrp(String dcrp) {
		this.dcrp = dcrp;
	}
	@Override
	public String toString() {
		// Output uses the label ApplyCategorys, not the class name.
		return "ApplyCategorys [id=" + id + ", tittle=" + tittle + ", dcrp=" + dcrp + "]";
	}
	public ApplyGameCategorysData() {
		super();
	}
	

}
