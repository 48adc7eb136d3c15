/*
 * Turns the XML text of a bill into an InvMain holding its detail rows, payments, finance
 * accounts, images, verification rows and printable summary lines, and adds helpers for size
 * headers, total checks, the temp folder and the serial number. convertBean parses with parseXml,
 * fills each bean from matching attributes through setBean, adjusts prices with fixPrice, and
 * merges rows by a built key. It then builds the summary text and the finance lines, which
 * getDetList later edits in place. Static fields are set in order, rootPath then myparam;
 * convertBean and checkSN read myparam, and checkSN may write the serial number into it. The
 * size-header methods parse the same kind of XML on their own and store groups and the widest size
 * count on the InvMain.
 */
package fenbenia.util;

import fenbenia.bean.FinAcct;
import fenbenia.bean.InvDet;
import fenbenia.bean.InvDetGroup;
import fenbenia.bean.InvMain;
import fenbenia.bean.ParamBean;
import fenbenia.bean.PayWay;
import fenbenia.bean.QrImage;
import fenbenia.bean.UndeliverMat;
import fenbenia.bean.VerifyDet;
import fenbenia.print.PrinterInfo;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class AppUtil {
	static Logger logger = Logger.getLogger(AppUtil.class);

	public static String rootPath;

	static {
		URL url;
		try {
			// getResource returns null when /fenbenia is not on the classpath; the
			// NullPointerException that follows is caught and logged below.
			url = AppUtil.class.getResource("/fenbenia");
			if (url.getProtocol().equals("jar")) {
				// Running from a jar, rootPath is the folder holding the jar. From class folders
				// it is three levels above the folder of the /fenbenia resource. On any failure
				// rootPath stays null and the error is only logged.
				rootPath = new File(((JarURLConnection) url.openConnection()).getJarFileURL().toURI().getPath()).getParent();
			} else {
				rootPath = new File(url.toURI().getPath()).getParentFile().getParentFile().getParent();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	// Set after rootPath, which the settings are loaded from.
	private static ParamBean myparam = ParamBean.getParam();

	/**
	 * Configures log4j from log4j.properties at the classpath root.
	 */
	public static void setLog4jConfig() {
		URL log4jURL = AppUtil.class.getResource("/log4j.properties");
		PropertyConfigurator.configure(log4jURL);
	}

	/**
	 * Reads the text through a StringReader with external general and parameter entities turned
	 * off and external DTD loading off, so the document is built only from the given string.
	 */
	private static Document parseXml(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}

	/**
	 * Throws on XML that will not parse. Detail rows are filtered, priced and merged first, then
	 * payments, accounts and images are read, then the summary and finance lines are built from
	 * the totals gathered in the loop.
	 */
	public static InvMain convertBean(String xml) throws Exception {
		Document doc = parseXml(xml);
		Element root = doc.getRootElement();

		InvMain main = new InvMain();
		main.setTotalsumRound(xml);// 设置为实收金额
		logger.debug("main.getTotalsumRound()=" + main.getTotalsumRound());

		setBean(main, root);
		// The header total read from the XML is kept as the original amount; the local totalsum
		// below is a separate sum of detail totals.
		main.setTotalsumOrig(main.getTotalsum());// 设置为原金额
		main.setBacknum(0);
		double totalsum = 0;
		double backsum = 0;

		Map<String, InvDet> map_det = new LinkedHashMap<String, InvDet>();
		int idx = 0;
		Iterator<Element> i_det = root.elementIterator("det");
		while (i_det.hasNext()) {
			Element ele_det = i_det.next();
			InvDet det = new InvDet();
			setBean(det, ele_det);
			Element eExtend = ele_det.element("extend");
			if (eExtend != null) {
				det.setExtend(eExtend.getText());
			}

			det.setSpecpricestyle(ele_det.attributeValue("specpricestyle"));
			// A discount of 0 is read as no discount, so later price maths multiplies or divides
			// by 1.
			if (det.getDiscount() == 0) {
				det.setDiscount(1);
			}
			// fixPrice must run before the total is derived below, and after a discount of 0 is
			// turned into 1, since it multiplies and divides by it.
			fixPrice(det, main);

			det.setRemOrig(det.getRem());

			// A zero-quantity row is dropped before merging and numbering, so it never gets an
			// idx; in size-head sales mode it is kept.
			if (det.getNum() == 0 && !main.isSalesSizehead()) {
				continue;// 过滤数量为0的， 尺码模式不过滤
			}

			// With no total in the XML it is derived: totalsmall when nonzero and the version is
			// not 8.4583, else price × num, e.g. 50 × 3 = 150.
			if (det.getTotal() == 0) {
				double total = ArithUtil.mul(det.getPrice(), det.getNum());
				if (det.getTotalsmall() != 0 && !isVer84583(main)) {
					det.setTotal(det.getTotalsmall());
				} else {
					det.setTotal(total);
				}
			}

			// Every kept row adds to totalsum, including gifts and returns, before a gift's
			// quantity is zeroed below.
			totalsum = ArithUtil.add(totalsum, det.getTotal());

			if (det.getFlag() != 2) {// 非销售赠送
				// Return rows carry negative quantities and totals, so subtracting makes both sums
				// positive: num -3 and total -300 raise backnum by 3 and backsum by 300.
				if (det.getNum() < 0) {
					main.setBacknum(ArithUtil.sub(main.getBacknum(), det.getNum()));
					backsum = ArithUtil.sub(backsum, det.getTotal());
				}
			} else {
				// A gift row's quantity is zeroed, so it adds no count and its key gets no
				// backflag; its total goes to othercost instead.
				det.setNum(0);
				main.setOthercost(ArithUtil.add(main.getOthercost(), det.getTotal()));
			}

			// Rows with the same key are merged, e.g. code A01, price 99.0, a return, remark x,
			// colour red, size M gives A01$$99.0$$backflag$$x$$red$$M.
			String key = det.getCode() + "$$" + det.getPrice();
			if (det.getNum() < 0) {
				key += "$$backflag";
			}
			if (det.getRem() != null && det.getRem().length() > 0) {
				key += "$$" + det.getRem();
			}
			// Unless the setting is yes, colour and size join the key, and any coloured row turns
			// on colour/size printing for the bill.
			if (!"yes".equalsIgnoreCase(myparam.det_merge_ignorecolorsize)) {
				if (det.getColor() != null && det.getColor().length() > 0) {
					main.setPrintcolorsize(1);
					key += "$$" + det.getColor() + "$$" + det.getSize();
				}
			}

			String det_merge = ParamBean.getParam().det_merge;// 是否合并明细
			if (main.isSalesSizehead()) {
				det_merge = "0";
			}
			// Without merging on, or in size-head mode, the row's hash code is appended so each
			// row stays separate.
			if (!"1".equals(det_merge)) {
				key += det.hashCode();
			}
			// The prefix is added after the key is built, so it does not change which rows merge.
			if (det.getSecondsale() == 1) {
				det.setRem("补货 " + det.getRem());
			}

			// On a match, quantity, total and totalsmall are added into the first row; other
			// fields of the later row are dropped.
			if (!"kidcloth".equals(main.getProtype()) && map_det.containsKey(key)) {// 不是小孩衣橱，要合并
				InvDet invdet = map_det.get(key);
				invdet.setNum(ArithUtil.add(invdet.getNum(), det.getNum()));
				invdet.setTotal(ArithUtil.add(invdet.getTotal(), det.getTotal()));
				invdet.setTotalsmall(ArithUtil.add(invdet.getTotalsmall(), det.getTotalsmall()));
			} else {
				// idx numbers only rows that start a new key, 1 upward in XML order.
				idx++;
				det.setIdx(idx);
				main.getDetails().add(det);// 录入明细
				map_det.put(key, det);
			}

		}

		main.setBacksum(backsum);// 设置退金额

		// Each missing list element (paylist, finAccts, images) just leaves that list as it was.
		Element elePaylist = root.element("paylist");
		if (elePaylist != null) {
			Iterator<Element> i_det1 = elePaylist.elementIterator("payway");
			while (i_det1.hasNext()) {
				Element ele_det = i_det1.next();
				PayWay way = new PayWay();
				setBean(way, ele_det);
				main.getPaylist().add(way);
			}
		}

		Element eleFinAccts = root.element("finAccts");
		if (eleFinAccts != null) {
			Iterator<Element> i_det1 = eleFinAccts.elementIterator("finAcct");
			while (i_det1.hasNext()) {
				Element ele_det = i_det1.next();
				FinAcct finAcct = new FinAcct();
				setBean(finAcct, ele_det);
				main.getFinAccts().add(finAcct);
			}
		}

		Element eleImages = root.element("images");
		if (eleImages != null) {
			Iterator<Element> i_det1 = eleImages.elementIterator("image");
			while (i_det1.hasNext()) {
				Element ele_det = i_det1.next();
				QrImage image = new QrImage();
				setBean(image, ele_det);
				main.getImages().add(image);
			}
		}

		// The summary line is built from header figures, plus the local detail totalsum when a
		// bill discount applies.
		String sumdesc = "";
		if ("kidcloth".equals(main.getProtype())) {// 小孩衣橱
			sumdesc += " 手数:" + DateHandler.showdf_simple.format(main.getTotalgroupnum());
		}

		// The sales count adds back the return count, so it shows goods sold before returns.
		sumdesc += " 销数:" + DateHandler.showdf_simple.format(main.getTotalnum() + main.getBacknum());
		if (main.getBacknum() > 0) {
			sumdesc += " 退数:" + DateHandler.showdf_simple.format(main.getBacknum());
		}

		// A discount other than 0 or 1 shows the detail total, the discount and the header total
		// after discount.
		if (main.getMaindiscount() > 0 && main.getMaindiscount() != 1) {
			main.setTotalsum1(totalsum);
			sumdesc += " 总额:" + DateHandler.showdf_simple.format(totalsum);
			sumdesc += " 折扣:" + DateHandler.showdf_simple.format(main.getMaindiscount());
			sumdesc += " 折后额:" + DateHandler.showdf_simple.format(main.getTotalsum());
		} else {
			// Without a discount, sales = total + returns, e.g. total 900 with 100 returned shows
			// sales 1000, returns 100, total 900.
			sumdesc += " 销额:" + DateHandler.showdf_simple.format(main.getTotalsum() + main.getBacksum());
			sumdesc += " 退额:" + DateHandler.showdf_simple.format(main.getBacksum());
			sumdesc += " 总额:" + DateHandler.showdf_simple.format(main.getTotalsum());
		}

		// For type 22 every 销 in the summary becomes 进.
		if (main.getType() == 22) {
			sumdesc = sumdesc.replaceAll("销", "进");// 进货退货单原来是退货，现在变成进了
		}
		main.setSumdesc(sumdesc);

		idx = 0;
		// idx restarts at 1 for verification rows; a positive balance labels a row 退货(余额), zero or
		// negative 欠款.
		Iterator<Element> i_det1 = root.elementIterator("verifydet");
		while (i_det1.hasNext()) {
			idx++;
			Element ele_det = i_det1.next();
			VerifyDet det = new VerifyDet();
			setBean(det, ele_det);
			if (det.getBalance() > 0) {
				det.setType("退货(余额)");
			} else {
				det.setType("欠款");
			}
			det.setIdx(idx);
			main.getVerifydetails().add(det);
		}

		// The bill amount line goes first; getDetList later writes index 0 and inserts gift lines
		// from index 1.
		if (main.getType() == 21 || main.getType() == 22 || main.getType() == 99) { // 打印信息
			List<String> fininfo = new ArrayList<>();
			fininfo.add("本单额:" + main.getTotalsumFormated() + "元");
			if (main.getVerifysum_1() != 0) {
				String verifyinfo = "核销欠款:" + DateHandler.getSimpleShow(-main.getVerifysum_1()) + "元";
				fininfo.add(verifyinfo);
			}
			if (main.getVerifysum1() != 0) {
				String verifyinfo = "核销余款:" + DateHandler.getSimpleShow(main.getVerifysum1()) + "元";
				fininfo.add(verifyinfo);
			}

			// Payment lines follow the bill and verification lines.
			setFinPay(main, fininfo);

			// Balance and previous-balance lines appear only when a client name is present.
			if (main.getClientname() != null && main.getClientname().length() > 0) {
				logger.debug("Productcode=" + main.getProductcode());
				if (main.getBalance() != 0 && !"retail".equals(main.getProductcode())) {
					String balanceinfo = "";
					if (main.getBalance() > 0) {
						balanceinfo = "本单余:" + DateHandler.getSimpleShow(main.getBalance()) + "元";
					} else {
						if (main.getBalancetype() == 2) {
							balanceinfo = "代收款:" + DateHandler.getSimpleShow(-main.getBalance()) + "元";
						} else {
							balanceinfo = "本单欠:" + DateHandler.getSimpleShow(-main.getBalance()) + "元";
						}
					}
					fininfo.add(balanceinfo);
				}
				boolean printLastbalance0 = "yes".equalsIgnoreCase(ParamBean.getParam().print_lastbalance0);
				// lastbalance holds the balance after this bill, so the previous one is
				// lastbalance plus this bill's unpaid part; e.g. total 500, cash 300, lastbalance
				// -800 gives 200, then -600, shown as 上次欠:600元. With a zero result and the setting
				// off, an empty line is added.
				if (root.attribute("lastbalance") != null && StringUtils.isNum(root.attributeValue("lastbalance")) && (main.getType() == 21 || main.getType() == 22)) {
					String lastbalanceinfo = "";
					double balance = main.getTotalsum() - main.getCash() - main.getCard() - main.getRemit() - main.getDaishou() - main.getFinpayAlipay() - main.getFinpayWeixinpay()
							+ main.getCashchange();
					double balance1 = main.getLastbalance() + balance;
					if (balance1 > 0) {
						lastbalanceinfo = "上次余:" + DateHandler.getSimpleShow(balance1) + "元";
					}
					if (balance1 < 0) {
						lastbalanceinfo = "上次欠:" + DateHandler.getSimpleShow(Math.abs(balance1)) + "元";
					}
					if (balance1 == 0 && printLastbalance0) {
						lastbalanceinfo = "上次欠:0元";
					}
					fininfo.add(lastbalanceinfo);
				}
				String balanceinfo = "";
				// This line only needs the attribute to exist, not to be numeric; with zero and
				// the setting off an empty line is added.
				if (root.attribute("lastbalance") != null && (main.getType() == 21 || main.getType() == 22)) {
					if (main.getLastbalance() > 0) {
						balanceinfo = "累计余:" + DateHandler.getSimpleShow(main.getLastbalance()) + "元";
					}
					if (main.getLastbalance() < 0) {
						balanceinfo = "累计欠:" + DateHandler.getSimpleShow(Math.abs(main.getLastbalance())) + "元";
					}
					if (main.getLastbalance() == 0 && printLastbalance0) {
						balanceinfo = "累计欠:0元";
					}
					fininfo.add(balanceinfo);
				}
			}

			main.setFininfoList(fininfo);

		}

		Element eExtend = root.element("extend");
		if (eExtend != null) {
			main.setExtend(eExtend.getText());
		}
		Element eleUndelivermat = root.element("undelivermat");
		if (eleUndelivermat != null) {
			Iterator<Element> i_det2 = eleUndelivermat.elementIterator("mat");
			while (i_det2.hasNext()) {
				Element ele_det = i_det2.next();
				UndeliverMat mat = new UndeliverMat();
				setBean(mat, ele_det);
				main.addMatDet(mat);
			}
		}
		// Type 55 replaces the finance lines; a temp bill then replaces them again, so the temp
		// text wins when both hold.
		if (main.getType() == 55) {// 代收单，生成代收信息
			setFininfoList55(main);
		}
		if (main.istempbill()) {
			setFininfoListTemp(main);
		}
		// The bill is saved before the serial check, so a mismatch throws only after saving.
		PrinterInfo.save(main);
		checkSN(main);
		return main;
	}

	/**
	 * Appends one line per nonzero payment kind, then every paylist entry, then change last.
	 */
	private static void setFinPay(InvMain main, List<String> fininfo) {
		if (main.getCash() != 0) {
			fininfo.add("现金:" + DateHandler.getSimpleShow(main.getCash()) + "元");
		}
		String cardname = "";
		if (main.getCardname() != null && main.getCardname().length() > 0) {
			cardname = "(" + main.getCardname() + ")";
		}
		if (main.getCard() != 0) {
			fininfo.add("刷卡" + cardname + ":" + DateHandler.getSimpleShow(main.getCard()) + "元");
		}
		// Without its own name the remit line reuses the card name in brackets.
		String remitname = cardname;
		if (main.getRemitname() != null && main.getRemitname().length() > 0) {
			remitname = "(" + main.getRemitname() + ")";
		}
		if (main.getRemit() != 0) {
			fininfo.add("汇款" + remitname + ":" + DateHandler.getSimpleShow(main.getRemit()) + "元");
		}
		if (main.getDaishou() != 0) {
			fininfo.add("代收:" + DateHandler.getSimpleShow(main.getDaishou()) + "元");
		}
		if (main.getFinpayAlipay() != 0) {
			fininfo.add("支付宝:" + DateHandler.getSimpleShow(main.getFinpayAlipay()) + "元");
		}
		if (main.getFinpayWeixinpay() != 0) {
			fininfo.add("微信支付:" + DateHandler.getSimpleShow(main.getFinpayWeixinpay()) + "元");
		}
		Iterator<PayWay> iter = main.getPaylist().iterator();
		while (iter.hasNext()) {
			PayWay way = iter.next();
			// Paylist amounts are printed as stored, not through getSimpleShow.
			fininfo.add(way.getPaytype() + ":" + way.getMoney() + "元");
		}
		if (main.getCashchange() != 0) {
			fininfo.add("找零:" + DateHandler.getSimpleShow(main.getCashchange()) + "元");
		}
	}

	/**
	 * Builds the list as subtotal, one line per detail row, amount receivable, then the payment
	 * lines from setFinPay.
	 */
	private static void setFininfoList55(InvMain main) {
		List<String> fininfo = new ArrayList<>();
		String verify = "代收小计:" + DateHandler.getSimpleShow(main.getVerifysum1()) + "元";
		fininfo.add(verify);

		for (InvDet det : main.getDetails()) {
			double d1 = det.getTotal();
			// Negative gift totals are shown positive, e.g. -30 prints as 30.
			if (det.getFlag() == 2 && d1 < 0) {
				d1 = d1 * -1;
			}

			String s1 = det.getName() + ":" + DateHandler.getSimpleShow(d1) + "元";
			fininfo.add(s1);
		}

		String s1 = "应收:" + DateHandler.getSimpleShow(main.getTotalsum()) + "元";
		fininfo.add(s1);
		setFinPay(main, fininfo);
		main.setFininfoList(fininfo);

	}

	/**
	 * 临时单
	 * 
	 * @param main
	 */
	private static void setFininfoListTemp(InvMain main) {
		List<String> fininfo = new ArrayList<>();
		String verify = "此为挂单打印";
		fininfo.add(verify);
		main.setFininfoList(fininfo);

	}

	/**
	 * Rewrites det.price according to the bill version, its discount mode and whether a bill
	 * discount is set.
	 */
	private static void fixPrice(InvDet det, InvMain main) {
		String version = main.getVersion();
		// A version that is null or not a number leaves d at -1, and the price is left unchanged.
		double d = -1;
		try {
			d = Double.parseDouble(version);
		} catch (Exception e) {
			logger.error("获取数字版本号出错，version=" + version);
		}
		if (d < 0) {
			return;
		}
		if (main.getMaindiscount() == 0 || main.getMaindiscount() == 1) {
			// Both cases need a version above 7.25 and discount mode 0; the first also needs
			// salessizehead other than 0, the second kidcloth.
			boolean isOrig1 = d > 7.25 && !"0".equals(main.getSalessizehead()) && "0".equalsIgnoreCase(main.getDiscountedpricemode());// 版本是大于7.25;salessizehead参数不等于0;optiondiscountedpricemode=0,这三条都满足,则已经是折后额了,需要将明细单价赋值标准单价
			boolean isOrig2 = d > 7.25 && "kidcloth".equalsIgnoreCase(main.getProtype()) && "0".equalsIgnoreCase(main.getDiscountedpricemode());
			boolean origToPrice = (isOrig1 || isOrig2);
			if (origToPrice) {
				det.setStdpriceIf0(det.getPrice());// 明细中的都是结算价,所以需要讲标准赋值原价,供售价显示原价

				// E.g. stdprice 100 with detail discount 0.8 gives price 80.
				det.setPrice(ArithUtil.mul(det.getStdprice(), det.getDiscount()));// 都是折后结算价.将结算价乘以明细折扣，即为标准单价
			}
			// A nonzero priceafterdiscount overrides any price set above.
			if (det.getPriceafterdiscount() != 0) {
				det.setPrice(det.getPriceafterdiscount());// 有折后价时直接使用
			}
		} else {
			boolean isDiscount = d > 7.25 && !"0".equalsIgnoreCase(main.getDiscountedpricemode());//不是0,就是真正折扣后的价格	
			if (isDiscount) {
				// E.g. a settled price 72 with discount 0.9 gives 80; the discount is never 0
				// here, as convertBean turns 0 into 1 first.
				det.setPrice(ArithUtil.div(det.getPrice(), det.getDiscount()));// 现在是明细结算价，则原来的标准单价=结算价/明细折扣
				det.setStdpriceIf0(det.getPrice());
			}
			// A nonzero pricebeforediscount overrides any price set above.
			if (det.pricebeforediscount != 0) {
				det.setPrice(det.pricebeforediscount);// 有折前价时直接使用
			}

		}
	}

	// 按对象的公共字段名从元素属性中取值赋给对象
	private static void setBean(Object obj, Element ele) throws Exception {
		// getFields lists public fields, inherited ones included; an attribute must match a field
		// name exactly, and BeanUtils converts the string to the property's type through its
		// setter.
		Field[] fields = obj.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			String val = ele.attributeValue(f.getName());
			if (val != null) {
				BeanUtils.setProperty(obj, f.getName(), val);
			}
		}
	}

	/**
	 * For types 21, 22 and 99 moves gift rows out of the detail list into finance lines; other
	 * types get the list back unchanged.
	 */
	public static List<InvDet> getDetList(InvMain main) {
		List<InvDet> list_det = main.getDetails();
		if (main.getType() == 21 || main.getType() == 22 || main.getType() == 99) { // 打印信息

			int idx = 1;
			// Walking backwards keeps removals from shifting rows not yet visited, and inserting
			// each gift at index 1 ends with gifts in their original order: gifts at rows 2 and 5
			// go in as 5, then 2 ahead of it.
			for (int j = list_det.size() - 1; j >= 0; j--) {
				InvDet det = list_det.get(j);
				if (det.getFlag() == 2) {
					main.getFininfoList().add(idx, det.getName() + ":" + DateHandler.getSimpleShow(det.getTotal()) + "元");
					list_det.remove(j);
				}

			}
			// If any non-gift row remains, index 0 is rewritten with the bill amount, or added
			// when the list is empty.
			if (list_det.size() > 0) {
				String s1 = "本单额:" + main.getTotalsumFormated() + "元";
				if (main.getFininfoList().size() > 0) {
					main.getFininfoList().set(0, s1);
				} else {
					main.getFininfoList().add(s1);
				}
			}

		}

		return list_det;
	}

	/**
	 * 设置尺码头和分组信息,及主数据最大尺码数
	 * 
	 * @param contentXml
	 * @param list_sizenames
	 * @param main
	 * @throws Exception
	 */
	public static void setList_sizenames(String contentXml, List<String> list_sizenames, InvMain main) throws Exception {
		// The width stored on the bill is the largest number of sizes in any header row.
		int maxsize = 0;
		// These are plain substring tests on the raw text, so the word anywhere in the XML picks
		// the branch.
		if (contentXml.indexOf("<sizehead><row") != -1) {
			maxsize = setListSizenamesSalessizehead(contentXml, list_sizenames);
			if (contentXml.indexOf("sizegid") != -1) {
				main.setSizeheadGroup(true);
				// In the grouped row form the group pass's width replaces the one from the plain
				// rows.
				maxsize = setGroupSizenames(contentXml, main);
			}
		} else {
			maxsize = setListSizenames(contentXml, list_sizenames);
			if (contentXml.indexOf("parentid") != -1 && contentXml.indexOf("sizepid") != -1) {
				main.setSizeheadGroup(true);
				setGroupSizenames2(contentXml, main);
			}
		}
		main.setMaxsize(maxsize);

	}

	/**
	 * Each name is a comma list; e.g. S,M,L,XL counts 4, and S,M, counts 2 since split drops
	 * trailing empties. A sizehead without name throws NullPointerException.
	 */
	public static int setListSizenames(String contentXml, List<String> list_sizenames) throws Exception {
		int maxsize = 0;
		Document doc = parseXml(contentXml);

		Element root = doc.getRootElement();

		Iterator<Element> it = root.elementIterator("sizehead");
		while (it.hasNext()) {
			Element ele_sizehead = it.next();
			String sizenames = ele_sizehead.attributeValue("name");
			if (sizenames.split(",").length > maxsize) {
				maxsize = sizenames.split(",").length;
			}
			list_sizenames.add(sizenames);
		}
		return maxsize;
	}

	public static void setGroupSizenames2(String contentXml, InvMain main) throws Exception {
		Document doc = parseXml(contentXml);
		Element root = doc.getRootElement();
		Iterator<Element> it = root.elementIterator("sizehead");
		while (it.hasNext()) {
			Element ele_sizehead = it.next();
			String sizenames = ele_sizehead.attributeValue("name");
			String[] names = sizenames.split(",");
			// Here parentid, not sizegid, becomes the group id, and no width is returned.
			String sizegid = ele_sizehead.attributeValue("parentid");
			InvDetGroup g = new InvDetGroup(main);
			g.setSizenames(sizenames);
			g.setGroupId(sizegid);
			g.setCmb(names);
			main.addGroupList(g);
		}
	}

	/**
	 * Builds one group per row of the first sizehead, keyed by its sizegid, and returns the widest
	 * row.
	 */
	public static int setGroupSizenames(String contentXml, InvMain main) throws Exception {
		int maxsize = 0;
		Document doc = parseXml(contentXml);
		Element root = doc.getRootElement();
		Element eleSizehead = root.element("sizehead");
		// A document without a sizehead element throws NullPointerException here.
		Iterator<Element> it = eleSizehead.elementIterator("row");
		while (it.hasNext()) {
			Element ele_sizehead = it.next();
			String sizenames = ele_sizehead.attributeValue("name");
			String[] names = sizenames.split(",");
			if (names.length > maxsize) {
				maxsize = names.length;
			}
			String sizegid = ele_sizehead.attributeValue("sizegid");
			InvDetGroup g = new InvDetGroup(main);
			g.setSizenames(sizenames);
			g.setGroupId(sizegid);
			g.setCmb(names);
			main.addGroupList(g);
		}
		return maxsize;
	}

	/**
	 * Same as setListSizenames but for row children of the first sizehead.
	 */
	public static int setListSizenamesSalessizehead(String contentXml, List<String> list_sizenames) throws Exception {
		int maxsize = 0;
		Document doc = parseXml(contentXml);
		Element root = doc.getRootElement();

		Element eleSizehead = root.element("sizehead");
		Iterator<Element> it = eleSizehead.elementIterator("row");
		while (it.hasNext()) {
			Element ele_sizehead = it.next();
			String sizenames = ele_sizehead.attributeValue("name");
			if (sizenames.split(",").length > maxsize) {
				maxsize = sizenames.split(",").length;
			}
			list_sizenames.add(sizenames);
		}
		return maxsize;
	}

	/**
	 * Checks types 21, 22 and 25 only, comparing header quantity and amount with sums over the
	 * details and throwing RuntimeException on a mismatch.
	 */
	public static void checkTotal(InvMain main, int notCheckTotal) {
		logger.debug("notCheckTotal=" + notCheckTotal);
		if (main == null) {
			return;
		}
		if (main.getType() != 21 && main.getType() != 22 && main.getType() != 25) {
			return;
		}
		double totalnum = 0;
		double totalsum = 0;
		List<InvDet> list_det = main.getDetails();
		for (InvDet det : list_det) {
			logger.debug("det=" + det);
			totalnum = ArithUtil.add(totalnum, det.getNum());

			// With no whole-bill discount (0 or 1) totals are summed as they are. Otherwise
			// totalsmall is used, then the plain total for special rows, else total × discount, e.g.
			// 200 × 0.9 = 180.
			if (main.getMaindiscount() == 0 || main.getMaindiscount() == 1) {
				totalsum = ArithUtil.add(totalsum, det.getTotal());
			} else {
				if (det.getTotalsmall() != 0 && !isVer84583(main)) {
					totalsum = ArithUtil.add(totalsum, det.getTotalsmall());
					logger.error("totalsum=" + totalsum + " det.getTotalsmall()=" + det.getTotalsmall());
				} else if (det.isSpecpricestyle() || det.isSpecial() || main.isSalesSizehead()) {// 有数量的才会赋值这个，其他都用规则
					totalsum = ArithUtil.add(totalsum, det.getTotal());
				} else {
					totalsum = ArithUtil.add(totalsum, ArithUtil.mul(det.getTotal(), main.getMaindiscount()));
				}

			}
		}

		// For gprotype 5 the header quantity is replaced by the detail sum and neither check runs.
		if (main.getGprotype() == 5) {
			main.setTotalnum(totalnum);
			return;
		}
		logger.error("整单数量=" + main.getTotalnum() + " 明细数量合计=" + totalnum);
		// Quantities may differ by at most 0.5.
		if (Math.abs(totalnum - main.getTotalnum()) > 0.5) {
			String msg = "整单数量和明细数量合计不一致";
			logger.error(msg);
			throw new RuntimeException(msg);
		}

		logger.info("整单金额=" + main.getTotalsum() + " 明细金额合计=" + totalsum);
		// Amounts may differ by at most 10 unless notCheckTotal is 1: a header of 1000 passes with
		// details of 1008 and fails with 1011.
		if (notCheckTotal != 1 && Math.abs(totalsum - main.getTotalsum()) > 10) {
			String msg = "整单金额和明细金额合计不一致";
			logger.error(msg);
			throw new RuntimeException(msg);
		}

	}

	/**
	 * A nonblank temp_dir setting replaces the default; the folder is created when missing, and a
	 * failed mkdirs is not reported.
	 */
	public static String getTempDir() {
		String tempDir = "c:\\temp";
		String temp_dir = ParamBean.getParam().temp_dir;
		if (temp_dir != null && temp_dir.length() > 0) {
			tempDir = temp_dir;
		}
		File dd = new File(tempDir);
		if (!dd.exists()) {
			dd.mkdirs();
		}
		return tempDir;
	}

	/**
	 * Ties each run to one serial number: the first nonblank one seen from the XML is stored in
	 * the shared settings, and any later one that differs, ignoring case, throws.
	 */
	static void checkSN(InvMain main) {
		if (main == null) {
			logger.error("main is null,return now");
			return;
		}
		String snAtXML = main.getSn();
		if (snAtXML == null || snAtXML.trim().isEmpty()) {
			return;// xml中无,则不需要检查
		}
		String snAtProp = myparam.getSn();
		if (snAtProp == null || snAtProp.trim().isEmpty()) {
			myparam.setSn(snAtXML);
		} else {
			if (!snAtXML.equalsIgnoreCase(snAtProp)) {
				String msg = "客户编号不一致 snAtXML=" + snAtXML + ",snAtProp=" + snAtProp;
				logger.error(msg);
				throw new RuntimeException("客户编号有错,请联系客服");
			}
		}
	}

	/**
	 * Zeroes totalsmall only when the bill version is 8.4583; null arguments are logged and
	 * ignored.
	 */
	static void fixTotalSmall(InvMain main, InvDet det) {
		if (det == null || main == null) {
			logger.error("det or main is null,return now");
			return;
		}
		if ("8.4583".equalsIgnoreCase(main.getVersion())) {
			det.setTotalsmall(0);
		}
	}

	/**
	 * An exact string match ignoring case, so 8.45830 does not match.
	 */
	public static boolean isVer84583(InvMain main) {
		return "8.4583".equalsIgnoreCase(main.getVersion());
	}

	public static void main(String[] args) {
	}

	static void testTotalsum() {
		double totalsum1 = ArithUtil.div(2500, 0.5);
		System.out.println(totalsum1);
	}

}
