/*
 * Paging state for a request: a 1-based page number (default 1) and a page size (default 30). The
 * page number can also be read or set as a decimal string.
 */
package fm.qingting.common;

public class QTBaseParam {

	/** 当前页 */
	private int currentPage = 1;

	/** 页大小 */
	private int pageSize = 30;

	public int getCurrentPage() {
		return currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String getmCurrentPage() {
		return String.valueOf(currentPage);
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		// Values below 1 are clamped, so setCurrentPage(0) or setCurrentPage(-5) both leave page
		// 1.
		if (this.currentPage < 1) {
			this.currentPage = 1;
		}
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setmCurrentPage(String mCurrentPage) {
		// Integer.parseInt throws NumberFormatException on text that is not a decimal integer.
		setCurrentPage(Integer.parseInt(mCurrentPage));
	}

	public String[] toArgs() {
		return null;
	}

	@Override
	public String toString() {
		return "currentPage:" + currentPage + ",pageSize:" + pageSize;
	}
}
