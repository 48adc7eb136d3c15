/*
 * Replaces picture placeholders in the first sheet of an .xls template with images and saves the
 * result to a second file. replace loads the workbook and first calls updateTagsAndClearCell. That
 * method scans every string cell, stores the matched cell position and row/column span on each
 * ExcelPicTag, blanks the matched cells, and then sets each tag's target height from the sheet's
 * row heights. insertPic then runs once per tag. It reads those positions and heights back from
 * the same tag objects, so the scan must happen before any picture is inserted. The tags are
 * changed in place and keep these values after replace returns.
 */
package fenbenia.print.xls;

import fenbenia.util.ImgUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelPic {

    private static Logger logger = Logger.getLogger(ExcelPic.class);
    private List<ExcelPicTag> tags;
    private String xlsIn;
    private String xlsOut;

    public ExcelPic(List<ExcelPicTag> tags, String xlsIn, String xlsOut) {
        this.tags = tags;
        this.xlsIn = xlsIn;
        this.xlsOut = xlsOut;
    }

    public void replace(boolean resize)
            throws Exception {

        // Returns without writing the output file when there is nothing to do or the template file
        // does not exist.
        if (tags == null || tags.size() == 0 || xlsIn == null || xlsOut == null) {
            return;
        }

        if (!new File(xlsIn).exists()) {
            return;
        }

        InputStream in = new FileInputStream(xlsIn);
        HSSFWorkbook workBook;
        try {
            // The input stream is closed in every case once the workbook has been read into
            // memory, so the output path may be the same file as the input.
            workBook = new HSSFWorkbook(in);
        } finally {
            in.close();
        }
        // Only the first sheet is scanned and drawn on.
        HSSFSheet sheet = workBook.getSheetAt(0);

        updateTagsAndClearCell(sheet);

        for (ExcelPicTag tag : tags) {
            insertPic(workBook, sheet, tag, resize);
        }

        OutputStream out = new FileOutputStream(xlsOut);
        try {
            workBook.write(out);
            out.flush();
        } finally {
            out.close();
        }
    }

    private void insertPic(HSSFWorkbook workBook, HSSFSheet sheet, ExcelPicTag tag, boolean resize)
            throws Exception {
        //读取图片流
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String picture = tag.getPic();

        // A tag with no picture path, a missing file or a picture ImageIO cannot read is skipped,
        // and its cell stays cleared.
        if (picture == null) {
            return;
        }

        File fPic = new File(picture);
        if (!fPic.exists()) {
            return;
        }

        BufferedImage img = ImageIO.read(fPic);
        if (img == null) {
            return;
        }
        // The image is re-encoded in the same format that is passed to addPicture below, so the
        // stored bytes match the declared picture type.
        boolean isJpeg = ImgUtil.isJpeg(picture);
        if (isJpeg) {
            ImageIO.write(img, "JPG", bos);
        } else {
            ImageIO.write(img, "PNG", bos);
        }

        int imgHeightInPixels = img.getHeight();
        // For example, an image 96 pixels high is 72 points high. If the tag spans two default
        // rows (28.5 points), the ratio is 28.5 / 72 ≈ 0.396.
        float imgHeightInPoints = imgHeightInPixels * 72 / 96f;   //points = pixels * 72 / 96
        float ratio = tag.getPicDestHeightInPoints() / imgHeightInPoints;
        logger.debug("tag.getPicDestHeightInPoints()=" + tag.getPicDestHeightInPoints() + " imgHeightInPoints=" + imgHeightInPoints + " ratio=" + ratio + " left=" + tag.getLeft());

        int picType = HSSFWorkbook.PICTURE_TYPE_PNG;
        if (isJpeg) {
            picType = HSSFWorkbook.PICTURE_TYPE_JPEG;
        }

        //画图的顶级管理器，一个sheet只能获取一个
        HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
        //anchor主要用于设置图片的属性
        HSSFClientAnchor anchor = new HSSFClientAnchor(tag.getLeft(), 0, 0, 0,
                tag.getStartCol(), tag.getStartRow(), tag.getEndCol(), tag.getEndRow());

        logger.info(",tag=" + tag);

        // With resize, the picture keeps its anchor's top-left corner and is scaled from its
        // natural size by ratio, so its height matches the summed row heights. Without resize, it
        // is stretched to fill the anchor's cell range.
        if (resize) {
            //插入图片
            patriarch.createPicture(anchor, workBook.addPicture(bos.toByteArray(), picType)).resize(ratio);//这里直接包图片调整为合适大小
        } else {
            //插入图片
            patriarch.createPicture(anchor, workBook.addPicture(bos.toByteArray(), picType));
        }

    }

    private int getDx1(HSSFSheet sheet, ExcelPicTag tag, BufferedImage img, float ratio) {
        int dx1 = 0;
        int colWidth = 0;

        for (int colIdx = tag.getStartCol(); colIdx < 5; colIdx++) {
            colWidth += sheet.getColumnWidth(colIdx);
        }

        // Column width is stored in 1/256ths of a character; a character is taken as 8.5 pixels,
        // then converted to points.
        double colWidthInPixels = ((double) colWidth / 256) * 8.5;  //width=256*characters
        double colWidthInPoints = colWidthInPixels * 72 / 96; //points = pixels * 72 / 96

        double imgWidthInPoints = img.getWidth() * 72 / 96f * ratio;

        if (ExcelPicTag.ALIGN_M.equalsIgnoreCase(tag.getAlign())) {  //Middle
            dx1 = (int)(colWidthInPoints - imgWidthInPoints) / 2;
        }

        if (ExcelPicTag.ALIGN_R.equalsIgnoreCase(tag.getAlign())) {  //Right
            dx1 = (int)(colWidthInPoints - imgWidthInPoints);
        }

        // An image wider than the columns would give a negative offset, so it is clamped to the
        // left edge.
        if (dx1 < 0) {
            dx1 = 0;
        }

        return dx1;
    }

    //更新标签内容,取得行高列宽等信息,把图片标签文本替换为空
    private void updateTagsAndClearCell(HSSFSheet sheet)
            throws Exception {
        //逐行扫描文本
        Map<String, String> rowHeightMap = new HashMap<String, String>();

        for (int rowIdx = 0; rowIdx <= sheet.getLastRowNum(); rowIdx++) {
            HSSFRow row = sheet.getRow(rowIdx);
            if (row == null) {
                continue;
            }

            rowHeightMap.put(String.valueOf(rowIdx), String.valueOf(row.getHeightInPoints()));

            // getLastCellNum is one past the last cell index, so the strict bound visits every
            // cell.
            for (int colIdx = 0; colIdx < row.getLastCellNum(); colIdx++) {

                //通过getCell(n)，n小于LastCellNum
                HSSFCell cell = row.getCell(colIdx);
                if (cell == null) {
                    continue;
                }
                // Only string cells can hold a placeholder; numeric, formula and blank cells are
                // passed over.
                if (cell.getCellType() != HSSFCell.CELL_TYPE_STRING) {
                    continue;
                }

                String cellText = cell.getStringCellValue();
                // A cell is blanked when at least one tag matches its text.
                if (updateExcelPicTags(tags, cellText, rowIdx, colIdx) > 0) {
                    cell.setCellValue("");
                }
            }
        }

        // Heights are computed only after the whole sheet is scanned, so each tag can read the
        // heights of all rows it spans.
        for (ExcelPicTag tag : tags) {
            tag.setPicDestHeightInPoints(rowHeightMap);
        }

    }

    //更新图片标签单元格
    private int updateExcelPicTags(List<ExcelPicTag> tags, String cellText, int row, int col) {
        int count = 0;
        if (cellText == null) {
            return count;
        }

        // Every tag is tested against the cell. If a tag's text appears in several cells, the last
        // one in row-by-row order sets its position.
        for (ExcelPicTag tag : tags) {
            if (tag.findTagSetRowNum(cellText)) {
                tag.setStartRow(row);
                tag.setStartCol((short) col);
                // This is only a placeholder value; the real height is set from the row-height map
                // once the scan finishes.
                tag.setPicDestHeightInPoints(0f);
                count++;
            }
        }

        return count;
    }

}
