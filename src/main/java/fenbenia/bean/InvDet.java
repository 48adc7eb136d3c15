/*
 * Holds one row of a bill as public fields that setters fill, with a few derived answers on top:
 * getStdprice reads stdprice1, setStdpriceIf0 fills that price only while it is still zero, and
 * isSpecial and isSpecpricestyle turn the int and string flags into booleans. Every field has a
 * setter, but only some have getters.
 */
package fenbenia.bean;

/**
 * One row of a bill, from a det element. AppUtil.setBean fills the public fields through
 * their setters.
 */
public class InvDet {
	public String code;
	public String name;
	public double num;
	public double price;
	public double discount;
	public double stdprice1;
	public int flag;
	public String color;
	public String size;
	public int secondsale;
	public String rem;
	public double total;
	public double totalsmall;
	public double groupnum;
	public double priceafterdiscount;
	public double pricebeforediscount;
	public int special;
	/**
	 * Stored by setIdx and read back by getIdx, the only getter among the private fields.
	 */
	private int idx;
	private String remOrig;
	private String extend;
	private String specpricestyle;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getNum() {
		return num;
	}

	public void setNum(double num) {
		this.num = num;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public void setStdprice1(double stdprice1) {
		this.stdprice1 = stdprice1;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getSecondsale() {
		return secondsale;
	}

	public void setSecondsale(int secondsale) {
		this.secondsale = secondsale;
	}

	public String getRem() {
		return rem;
	}

	public void setRem(String rem) {
		this.rem = rem;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public double getTotalsmall() {
		return totalsmall;
	}

	public void setTotalsmall(double totalsmall) {
		this.totalsmall = totalsmall;
	}

	public double getGroupnum() {
		return groupnum;
	}

	public void setGroupnum(double groupnum) {
		this.groupnum = groupnum;
	}

	public double getPriceafterdiscount() {
		return priceafterdiscount;
	}

	public void setPriceafterdiscount(double priceafterdiscount) {
		this.priceafterdiscount = priceafterdiscount;
	}

	public void setPricebeforediscount(double pricebeforediscount) {
		this.pricebeforediscount = pricebeforediscount;
	}

	public void setSpecial(int special) {
		this.special = special;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public void setRemOrig(String remOrig) {
		this.remOrig = remOrig;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public void setSpecpricestyle(String specpricestyle) {
		this.specpricestyle = specpricestyle;
	}

	/**
	 * The getter drops the 1 of the field name, so stdprice1 is read as stdprice.
	 */
	public double getStdprice() {
		return stdprice1;
	}

	// 标准价为0时才赋值
	public void setStdpriceIf0(double stdprice) {
		// A price already set wins: with stdprice1 at 3.5, a call with 4 changes nothing, while at
		// 0 the same call sets 4.
		if (stdprice1 == 0) {
			stdprice1 = stdprice;
		}
	}

	public boolean isSpecial() {
		// Only the value 1 counts; 0, 2 or any other number gives false.
		return special == 1;
	}

	public boolean isSpecpricestyle() {
		// Null, the empty string and "0" give false; "1" or any other non-empty text gives true.
		return specpricestyle != null && specpricestyle.length() > 0 && !"0".equals(specpricestyle);
	}
}
