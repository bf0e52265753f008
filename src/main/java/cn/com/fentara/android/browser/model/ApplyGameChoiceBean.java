/*
 * Holds one page of results: its page size, page count and page number, a list of FocusInfo items
 * and a list of DownloadFile entries. Values are stored exactly as given, without range checks, so
 * the page numbers need not agree with the lists' sizes.
 */
package cn.com.fentara.android.browser.model;

import com.example.tuesday.down.DownloadFile;

import java.util.List;

public class ApplyGameChoiceBean
{
	/**
	 * All three counters are 0 when the object is built with the no-argument constructor.
	 */
	private int pageSize;
	private int pageCount;
	private int pageNo;
	private List<FocusInfo> focusInfos;
	private List<DownloadFile> datas;

	public int getPageSize()
	{
		return pageSize;
	}
	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}
	public int getPageCount()
	{
		return pageCount;
	}
	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}
	public int getPageNo()
	{
		return pageNo;
	}
	public void setPageNo(int pageNo)
	{
		this.pageNo = pageNo;
	}
	public List<FocusInfo> getFocusInfos()
	{
		return focusInfos;
	}
	public void setFocusInfos(List<FocusInfo> focusInfos)
	{
		this.focusInfos = focusInfos;
	}
	public List<DownloadFile> getDatas()
	{
		return datas;
	}
	public void setDatas(List<DownloadFile> datas)
	{
		this.datas = datas;
	}

	public ApplyGameChoiceBean(int pageSize, int pageCount, int pageNo,
			List<FocusInfo> focusInfos, List<DownloadFile> datas)
	{
		super();
		this.pageSize = pageSize;
		this.pageCount = pageCount;
		this.pageNo = pageNo;
		// Both lists are kept by reference, so later changes the caller makes to them show through
		// the getters.
		this.focusInfos = focusInfos;
		this.datas = datas;
	}
	public ApplyGameChoiceBean() {}
	@Override
	public String toString()
	{
		return "ApplyGameChoiceBean [pageSize=" + pageSize + ", pageCount="
				+ pageCount + ", pageNo=" + pageNo + ", focusInfos="
				+ focusInfos + ", datas=" + datas + "]";
	}
	
}
