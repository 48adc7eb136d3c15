/*
 * Checks that PdfPrinter decodes the Base64 inside a pdf element, with line breaks around it, into
 * a file that matches byte for byte, and that without the closing tag getfPdf gives null.
 */
package fenbenia.print.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

public class PdfPrinterTest {
	@Test
	public void writesTheBase64PdfOrNothingOnBadXml() throws Exception {
		byte[] pdf = "%PDF-1.4 测试\n%%EOF".getBytes("UTF-8");
		PdfPrinter printer = new PdfPrinter();
		printer.setContentXml("<pdf>\n" + Base64.toBase64String(pdf) + "\n</pdf>");
		assertArrayEquals(pdf, Files.readAllBytes(new File(printer.getfPdf()).toPath()));

		printer.setContentXml("<pdf>" + Base64.toBase64String(pdf));
		assertNull(printer.getfPdf());
	}
}
