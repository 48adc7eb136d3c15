package fenbenia.util;

import fenbenia.bean.Paper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The papers, read from paper.properties under AppUtil.rootPath: id=svc,template.
 */
public class PaperUtil {
	private static Logger logger = Logger.getLogger(PaperUtil.class);
	public static Map<Integer, Paper> map_paper = new HashMap<Integer, Paper>();

	static {
		String file = AppUtil.rootPath + "/paper.properties";
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (Exception e) {
			logger.error("error load " + file, e);
		}
		for (String id : props.stringPropertyNames()) {
			String[] val = props.getProperty(id).split(",");
			// A non-numeric id or a value without a comma throws here, which fails the class's
			// initialisation.
			map_paper.put(Integer.valueOf(id.trim()), new Paper(val[0].trim(), val[1].trim()));
		}
	}
}
