/*
 * Checks that PdfPrintExcel turns each listed workbook into a PDF at the paper size held in
 * ParamBean. printed sets unit, width, height and orientation, runs printContent on a missing file
 * and then a real one, and returns the media box of the first page of the PDF beside the workbook.
 * ParamBean is shared static state, so resetPaper restores width and orientation after each test.
 */
package fenbenia.print.xls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fenbenia.bean.ParamBean;
import fenbenia.util.AppUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;

/**
 * Needs LibreOffice (soffice) on the path. Without the CUPS queue "PDF" the print step only logs.
 */
public class PdfPrintExcelTest {
	static PDRectangle printed(String unit, String width, String height, String oritype, String xls) throws Exception {
		ParamBean.setParam("pdf_paper_unit", unit);
		ParamBean.setParam("pdf_paper_width", width);
		ParamBean.setParam("pdf_paper_height", height);
		ParamBean.setParam("custom_oritype", oritype);
		PdfPrintExcel p = new PdfPrintExcel();
		p.setActivePrinter("PDF");
		// The missing file comes first; the test expects printContent to carry on and still
		// convert the second.
		p.setXlsFileNames(Arrays.asList(AppUtil.getTempDir() + "/missing.xls", xls));
		p.printContent();
		assertTrue(new File(xls).isFile());
		// The PDF is looked for next to the workbook with .XLS replaced by .pdf, which is why the
		// temporary name ends in upper-case .XLS.
		PDDocument doc = PDDocument.load(new File(xls.replace(".XLS", ".pdf")));
		try {
			assertTrue(new PDFTextStripper().getText(doc).contains("纸张测试"));
			return doc.getPage(0).getMediaBox();
		} finally {
			doc.close();
		}
	}

	@After
	public void resetPaper() {
		ParamBean.setParam("pdf_paper_width", "0");
		ParamBean.setParam("custom_oritype", "1");
	}

	@Test
	public void convertsEachFileToThePaperSize() throws Exception {
		String xls = AppUtil.getTempDir() + "/paper" + System.nanoTime() + ".XLS";
		new XLSTransformer().transformXLS("xls/error.xls", new HashMap<String, Object>(Collections.singletonMap("error", "纸张测试")), xls);
		// At 72 points per inch, 9.5 by 5.5 inches gives 684 by 396, and orientation 1 keeps width
		// and height as given.
		PDRectangle box = printed("inch", "9.5", "5.5", "1", xls);
		assertEquals(684, box.getWidth(), 0.5);
		assertEquals(396, box.getHeight(), 0.5);
		// 21.0 by 29.7 cm is 595.3 by 841.9 points (cm / 2.54 × 72), and orientation 2 is expected
		// to swap them into a wide page.
		box = printed("cm", "21.0", "29.7", "2", xls);
		assertEquals(841.9, box.getWidth(), 0.5);
		assertEquals(595.3, box.getHeight(), 0.5);
	}
}
