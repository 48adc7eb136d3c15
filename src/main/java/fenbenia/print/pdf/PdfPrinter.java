/*
 * Takes an XML string whose root element text is Base64-encoded PDF bytes and writes the decoded
 * bytes to a new .pdf file in the application temp directory. Calling setContentXml does the write
 * at once, and getfPdf returns that file's path. If the XML cannot be parsed, the error is logged
 * and the stored path is null.
 */
package fenbenia.print.pdf;

import fenbenia.util.AppUtil;
import fenbenia.util.FileHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.util.encoders.Base64;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PdfPrinter {

    private int paperId;
    private String contentXml;
    private String fPdf;

    public PdfPrinter() {
    }

    public void setPaperId(int iPaperId) {
        this.paperId = iPaperId;
    }

    public void setContentXml(String contentXml) {
        this.contentXml = contentXml;

        // The file is written at this point, so each call creates a new temp file and replaces the
        // stored path.
        this.fPdf = saveAsPdf();
    }

    private String saveAsPdf() {
        String fileName = null;

        Document doc;
        try {
            doc = DocumentHelper.parseText(contentXml);
            Element root = doc.getRootElement();

            // Whitespace before and after the encoded text is dropped, so the Base64 payload may
            // sit on its own indented line inside the root element.
            String pdfContent = root.getTextTrim();

            byte[] data = Base64.decode(pdfContent);
            fileName = AppUtil.getTempDir() + "/" + System.currentTimeMillis() + ".pdf";

            FileHandler.writeContent(fileName, data);
        } catch (DocumentException ex) {
            Logger.getLogger(PdfPrinter.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Stays null when parsing failed, because the name is only assigned after a successful
        // parse.
        return fileName;
    }

    /**
     * @return the fPdf
     */
    public String getfPdf() {
        return fPdf;
    }
}
