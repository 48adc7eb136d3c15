/*
 * Turns one bill's xml into a filled sheet in the temp folder; setPaperId must come first, since
 * setContentXml looks up the template by that id. setContentXml parses the bill, collects the size
 * names, checks the totals, fills the template through jxls with the beans main, sizenames and
 * details, and then puts each picture at its tag in the same file. Each call appends another file
 * name and overwrites printnum with that bill's value, so callers read getXlsFileNames and
 * getPrintnum afterwards.
 */
package fenbenia.print.xls;

import fenbenia.bean.InvMain;
import fenbenia.bean.ParamBean;
import fenbenia.bean.QrImage;
import fenbenia.util.AppUtil;
import fenbenia.util.PaperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.log4j.Logger;

/**
 * Fills the paper's template with one bill and places the bill's pictures at its 【name】 tags.
 */
public class ExcelPrinter {
	private static Logger logger = Logger.getLogger(ExcelPrinter.class);
	private int paperId;
	private int printnum = 1;
	private List<String> xlsFileNames = new ArrayList<String>();

	public void setPaperId(int paperId) {
		this.paperId = paperId;
	}

	/**
	 * Does the work at once: parses the bill, checks its totals and writes the filled sheet.
	 */
	public void setContentXml(String contentXml) throws Exception {
		InvMain main = AppUtil.convertBean(contentXml);
		List<String> list_sizenames = new ArrayList<String>();
		AppUtil.setList_sizenames(contentXml, list_sizenames, main);
		AppUtil.checkTotal(main, ParamBean.getParam().notCheckTotal);

		Map<String, Object> beans = new HashMap<String, Object>();
		beans.put("main", main);
		beans.put("sizenames", list_sizenames);
		beans.put("details", AppUtil.getDetList(main));
		// An id missing from PaperUtil.map_paper makes get return null, and getXls then throws
		// NullPointerException.
		String src = AppUtil.rootPath + "/xls/" + PaperUtil.map_paper.get(paperId).getXls();
		String dest = getDestDir() + "/" + System.currentTimeMillis() + "id" + main.getId() + ".xls";
		new XLSTransformer().transformXLS(src, beans, dest);

		List<ExcelPicTag> tags = new ArrayList<ExcelPicTag>();
		for (QrImage image : main.getImages()) {
			ExcelPicTag tag = new ExcelPicTag(image.getName());
			tag.setPic(image.getPic());
			tags.add(tag);
		}
		new ExcelPic(tags, dest, dest).replace(true);
		logger.info("paper " + paperId + " filled " + dest);

		xlsFileNames.add(dest);
		printnum = main.getPrintnum();
	}

	public List<String> getXlsFileNames() {
		return xlsFileNames;
	}

	public int getPrintnum() {
		return printnum;
	}

	public static String getDestDir() {
		return AppUtil.getTempDir();
	}
}
