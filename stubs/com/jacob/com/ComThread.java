// Stand-in for jacob's ComThread: Excel over COM needs Windows and Excel, so there is no COM
// apartment to open or release here.
package com.jacob.com;

public class ComThread {
	public static void InitSTA() {
	}

	public static void Release() {
	}
}
