/*
 * Runs ExcelPrintServer end to end on a small bill and reads back the files the print step leaves
 * in excel-spool under the temp dir: one file per printed copy, named copy number, dash, file
 * name, in a folder per printer, or in excel-spool itself when no printer is set.
 */
package fenbenia.print.xls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fenbenia.bean.ParamBean;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.junit.After;
import org.junit.Test;

public class ExcelPrintServerTest {
	/**
	 * The two %s slots take totalnum and the picture path; the two det rows are the same item, 2
	 * pieces each at 25, so a totalnum of 4 agrees with them and 5 does not.
	 */
	static final String BILL = "<?xml version='1.0' encoding='UTF-8'?><main id='77' version='6.41' printnum='2' type='21' optime='2014-06-14'"
			+ " clientname='合并测试' printhead='示例商店' cash='100' totalnum='%s' totalsum='100' printfooter='谢谢'>"
			+ "<det code='A1' name='衬衫' num='2' price='25' discount='1' flag='0' color='红' size='M'/>"
			+ "<det code='A1' name='衬衫' num='2' price='25' discount='1' flag='0' color='红' size='M'/>"
			+ "<images><image name='qr' pic='%s'/></images></main>";

	// the spool folder of the Excel stand-in for a printer of its own
	static File[] print(String xml, int paperId) {
		// A printer name from nanoTime gives each call an empty folder, and creating it first
		// keeps listFiles from returning null.
		String printer = "test" + System.nanoTime();
		new File(System.getProperty("java.io.tmpdir"), "excel-spool/" + printer).mkdirs();
		new ExcelPrintServer(xml, printer, paperId).printContent();
		File[] files = new File(System.getProperty("java.io.tmpdir"), "excel-spool/" + printer).listFiles();
		Arrays.sort(files);
		return files;
	}

	/**
	 * Each cell's text ends in | and each row ends in a line break, so assertions can match runs
	 * of cells across rows.
	 */
	static String cells(File xls) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Row row : new HSSFWorkbook(new FileInputStream(xls)).getSheetAt(0)) {
			for (Cell cell : row) {
				sb.append(cell.toString()).append('|');
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	@After
	public void resetPrintnum() {
		// setParam changes the shared ParamBean, so printnum goes back to 0 for the next test.
		ParamBean.setParam("printnum", "0");
	}

	@Test
	public void printsTheFilledBillWithItsPictureAndCopies() throws Exception {
		File png = File.createTempFile("qrcode", ".png");
		ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		File[] files = print(String.format(BILL, "4", png), 460);
		// With printnum 0 in the settings, the bill's printnum='2' gives two copies.
		assertEquals(2, files.length);
		String cells = cells(files[0]);
		assertTrue(cells, cells.contains("示例商店|\n单号:|77|日期:2014-06-14|客户:|合并测试|"));
		// The two rows come out as one: 4 pieces at 25, for 100.
		assertTrue(cells, cells.contains("1.0|A1|衬衫|红|M|4.0|25.0|100.0||"));
		assertTrue(cells, cells.contains(" 销数:4 销额:100 退额:0 总额:100|\n本单额:100元|\n现金:100元|\n谢谢|"));
		assertTrue(cells, !cells.contains("【qr"));
		assertEquals(1, new HSSFWorkbook(new FileInputStream(files[0])).getAllPictures().size());

		ParamBean.setParam("printnum", "3");
		// A printnum of 3 in the settings wins over the bill's 2.
		assertEquals(3, print(String.format(BILL, "4", png), 460).length);
	}

	@Test
	public void failuresPrintOneErrorSheet() throws Exception {
		ParamBean.setParam("printnum", "3");
		// A totalnum of 5 against a row total of 4 gives one error sheet, whatever printnum says.
		File[] files = print(String.format(BILL, "5", "none.png"), 460);
		assertEquals(1, files.length);
		assertTrue(cells(files[0]).contains("整单数量和明细数量合计不一致"));
		files = print(String.format(BILL, "4", "none.png"), 999);
		assertEquals(1, files.length);
		assertEquals("1-error.xls", files[0].getName());
		assertTrue(cells(files[0]).contains("打印出错|\n"));
	}

	@Test
	public void jacobPrintExcelPrintsEachFileCopiesTimes() throws Exception {
		String printer = "jacob" + System.nanoTime();
		File spool = new File(System.getProperty("java.io.tmpdir"), "excel-spool");
		new File(spool, printer).mkdirs();
		JacobPrintExcel jpe = new JacobPrintExcel();
		jpe.setXlsFileNames(Arrays.asList("xls/error.xls", "xls/460.xls"));
		jpe.setActivePrinter(printer);
		jpe.setCopies(2);
		jpe.printContent();
		String[] files = new File(spool, printer).list();
		Arrays.sort(files);
		// Two files times two copies; each name is prefixed with its copy number.
		assertEquals("[1-460.xls, 1-error.xls, 2-460.xls, 2-error.xls]", Arrays.toString(files));

		// no printer set: the system's default printer
		File xls = File.createTempFile("jacob", ".xls");
		Files.copy(new File("xls/error.xls").toPath(), xls.toPath(), StandardCopyOption.REPLACE_EXISTING);
		jpe = new JacobPrintExcel();
		jpe.setXlsFileNames(Arrays.asList(xls.getPath()));
		jpe.printContent();
		assertTrue(new File(spool, "1-" + xls.getName()).isFile());
	}
}
