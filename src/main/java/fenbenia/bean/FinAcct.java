package fenbenia.bean;

/**
 * A finance account of the shop, from a finAcct element.
 */
public class FinAcct {
	public String accountname;
	public String accountno;

	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}

	public void setAccountno(String accountno) {
		this.accountno = accountno;
	}
}
