package fenbenia.bean;

/**
 * One payment of a bill, from a payway element of its paylist.
 */
public class PayWay {
	public String paytype;
	public double money;

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
