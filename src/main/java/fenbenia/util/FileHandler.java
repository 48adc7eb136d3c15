/*
 * Writes bytes to a file, replacing what it held; an IOException is logged, not thrown, so the
 * caller sees no error.
 */
package fenbenia.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class FileHandler {
	private static Logger logger = Logger.getLogger(FileHandler.class);

	public static void writeContent(String fileName, byte[] data) {
		try (OutputStream out = new FileOutputStream(fileName)) {
			out.write(data);
		} catch (IOException e) {
			logger.error("error write " + fileName, e);
		}
	}
}
