/*
 * A print job is run by its single call, printContent.
 */
package fenbenia.print;

public interface IPrintServer {
	void printContent();
}
