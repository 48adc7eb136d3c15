/*
 * Holds one earlier bill settled by this one; balance is the only field with a getter, read by
 * InvMain's verify sums to split positive from negative balances, while the other fields are only
 * set.
 */
package fenbenia.bean;

/**
 * An earlier bill settled by this one, from a verifydet element.
 */
public class VerifyDet {
	public String id;
	public String prodate;
	public double balance;
	public int balancetype;
	public double num;
	private String type;
	private int idx;

	public void setId(String id) {
		this.id = id;
	}

	public void setProdate(String prodate) {
		this.prodate = prodate;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setBalancetype(int balancetype) {
		this.balancetype = balancetype;
	}

	public void setNum(double num) {
		this.num = num;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}
}
