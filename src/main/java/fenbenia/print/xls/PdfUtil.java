package fenbenia.print.xls;

import fenbenia.bean.ParamBean;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.print.PrintService;

import org.apache.log4j.Logger;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.printing.PDFPrintable;
import org.apache.pdfbox.printing.Scaling;

/**
 * The PDF steps of PdfPrintExcel. The xls is converted by LibreOffice, run headless.
 */
public class PdfUtil {
	private static Logger logger = Logger.getLogger(PdfUtil.class);

	/**
	 * Converts the xls to the pdf, then gives its pages the paper size of the settings, cut from
	 * the top left of each page. Without a size the converter's size stays.
	 */
	public static void convert(String xls, String pdf) throws Exception {
		File fPdf = new File(pdf).getAbsoluteFile();
		fPdf.delete();
		new ProcessBuilder("soffice", "--headless", "--convert-to", "pdf", "--outdir", fPdf.getParent(), xls).inheritIO().start().waitFor();
		// soffice names the pdf after the xls, in the folder given
		File made = new File(fPdf.getParent(), new File(xls).getName().replaceFirst("\\.[^.]*$", "") + ".pdf");
		if (!made.exists()) {
			throw new IOException("convert " + xls + " failed");
		}
		if (!made.equals(fPdf) && !made.renameTo(fPdf)) {
			throw new IOException("rename " + made + " to " + fPdf + " failed");
		}

		ParamBean param = ParamBean.getParam();
		if (param.pdf_paper_width <= 0 || param.pdf_paper_height <= 0) {
			return;
		}
		float unit = "cm".equalsIgnoreCase(param.pdf_paper_unit) ? 72 / 2.54f : 72;
		float width = (float) param.pdf_paper_width * unit;
		float height = (float) param.pdf_paper_height * unit;
		// 2 横向
		if ("2".equals(param.custom_oritype) && width < height) {
			float w = width;
			width = height;
			height = w;
		}
		PDDocument doc = PDDocument.load(fPdf);
		try {
			for (PDPage page : doc.getPages()) {
				PDRectangle box = page.getMediaBox();
				PDRectangle paper = new PDRectangle(box.getLowerLeftX(), box.getUpperRightY() - height, width, height);
				page.setMediaBox(paper);
				page.setCropBox(paper);
			}
			doc.save(fPdf);
		} finally {
			doc.close();
		}
		logger.debug("converted " + xls + " to " + pdf);
	}

	public static PDDocument loadDocument(String pdf) throws IOException {
		return PDDocument.load(new File(pdf));
	}

	/**
	 * Removes the last text object (BT ... ET) of the last page.
	 */
	public static PDDocument delLastText(PDDocument doc) throws IOException {
		PDPage page = doc.getPage(doc.getNumberOfPages() - 1);
		PDFStreamParser parser = new PDFStreamParser(page);
		parser.parse();
		List<Object> tokens = parser.getTokens();
		int bt = -1;
		int et = -1;
		for (int i = 0; i < tokens.size(); i++) {
			if (tokens.get(i) instanceof Operator) {
				String op = ((Operator) tokens.get(i)).getName();
				if ("BT".equals(op)) {
					bt = i;
				} else if ("ET".equals(op)) {
					et = i;
				}
			}
		}
		if (bt >= 0 && et > bt) {
			tokens.subList(bt, et + 1).clear();
			PDStream stream = new PDStream(doc);
			OutputStream out = stream.createOutputStream(COSName.FLATE_DECODE);
			new ContentStreamWriter(out).writeTokens(tokens);
			out.close();
			page.setContents(stream);
		}
		return doc;
	}

	/**
	 * Prints on the print service of that name, "default" meaning the system's default.
	 */
	public static void print(PDDocument doc, int copies, String printerName) throws PrinterException {
		PrinterJob job = PrinterJob.getPrinterJob();
		if (!"default".equals(printerName)) {
			PrintService service = null;
			for (PrintService s : PrinterJob.lookupPrintServices()) {
				if (s.getName().equals(printerName)) {
					service = s;
				}
			}
			if (service == null) {
				throw new PrinterException("no printer named " + printerName);
			}
			job.setPrintService(service);
		}
		// Each page is printed on paper of its own size, landscape ones too.
		Book book = new Book();
		PDFPrintable printable = new PDFPrintable(doc, Scaling.ACTUAL_SIZE, false, 0, false);
		for (PDPage page : doc.getPages()) {
			PDRectangle box = page.getCropBox();
			Paper paper = new Paper();
			paper.setSize(box.getWidth(), box.getHeight());
			paper.setImageableArea(0, 0, box.getWidth(), box.getHeight());
			PageFormat format = new PageFormat();
			format.setPaper(paper);
			book.append(printable, format);
		}
		job.setPageable(book);
		job.setCopies(copies);
		job.print();
	}
}
