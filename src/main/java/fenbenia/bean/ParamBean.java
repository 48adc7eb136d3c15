/*
 * Keeps one shared settings object, built on the first getParam call: each key of param.properties
 * is written by reflection into the public field of that name, converted to the field's type. A
 * missing file is logged and leaves every field at its default.
 */
package fenbenia.bean;

import fenbenia.util.AppUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.log4j.Logger;

/**
 * The print settings, loaded once from param.properties under AppUtil.rootPath. Each key names a
 * public field.
 */
public class ParamBean {
	private static Logger logger = Logger.getLogger(ParamBean.class);
	private static ParamBean param;

	public int printnum;
	public int notCheckTotal;
	public String det_merge;
	public String det_merge_ignorecolorsize;
	public String print_lastbalance0;
	public String temp_dir;
	public String custom_oritype;
	public String pdf_paper_unit;
	public double pdf_paper_width;
	public double pdf_paper_height;
	public String sn;

	public static synchronized ParamBean getParam() {
		if (param == null) {
			// Reading rootPath may start AppUtil, which asks for the param itself.
			String file = AppUtil.rootPath + "/param.properties";
			// If reading rootPath starts AppUtil and it calls getParam on this thread, the
			// reentrant lock lets that inner call build param; this check then keeps that object.
			if (param == null) {
				param = new ParamBean();
				Properties props = new Properties();
				try (InputStream in = new FileInputStream(file)) {
					props.load(in);
				} catch (Exception e) {
					logger.error("error load " + file, e);
				}
				for (String key : props.stringPropertyNames()) {
					param.set(key, props.getProperty(key).trim());
				}
			}
		}
		return param;
	}

	public static void setParam(String key, String value) {
		getParam().set(key, value);
	}

	private void set(String key, String value) {
		try {
			// getField finds only public fields, so a key naming a private field or no field is
			// logged and skipped.
			Field f = ParamBean.class.getField(key);
			f.set(this, ConvertUtils.convert(value, f.getType()));
		} catch (Exception e) {
			logger.error("error set param " + key + "=" + value, e);
		}
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
