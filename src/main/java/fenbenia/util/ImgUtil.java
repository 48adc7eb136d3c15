/*
 * Tells JPEG files by a .jpg or .jpeg ending, in any letter case.
 */
package fenbenia.util;

public class ImgUtil {
	public static boolean isJpeg(String fileName) {
		String name = fileName.toLowerCase();
		return name.endsWith(".jpg") || name.endsWith(".jpeg");
	}
}
