package fenbenia.bean;

/**
 * A paper: the ExcelPrinter class that prints it and its template under xls/.
 */
public class Paper {
	private String svc;
	private String xls;

	public Paper(String svc, String xls) {
		this.svc = svc;
		this.xls = xls;
	}

	public String getSvc() {
		return svc;
	}

	public String getXls() {
		return xls;
	}
}
