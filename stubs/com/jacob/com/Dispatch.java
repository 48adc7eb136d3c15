// Stand-in for jacob's Dispatch, acting as the few Excel objects JacobPrintExcel uses: the
// application, its Workbooks and an open workbook. Open fails on a missing file, as Excel would;
// PrintOut writes the workbook into the spool folder <java.io.tmpdir>/excel-spool/<printer>,
// once per copy, or into excel-spool itself for the default printer. A printer is known when its
// folder is there; PrintOut fails on any other, as Excel would.
package com.jacob.com;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Dispatch {
	private final File file;

	protected Dispatch(File file) {
		this.file = file;
	}

	public static void put(Dispatch dispatch, String name, Object value) {
		// Visible: the stand-in shows no window either way.
	}

	public static Variant invoke(Dispatch dispatch, String name, int wFlags, Object[] args, int[] uArgErr) {
		return dispatch.act(name, args);
	}

	public static Variant call(Dispatch dispatch, String name, Object... args) {
		return dispatch.act(name, args);
	}

	protected Variant act(String name, Object[] args) {
		if ("Workbooks".equals(name)) {
			return new Variant(new Dispatch(null));
		}
		if ("Version".equals(name)) {
			return new Variant("stand-in");
		}
		if ("Open".equals(name)) {
			File f = new File(String.valueOf(args[0]));
			if (!f.isFile()) {
				throw new RuntimeException("Open: cannot access " + f);
			}
			return new Variant(new Dispatch(f));
		}
		if ("PrintOut".equals(name)) {
			int copies = (Integer) ((Variant) args[2]).value;
			File dir = new File(System.getProperty("java.io.tmpdir"), "excel-spool");
			dir.mkdirs();
			if (args[4] != Variant.DEFAULT) {
				dir = new File(dir, String.valueOf(args[4]));
				if (!dir.isDirectory()) {
					throw new RuntimeException("PrintOut: no printer named " + args[4]);
				}
			}
			try {
				for (int i = 1; i <= copies; i++) {
					Files.copy(file.toPath(), new File(dir, i + "-" + file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				throw new RuntimeException("PrintOut: " + e.getMessage(), e);
			}
		}
		// Close and Quit have nothing to release.
		return new Variant(null);
	}
}
