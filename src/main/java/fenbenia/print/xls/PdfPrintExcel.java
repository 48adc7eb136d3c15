/*
 * Prints Excel files by converting each one to a PDF beside it and sending that PDF to a printer.
 * printContent walks the stored list and calls print for each file. print converts the file with
 * PdfUtil, loads the PDF and runs delLastText on it. It then prints the result with the stored
 * copies and printer name and closes the document in finally. A failure on one file is logged, and
 * the loop goes on to the next. The static test methods set paper size and orientation parameters
 * in ParamBean before printing a single sample file.
 */
package fenbenia.print.xls;

import fenbenia.bean.ParamBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfPrintExcel {
	private static Logger logger = Logger.getLogger(PdfPrintExcel.class);
	private List<String> xlsFileNames;
	private String activePrinter = "default";
	private int copies = 1;
	
	/**
	 * 设置待打印Excel文件列表
	 * @param xlsFileNames
	 */
	public void setXlsFileNames(List<String> xlsFileNames) {
		this.xlsFileNames = xlsFileNames;
	}
	
	/**
	 * 设置打印机名称, null则使用系统默认打印机
	 * @param activePrinter
	 */
	public void setActivePrinter(String activePrinter) {
		if (activePrinter != null)
			this.activePrinter = activePrinter;
	}

	/**
	 * 设置打印份数
	 * @param copies
	 */
	public void setCopies(int copies) {
		this.copies = copies;
	}
	
	/**
	 * A null name is logged and skipped, so one null entry does not stop the other files.
	 */
	void print(String fXls){
		if (fXls == null) {
			logger.warn("fXls="+fXls+",return now");
			return;
		}
		PDDocument doc = null;
		// A closing ".xls" in any case is replaced, and ".pdf" is added to any other name, so the pdf
		// never takes the source's path. For example, "c:/temp/a.XLS" becomes "c:/temp/a.pdf".
		String fPdf = fXls.replaceFirst("(?i)\\.xls$", "") + ".pdf";
		try {
			PdfUtil.convert(fXls, fPdf);
			doc = PdfUtil.loadDocument(fPdf);
			// The document returned here replaces the loaded one, and it is the one that gets
			// printed and closed.
			doc = PdfUtil.delLastText(doc);
			
			PdfUtil.print(doc, copies, activePrinter);
			logger.info(activePrinter+" printed "+fPdf+" copies="+copies);
		} catch (Exception ex) {
			logger.error("error print pdf="+fPdf, ex);
		} finally {
			if (doc != null) {
				try { doc.close(); } catch (IOException ex) {logger.error("error close pdf="+fPdf, ex);} 
			}
		}
	}
	/**
	 * 执行
	 */
	public void printContent(){
		if (xlsFileNames == null || xlsFileNames.size() == 0){
			logger.error("待打印Excel文件列表为空，直接返回");
			return;
		}
		for(String fXls: this.xlsFileNames){
			this.print(fXls);
		}
	}

	/**
	 * commonParam sets orientation "1" before the size test, so the sample prints with that
	 * orientation unless a test overrides it, as testA4Landscape does.
	 */
	public static void main(String[] args) {
		commonParam();
		
		test9_5x5_5();
	}
	
	
	static void commonParam() {
		ParamBean.setParam("custom_oritype", "1");
	}
	
	static void testA4() {
		ParamBean.setParam("pdf_paper_unit", "cm");//cm
		ParamBean.setParam("pdf_paper_width", "21.0");
		ParamBean.setParam("pdf_paper_height", "29.7");	
		test1();
	}
	
	static void testA4Landscape() {
		// Orientation "2" is set first, then testA4 adds the A4 size of 21.0 by 29.7 cm before
		// printing.
		ParamBean.setParam("custom_oritype", "2");
		testA4();
	}
	
	static void testA3() {
		ParamBean.setParam("pdf_paper_unit", "cm");//cm
		ParamBean.setParam("pdf_paper_width", "29.7");
		ParamBean.setParam("pdf_paper_height", "42.0");	
		test1();
	}
	
	static void test9_5x5_5() {
		ParamBean.setParam("pdf_paper_unit", "inch");//inch
		ParamBean.setParam("pdf_paper_width", "9.5");
		ParamBean.setParam("pdf_paper_height", "5.5");				
		test1();
	}
	
	static void test1() {
		String fn = "c:/temp/test/1-1522138124048id362.xls";
		ArrayList<String> xlsFiles  = new ArrayList<String>(); 
		xlsFiles.add(fn);
		PdfPrintExcel p = new PdfPrintExcel();
		p.setActivePrinter("Microsoft XPS Document Writer");
		p.setXlsFileNames(xlsFiles);
		p.printContent();
	}

}
