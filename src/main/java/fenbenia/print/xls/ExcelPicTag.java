/*
 * Holds one picture placeholder for ExcelPic: its name, the picture file path, alignment, left
 * offset, and the cell range it covers once found in a sheet. findTagSetRowNum parses a cell text
 * such as 【name2,3】 and, when the name matches, records a span of 2 rows and 3 columns. ExcelPic
 * sets the start row and column. End row and column are start plus span, so they point one past
 * the covered cells. setPicDestHeightInPoints(Map) sums the heights of the covered rows to get the
 * picture's target height.
 */
package fenbenia.print.xls;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExcelPicTag {

    /**
     * Group 1 is a run of non-digits (the name), group 2 holds optional row-count digits, and
     * group 3 holds optional column-count digits after any commas. For example, 【LOGO2,3】 gives
     * LOGO, 2 and 3, and 【LOGO】 gives empty counts, which become 1.
     */
    private static Pattern pTag = Pattern.compile("【(\\D+)(\\d*),*(\\d*)】");

    private String tagName;
    private String tag;

    private String pic;              //图片文件名
    private int startRow;              //所在行
    private int rowNum;
    private short startCol;             //所在列
    private short colNum;
    private float picDestHeightInPoints; //目标高度

    public static final String ALIGN_L = "L";  //左对齐
    public static final String ALIGN_M = "M";  //居中
    public static final String ALIGN_R = "R";  //居右
    /**
     * ExcelPic compares this to ALIGN_M and ALIGN_R ignoring case, and any other value counts as
     * left.
     */
    private String align = ALIGN_L;  //对齐方式
    /**
     * Passed as the anchor's horizontal offset inside the start column.
     */
    private int left = 0;  //偏移左边界的距离

    public ExcelPicTag(String tagName) {
        this.tagName = tagName;
        this.tag = "【" + tagName + "】";
    }

    public String getTag() {
        return tag;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    /**
     * A one-row tag at row 4 gives 5, the exclusive bound also used when summing row heights.
     */
    public int getEndRow() {
        return startRow + rowNum;
    }

    public short getStartCol() {
        return startCol;
    }

    public void setStartCol(short startCol) {
        this.startCol = startCol;
    }

    public short getEndCol() {
        return (short) (startCol + colNum);
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public float getPicDestHeightInPoints() {
        return picDestHeightInPoints;
    }

    public void setPicDestHeightInPoints(float picDestHeightInPoints) {
        this.picDestHeightInPoints = picDestHeightInPoints;
    }

    @Override
    public String toString() {
        return "PicTag{"
                + "tagName=" + tagName
                + ", startRow=" + startRow + ", endRow=" + getEndRow()
                + ", startCol=" + startCol + ", endCol=" + getEndCol()
                + '}';
    }

    public boolean findTagSetRowNum(String text) {
        boolean findTag = false;

        if (text == null) {
            return findTag;
        }

        String colCountText = "1";
        String rowCountText = "1";
        Matcher matcher = pTag.matcher(text);

        // Only the first bracketed tag in the text is examined.
        if (matcher.find()) {
            String name = matcher.group(1);
            if (name != null && name.equals(tagName)) {
                findTag = true;
            }

            rowCountText = matcher.group(2);
            if ("".equals(rowCountText)) {
                rowCountText = "1";
            }

            colCountText = matcher.group(3);

            if ("".equals(colCountText)) {
                colCountText = "1";
            }
        }

        // Spans change only on a match, so non-matching cells leave earlier values untouched. A
        // count too large for int or short makes parseInt or parseShort throw
        // NumberFormatException.
        if (findTag) {
            rowNum = Integer.parseInt(rowCountText);
            colNum = Short.parseShort(colCountText);
        }

        return findTag;
    }

    public void setPicDestHeightInPoints(Map<String, String> rowHeightMap) {
        // Used for covered rows that have no entry in the map. For example, rows 3 and 4 with row
        // 3 at 20 points and row 4 absent give 34.25.
        float defaultRowHeight = 14.25f;
        float height = 0;
        // The end row is exclusive, so a tag whose span was never set (0 rows) gets a height of 0.
        for (int i = this.getStartRow(); i < this.getEndRow(); i++) {
            String rowHeight = rowHeightMap.get(String.valueOf(i));
            if (rowHeight != null) {
                height += Float.parseFloat(rowHeight);
            } else {
                height += defaultRowHeight;
            }
        }

        this.picDestHeightInPoints = height;
    }

    /**
     * @return the align
     */
    public String getAlign() {
        return align;
    }

    /**
     * @param align the align to set
     */
    public void setAlign(String align) {
        this.align = align;
    }

    /**
     * @return the left
     */
    public int getLeft() {
        return left;
    }

    /**
     * @param left the left to set
     */
    public void setLeft(int left) {
        this.left = left;
    }
}
