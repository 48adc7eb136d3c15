/*
 * Prints a list of Excel files by driving Excel through COM with the Jacob bridge. The setters
 * fill the file list, printer name and copy count, and these must be set before printContent is
 * called. printContent starts a hidden Excel, opens each file read-only, prints it, and closes it
 * without saving. Whatever happens, it quits Excel and releases the COM thread at the end.
 */
package fenbenia.print.xls;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class JacobPrintExcel {
	private static Logger logger = Logger.getLogger(JacobPrintExcel.class);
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
	 * 执行
	 */
	public void printContent(){
		if (xlsFileNames == null || xlsFileNames.size() == 0){
			logger.error("待打印Excel文件列表为空，直接返回");
			return;
		}
		boolean readonly = true;
		boolean visible = false;
		ActiveXComponent xl = null;
		try {
			// The COM thread must be set up before the Excel object is created; the finally block
			// releases it even when creation fails.
			ComThread.InitSTA();
			xl = new ActiveXComponent("Excel.Application");  
			Dispatch.put(xl,"Visible", new Variant(visible));
			Dispatch workbooks = xl.getProperty("Workbooks").toDispatch();
			for(String fileName : xlsFileNames){
				logger.debug("Printing " + fileName +" copies=" + copies);
				// Open's second and third arguments are UpdateLinks false and ReadOnly true, so
				// the file is opened read-only and its links are not refreshed.
				Dispatch workbook = Dispatch.invoke(workbooks, "Open", 1,new Object[] {
						fileName,
						new Variant(false),
						new Variant(readonly),
				},new int[1]).toDispatch();
				
				// PrintOut arguments: default From and To, the copy count, no preview, then the
				// printer name, left out for "default" so that Excel's current printer is used.
				Dispatch.call(workbook, "PrintOut",
						Variant.DEFAULT,
						Variant.DEFAULT, 
						new Variant(copies),
						new Variant(false), 
						"default".equals(activePrinter) ? Variant.DEFAULT : activePrinter
						);
				// Closing with SaveChanges false keeps Excel from prompting to save or writing the
				// file back.
				Dispatch.call(workbook, "Close", new Variant(false));
			} 
			// Reached only when every file printed without an exception; the first failure skips
			// the remaining files.
			logger.info("Excel(Ver " + xl.getProperty("Version") + ") 成功打印" + xlsFileNames.size() + "个文件");
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		} finally {
			// Quit runs after failures too, so the hidden Excel started above does not stay
			// running.
			if (xl != null) xl.invoke("Quit");
			ComThread.Release();
			logger.debug("ComThread Release");
		}		
	}

	public static void main(String[] args) throws Exception {
		String fn = "c:/temp/1401438229400.xls";
		String fn2 = "c:/temp/1401461003895.xls";
		ArrayList<String> list  = new ArrayList<String>(); 
		list.add(fn);
		list.add(fn2);

		JacobPrintExcel jpe = new JacobPrintExcel();
		jpe.setXlsFileNames(list);
		jpe.printContent();
	}

}
