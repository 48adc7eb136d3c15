/*
 * Holds one bill: header values in public fields, plus lists of rows, payments, finance accounts,
 * pictures, verify rows, undelivered materials and size groups. The lists are created with the
 * object, and their getters hand out the live lists, so parsing code fills them by adding to what
 * getDetails, getPaylist and the like return. Some values are worked out on each call rather than
 * stored: the verify sums split by sign, the sum of row groupnum, and a formatted totalsum.
 * totalsumRound is the exception, set once from the raw xml text.
 */
package fenbenia.bean;

import fenbenia.util.ArithUtil;
import fenbenia.util.DateHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A bill, from the main element. AppUtil.setBean fills the public fields through their
 * setters; the rest is derived by AppUtil.convertBean.
 */
public class InvMain {
	public String id;
	public String version;
	/**
	 * Starts at 1, so getPrintnum gives 1 when setPrintnum is never called.
	 */
	public int printnum = 1;
	public int type;
	public String optime;
	public String clientname;
	public String printhead;
	public String printfooter;
	public double balance;
	public double lastbalance;
	public int balancetype;
	public double cash;
	public double card;
	public double remit;
	public double daishou;
	public double finpayAlipay;
	public double finpayWeixinpay;
	public double cashchange;
	public String cardname;
	public String remitname;
	public double totalnum;
	public double totalsum;
	public String protype;
	public String discountedpricemode;
	/**
	 * Starts at 1 rather than 0 when setMaindiscount is never called.
	 */
	public double maindiscount = 1;
	public String salessizehead;
	public String productcode;
	public int gprotype;
	public String sn;
	public String tempbill;
	private double totalsumOrig;
	/**
	 * No setter takes a number for this field; setTotalsumRound parses it from the xml text.
	 */
	private double totalsumRound;
	private double totalsum1;
	private double backnum;
	private double backsum;
	private double othercost;
	private String sumdesc;
	private String extend;
	private int maxsize;
	private int printcolorsize;
	private boolean sizeheadGroup;
	/**
	 * Every list starts empty, never null; only setFininfoList can replace one, and then with
	 * whatever list it is given.
	 */
	private List<String> fininfoList = new ArrayList<String>();
	private List<InvDet> details = new ArrayList<InvDet>();
	private List<PayWay> paylist = new ArrayList<PayWay>();
	private List<FinAcct> finAccts = new ArrayList<FinAcct>();
	private List<QrImage> images = new ArrayList<QrImage>();
	private List<VerifyDet> verifydetails = new ArrayList<VerifyDet>();
	/**
	 * matdetails and groupList have no getters; addMatDet and addGroupList are the only way in
	 * from outside.
	 */
	private List<UndeliverMat> matdetails = new ArrayList<UndeliverMat>();
	private List<InvDetGroup> groupList = new ArrayList<InvDetGroup>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getPrintnum() {
		return printnum;
	}

	public void setPrintnum(int printnum) {
		this.printnum = printnum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getOptime() {
		return optime;
	}

	public void setOptime(String optime) {
		this.optime = optime;
	}

	public String getClientname() {
		return clientname;
	}

	public void setClientname(String clientname) {
		this.clientname = clientname;
	}

	public String getPrinthead() {
		return printhead;
	}

	public void setPrinthead(String printhead) {
		this.printhead = printhead;
	}

	public String getPrintfooter() {
		return printfooter;
	}

	public void setPrintfooter(String printfooter) {
		this.printfooter = printfooter;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public double getLastbalance() {
		return lastbalance;
	}

	public void setLastbalance(double lastbalance) {
		this.lastbalance = lastbalance;
	}

	public int getBalancetype() {
		return balancetype;
	}

	public void setBalancetype(int balancetype) {
		this.balancetype = balancetype;
	}

	public double getCash() {
		return cash;
	}

	public void setCash(double cash) {
		this.cash = cash;
	}

	public double getCard() {
		return card;
	}

	public void setCard(double card) {
		this.card = card;
	}

	public double getRemit() {
		return remit;
	}

	public void setRemit(double remit) {
		this.remit = remit;
	}

	public double getDaishou() {
		return daishou;
	}

	public void setDaishou(double daishou) {
		this.daishou = daishou;
	}

	public double getFinpayAlipay() {
		return finpayAlipay;
	}

	public void setFinpayAlipay(double finpayAlipay) {
		this.finpayAlipay = finpayAlipay;
	}

	public double getFinpayWeixinpay() {
		return finpayWeixinpay;
	}

	public void setFinpayWeixinpay(double finpayWeixinpay) {
		this.finpayWeixinpay = finpayWeixinpay;
	}

	public double getCashchange() {
		return cashchange;
	}

	public void setCashchange(double cashchange) {
		this.cashchange = cashchange;
	}

	public String getCardname() {
		return cardname;
	}

	public void setCardname(String cardname) {
		this.cardname = cardname;
	}

	public String getRemitname() {
		return remitname;
	}

	public void setRemitname(String remitname) {
		this.remitname = remitname;
	}

	public double getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(double totalnum) {
		this.totalnum = totalnum;
	}

	public double getTotalsum() {
		return totalsum;
	}

	public void setTotalsum(double totalsum) {
		this.totalsum = totalsum;
	}

	public String getProtype() {
		return protype;
	}

	public void setProtype(String protype) {
		this.protype = protype;
	}

	public String getDiscountedpricemode() {
		return discountedpricemode;
	}

	public void setDiscountedpricemode(String discountedpricemode) {
		this.discountedpricemode = discountedpricemode;
	}

	public double getMaindiscount() {
		return maindiscount;
	}

	public void setMaindiscount(double maindiscount) {
		this.maindiscount = maindiscount;
	}

	public String getSalessizehead() {
		return salessizehead;
	}

	public void setSalessizehead(String salessizehead) {
		this.salessizehead = salessizehead;
	}

	public String getProductcode() {
		return productcode;
	}

	public void setProductcode(String productcode) {
		this.productcode = productcode;
	}

	public int getGprotype() {
		return gprotype;
	}

	public void setGprotype(int gprotype) {
		this.gprotype = gprotype;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setTempbill(String tempbill) {
		this.tempbill = tempbill;
	}

	public void setTotalsumOrig(double totalsumOrig) {
		this.totalsumOrig = totalsumOrig;
	}

	public double getTotalsumRound() {
		return totalsumRound;
	}

	public void setTotalsum1(double totalsum1) {
		this.totalsum1 = totalsum1;
	}

	public double getBacknum() {
		return backnum;
	}

	public void setBacknum(double backnum) {
		this.backnum = backnum;
	}

	public double getBacksum() {
		return backsum;
	}

	public void setBacksum(double backsum) {
		this.backsum = backsum;
	}

	public double getOthercost() {
		return othercost;
	}

	public void setOthercost(double othercost) {
		this.othercost = othercost;
	}

	public String getSumdesc() {
		return sumdesc;
	}

	public void setSumdesc(String sumdesc) {
		this.sumdesc = sumdesc;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public void setMaxsize(int maxsize) {
		this.maxsize = maxsize;
	}

	public void setPrintcolorsize(int printcolorsize) {
		this.printcolorsize = printcolorsize;
	}

	public void setSizeheadGroup(boolean sizeheadGroup) {
		this.sizeheadGroup = sizeheadGroup;
	}

	public List<String> getFininfoList() {
		return fininfoList;
	}

	public void setFininfoList(List<String> fininfoList) {
		this.fininfoList = fininfoList;
	}

	public List<InvDet> getDetails() {
		return details;
	}

	public List<PayWay> getPaylist() {
		return paylist;
	}

	public List<FinAcct> getFinAccts() {
		return finAccts;
	}

	public List<QrImage> getImages() {
		return images;
	}

	public List<VerifyDet> getVerifydetails() {
		return verifydetails;
	}



	/**
	 * 实收金额: the totalsum attribute of the raw xml, rounded to whole yuan.
	 */
	public void setTotalsumRound(String xml) {
		// The first match anywhere in the text wins, with either quote and an optional minus; no
		// match leaves totalsumRound as it was. Math.round rounds halves toward positive infinity,
		// so 99.5 gives 100 and -99.5 gives -99. Text such as 1.2.3 passes the pattern but makes
		// parseDouble throw NumberFormatException.
		Matcher m = Pattern.compile("totalsum=['\"](-?[0-9.]+)['\"]").matcher(xml);
		if (m.find()) {
			totalsumRound = Math.round(Double.parseDouble(m.group(1)));
		}
	}

	// 核销余款: the positive balances of the verify rows
	public double getVerifysum1() {
		return verifysum(1);
	}

	// 核销欠款: the negative balances of the verify rows
	public double getVerifysum_1() {
		// The result keeps the balances' sign, so it is zero or negative, never positive.
		return verifysum(-1);
	}

	/**
	 * Both sums go through here: sign 1 keeps rows whose balance is above zero, sign -1 those
	 * below, and a zero balance counts in neither. For balances 30, -20, 0 and 5, getVerifysum1
	 * gives 35 and getVerifysum_1 gives -20, since the raw balance is added, not its size.
	 */
	private double verifysum(int sign) {
		double sum = 0;
		for (VerifyDet det : verifydetails) {
			if (det.getBalance() * sign > 0) {
				// ArithUtil.add avoids binary drift, so balances 0.1 and 0.2 sum to 0.3 rather
				// than 0.30000000000000004.
				sum = ArithUtil.add(sum, det.getBalance());
			}
		}
		return sum;
	}

	// 手数: the groupnum of all rows
	public double getTotalgroupnum() {
		// No rows give 0; each row's groupnum is added exactly, as in verifysum.
		double sum = 0;
		for (InvDet det : details) {
			sum = ArithUtil.add(sum, det.getGroupnum());
		}
		return sum;
	}

	public String getTotalsumFormated() {
		// Drops trailing zeros and keeps at most two decimals, so a totalsum of 100.0 reads 100.
		return DateHandler.getSimpleShow(totalsum);
	}

	public boolean isSalesSizehead() {
		// Only the exact text "1" is true; null, "0" or "01" are false.
		return "1".equals(salessizehead);
	}

	// 挂单
	public boolean istempbill() {
		// Same test as isSalesSizehead, applied to tempbill.
		return "1".equals(tempbill);
	}

	public void addMatDet(UndeliverMat mat) {
		// Rows are kept in the order added, duplicates included.
		matdetails.add(mat);
	}

	public void addGroupList(InvDetGroup group) {
		groupList.add(group);
	}
}
