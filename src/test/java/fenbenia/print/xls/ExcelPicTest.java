/*
 * Tests the tag syntax 【name rows,cols】 of ExcelPicTag and the placing of a picture by ExcelPic.
 */
package fenbenia.print.xls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class ExcelPicTest {
	@Test
	public void tagGivesItsRowsAndColumnsOnlyOnItsOwnName() {
		ExcelPicTag tag = new ExcelPicTag("logo");
		// A tag with another name is not matched and leaves the end row at 0.
		assertFalse(tag.findTagSetRowNum("【qr2,3】"));
		assertEquals(0, tag.getEndRow());
		assertTrue(tag.findTagSetRowNum("店名 【logo2,3】"));
		tag.setStartRow(4);
		tag.setStartCol((short) 1);
		// 【logo2,3】 spans 2 rows and 3 columns, so each end is its start plus the count: 4 + 2 = 6
		// and 1 + 3 = 4; a bare 【logo】 spans one row, giving 5.
		assertEquals(6, tag.getEndRow());
		assertEquals(4, tag.getEndCol());
		assertTrue(tag.findTagSetRowNum("【logo】"));
		assertEquals(5, tag.getEndRow());

		Map<String, String> heights = new HashMap<String, String>();
		heights.put("4", "15");
		tag.findTagSetRowNum("【logo2】");
		tag.setPicDestHeightInPoints(heights);
		// 29.25 is 15 for row 4 from the map plus 14.25 for row 5, which has no entry.
		assertEquals(29.25f, tag.getPicDestHeightInPoints(), 0);
	}

	@Test
	public void replacePutsThePictureAtItsTagAndClearsIt() throws Exception {
		File png = File.createTempFile("logo", ".png");
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		File out = File.createTempFile("pic", ".xls");
		ExcelPicTag tag = new ExcelPicTag("qr");
		tag.setPic(png.getPath());
		new ExcelPic(Arrays.asList(tag), "xls/460.xls", out.getPath()).replace(false);
		HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(out));
		assertEquals(1, wb.getAllPictures().size());
		assertEquals("", wb.getSheetAt(0).getRow(14).getCell(0).getStringCellValue());
		assertEquals(14, tag.getStartRow());
		// The tag in the template's first sheet sits at row 14; its cell is emptied and the span
		// ends at row 17.
		assertEquals(17, tag.getEndRow());
	}
}
