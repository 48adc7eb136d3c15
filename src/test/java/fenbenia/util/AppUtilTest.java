/*
 * Tests how AppUtil.convertBean turns a bill's XML into an InvMain and what the later steps make
 * of it. bill wraps a fixed main element around the given attributes and rows. Each test parses
 * one bill, then checks merged details, returns, extra costs, the summary line and the fininfo
 * list, and how checkTotal and the customer sn check react. ParamBean keeps the sn across calls,
 * so anotherCustomerSnIsRefused resets it first.
 */
package fenbenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fenbenia.bean.InvDet;
import fenbenia.bean.InvMain;
import fenbenia.bean.ParamBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AppUtilTest {
	static String bill(String attrs, String rows) {
		return "<?xml version='1.0' encoding='UTF-8'?><main id='1' version='6.41' printnum='1' type='21' optime='2014-06-14' " + attrs + ">" + rows + "</main>";
	}

	/**
	 * Traced through convertBean: the two A1 rows merge into 5 at 25 for a total of 125, with
	 * discount 0 counting as none. B2 at -1 becomes a return of 1 worth 30, and C3 stays as a zero
	 * row. The flag 2 row is not a detail but other cost 6. Sales are 125 + 6 = 131 and net is 131
	 * - 30 = 101. The negative verifydet balances add up to 1000 owed, and the positive one is
	 * 1000.1 in credit.
	 */
	static final String ROWS = "<det code='A1' name='衬衫' num='2' price='25' discount='1' flag='0'/>"
			+ "<det code='A1' name='衬衫' num='3' price='25' discount='0' flag='0'/>"
			+ "<det code='B2' name='裤子' num='-1' price='30' discount='1' flag='0'/>"
			+ "<det code='C3' name='空' num='0' price='30' discount='1' flag='0'/>"
			+ "<det code='00001' name='打包费' num='1' price='6' discount='1' flag='2'/>"
			+ "<verifydet id='4' balance='-800'/><verifydet id='5' balance='1000.1'/><verifydet id='6' balance='-200'/>";

	@Test
	public void convertBeanMergesCountsReturnsAndBuildsFininfo() throws Exception {
		InvMain main = AppUtil.convertBean(bill("clientname='' cash='101' totalnum='4' totalsum='101'", ROWS));
		List<InvDet> dets = main.getDetails();
		assertEquals(3, dets.size());
		assertEquals(5, dets.get(0).getNum(), 0);
		assertEquals(125, dets.get(0).getTotal(), 0);
		assertEquals(1, main.getBacknum(), 0);
		assertEquals(30, main.getBacksum(), 0);
		assertEquals(6, main.getOthercost(), 0);
		assertEquals(0, dets.get(2).getNum(), 0);
		assertEquals(" 销数:5 退数:1 销额:131 退额:30 总额:101", main.getSumdesc());
		assertTrue(main.getFininfoList().contains("核销欠款:1000元"));
		assertTrue(main.getFininfoList().contains("核销余款:1000.1元"));

		// totalnum 4 = 5 - 1 + 0 and totalsum 101 = 125 - 30 + 6, so checkTotal in mode 0 passes.
		// Afterwards getDetList is expected to give two entries, and fininfo to start with the
		// bill amount followed by the packing fee.
		AppUtil.setList_sizenames(bill("", "<sizehead name='S,M,L'/><sizehead name='均码'/>"), new ArrayList<String>(), main);
		AppUtil.checkTotal(main, 0);
		List<InvDet> list = AppUtil.getDetList(main);
		assertEquals(2, list.size());
		assertEquals("打包费:6元", main.getFininfoList().get(1));
		assertEquals("本单额:101元", main.getFininfoList().get(0));
	}

	@Test
	public void balanceLinesFollowLastbalance() throws Exception {
		// Expected lines: this bill owes 500 - 300 cash = 200, the total owed is the 300 of
		// lastbalance, and the previous debt is 300 - 200 = 100.
		InvMain main = AppUtil.convertBean(bill("clientname='张三' balance='-200' lastbalance='-300' cash='300' totalnum='5' totalsum='500'",
				"<det code='A1' name='衬衫' num='5' price='100' discount='1' flag='0'/>"));
		List<String> fin = main.getFininfoList();
		assertEquals("[本单额:500元, 现金:300元, 本单欠:200元, 上次欠:100元, 累计欠:300元]", fin.toString());
	}

	@Test
	public void checkTotalRefusesRowsThatDoNotAddUp() throws Exception {
		// Mode 0 checks the count first (9 against 2), then the amount (80 against 50), each with
		// its own message; mode 1 lets the same mismatch through.
		InvMain main = AppUtil.convertBean(bill("totalnum='9' totalsum='50'", "<det code='A1' name='衬衫' num='2' price='25' discount='1' flag='0'/>"));
		try {
			AppUtil.checkTotal(main, 0);
			fail("totalnum 9 against rows of 2");
		} catch (RuntimeException e) {
			assertEquals("整单数量和明细数量合计不一致", e.getMessage());
		}
		main = AppUtil.convertBean(bill("totalnum='2' totalsum='80'", "<det code='A1' name='衬衫' num='2' price='25' discount='1' flag='0'/>"));
		try {
			AppUtil.checkTotal(main, 0);
			fail("totalsum 80 against rows of 50");
		} catch (RuntimeException e) {
			assertEquals("整单金额和明细金额合计不一致", e.getMessage());
		}
		AppUtil.checkTotal(main, 1);
	}

	@Test
	public void aDiscountOf0MeansNone() throws Exception {
		// With version 8.0, no discount attribute on the row and maindiscount 0, the price must
		// stay at 50, so 2 × 50 matches totalsum 100.
		InvMain main = AppUtil.convertBean(bill("discountedpricemode='0' maindiscount='0' totalnum='2' totalsum='100'",
				"<det code='A1' name='衬衫' num='2' price='50' flag='0'/>").replace("6.41", "8.0"));
		assertEquals(50, main.getDetails().get(0).getPrice(), 0);
		AppUtil.checkTotal(main, 0);
	}

	@Test
	public void anotherCustomerSnIsRefused() throws Exception {
		// After the reset the first sn is taken, the same sn in a different case is accepted, and
		// a different number is refused.
		ParamBean.setParam("sn", "");
		AppUtil.convertBean(bill("sn='C001' totalnum='0' totalsum='0'", ""));
		AppUtil.convertBean(bill("sn='c001' totalnum='0' totalsum='0'", ""));
		try {
			AppUtil.convertBean(bill("sn='C002' totalnum='0' totalsum='0'", ""));
			fail("a second sn");
		} catch (RuntimeException e) {
			assertEquals("客户编号有错,请联系客服", e.getMessage());
		}
	}
}
