package fenbenia.print;

import fenbenia.bean.InvMain;

import org.apache.log4j.Logger;

/**
 * Records the bill being printed in the log.
 */
public class PrinterInfo {
	private static Logger logger = Logger.getLogger(PrinterInfo.class);

	public static void save(InvMain main) {
		logger.info("printing bill id=" + main.getId() + " optime=" + main.getOptime() + " client=" + main.getClientname() + " totalsum=" + main.getTotalsum());
	}
}
