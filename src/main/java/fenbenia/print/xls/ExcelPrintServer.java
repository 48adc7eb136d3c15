/*
 * Turns a bill's XML into Excel files and prints them through the inherited Excel automation. The
 * constructor looks up the paper by id, creates that paper's ExcelPrinter class by reflection, and
 * hands it the paper id and the XML. It then copies the printer's file list and copy count into
 * the state that JacobPrintExcel.printContent later reads. Any failure in that setup is logged and
 * replaced by a one-copy error workbook built from a template, so printContent still has something
 * to print. The printer name is set before anything else, so the bill and the error sheet go to
 * the same printer.
 */
package fenbenia.print.xls;

import fenbenia.bean.Paper;
import fenbenia.bean.ParamBean;
import fenbenia.print.IPrintServer;
import fenbenia.util.AppUtil;
import fenbenia.util.PaperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.log4j.Logger;

public class ExcelPrintServer extends JacobPrintExcel implements IPrintServer {
	/**
	 * Held for the life of the class; only its printnum field is used here, as a global override
	 * of the copy count.
	 */
	private static ParamBean myparam = ParamBean.getParam();
	private static Logger logger = Logger.getLogger(ExcelPrintServer.class);

	/**
	 * A null printerName leaves the parent's "default", which makes printing use Excel's current
	 * printer.
	 */
	public ExcelPrintServer(String contentXml, String printerName, int paperId) {
		setActivePrinter(printerName);
		try{
			// If no paper is stored under this id and the lookup gives null, the next line throws
			// and the catch below prints the error sheet instead.
			Paper paper = PaperUtil.map_paper.get(paperId);
			String svc = paper.getSvc();
			// The paper's svc value must name an ExcelPrinter class with an accessible no-argument
			// constructor; an unknown name or a wrong type throws and ends in the same catch.
			ExcelPrinter printer = (ExcelPrinter) Class.forName(svc).newInstance();
			// The printer gets the paper id and the XML before its file list and copy count are
			// asked for.
			printer.setPaperId(paperId);
			printer.setContentXml(contentXml);
			// The returned list is stored as is, and its files are what the parent opens and
			// prints.
			this.setXlsFileNames(printer.getXlsFileNames());
			this.setCopies(printer.getPrintnum());
			// A positive printnum parameter beats the bill's own count. With the printer giving 2
			// and printnum 3, 3 copies print; with printnum 0 or below, 2 stay.
			int copies = myparam.printnum;
			if (copies>0) this.setCopies(copies);
			
		} catch(Throwable e) {
			logger.error("ExcelPrintServer:"+e.getMessage(), e);
			// The message, which some exceptions leave null, becomes the error text placed in the
			// template.
			setErrorExcel(e.getMessage());
		}
	}
	
	/**
	 * Fills the error.xls template under the app root with one value under the key "error" and
	 * writes the result into ExcelPrinter's destination folder. That file then becomes the only
	 * one to print, once. If building it fails, the failure is only logged, and the file list and
	 * copies keep whatever the constructor had set before its own failure. When nothing was set,
	 * printContent logs an empty list and returns.
	 */
	private void setErrorExcel(String error) {
		Map<String, String> errorMap = new HashMap<String, String>();
		errorMap.put("error", error);
		try{
			String src = AppUtil.rootPath + "/xls/error.xls";
			// The fixed name means each new error sheet overwrites the previous one in the same
			// folder.
			String dest = ExcelPrinter.getDestDir()+"/error.xls";
			XLSTransformer transformer = new XLSTransformer();
			transformer.transformXLS(src, errorMap, dest);
			List<String> xlsFiles = new ArrayList<String>();
			xlsFiles.add(dest);
			this.setXlsFileNames(xlsFiles);
			// One copy, ignoring both the bill's count and the printnum parameter.
			this.setCopies(1);
		} catch(Throwable e) {
			logger.error("ExcelPrintServer:"+e.getMessage(), e);
		}
	}
	
	/**
	 * Only delegates to the parent, which opens every stored file in a hidden Excel and prints it
	 * with the stored copies and printer.
	 */
	public void printContent(){
		super.printContent();
	}
	
	/**
	 * args: the bill's xml file, the printer name, the paper id.
	 */
	public static void main(String[] args) throws Exception  {
		AppUtil.setLog4jConfig();
		// The whole file is read at once and decoded as UTF-8 whatever the system default is; a
		// missing argument or an unreadable file throws out of main.
		String xml = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[0])), "UTF-8");
		// A third argument that is not an integer makes parseInt throw before the constructor
		// runs.
		new ExcelPrintServer(xml, args[1], Integer.parseInt(args[2])).printContent();
	}

	/**
	 * Each xml and paperId assignment replaces the one before it. Only the last xml and paper 460
	 * reach the constructor.
	 */
	public static void test1() throws Exception  {
		int paperId = 0;
		String xml = "<?xml version='1.0' encoding='UTF-8'?>" +
		"<main id='5' epid='1072' balance='-338' lastbalance='-1938.00' version='6.37' printnum='1' type='21' optime='2014-05-08'  clientname='测试用户' clientaddr='13000000006 ' sellername='测试用户(000)'  invalidflag='0'  printhead='示例商店' dwaddr='示例地址'  accountname='测试用户'  accountno='交行：6200 0000 0000 0000 000' accountname2='测试用户'  accountno2='农行：6200 0000 0000 0000 000' accountname3='测试用户'  accountno3='邮政：6200 0000 0000 0000 000' accountname4='测试用户'  accountno4='工行：6200 0000 0000 0000 000' accountname5='测试用户'  accountno5='建行：6200 0000 0000 0000 000' accountname6=''  accountno6='' dwphone='010-00000000（三楼） 00000000（四楼）' dwmobile='13000000000' printfooter='提醒：货物售出，概不退换，当场验货，如有质量问题，收货当天电话通知，凭单七日内调换，售出特价商品，不退不换。' rem='' oper='测试用户'   cash='0'  card='0' card2='0' daishou='0' remit='0'  verifysum='0'  totalnum='2' totalsum='338' cardname='' balancetype='1' paymethod='9'  printdetrem='1'  >" +
		"<sizehead name='均码'/>" +
		"<sizehead name='XS,S,M,L,XL'/>" +
		"<sizehead name='20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37'/>" +
		"<det code='ks151122' name='前长后短烫钻蕾丝开衫' num='5' price='169' discount='1.00' stdprice1='169' flag='0' stdpricetype='1'  color='黑色' size='S'  secondsale='' rem='发货' />" +
		"<det code='ks15113' name='蕾丝开衫' num='2' price='200' discount='2.00' stdprice1='200' flag='0' stdpricetype='1'  color='白色' size='M'  secondsale='' rem='发货' />" +
		"</main>";
		xml = "<?xml version=\'1.0\' encoding=\'UTF-8\'?><main id=\'303\' epid=\'3\' balance=\'8548\' lastbalance=\'13084.00\' version=\'6.41\' printnum=\'1\' type=\'21\' optime=\'2014-05-30\'  clientname=\'1234测试用户\' clientaddr=\' \' sellername=\'管理员(000)\'  invalidflag=\'0\'  printhead=\'示例商店\' dwaddr=\'示例地址\'  accountname=\'\'  accountno=\'\' accountname2=\'\'  accountno2=\'\' accountname3=\'\'  accountno3=\'\' accountname4=\'\'  accountno4=\'\' accountname5=\'\'  accountno5=\'\' accountname6=\'\'  accountno6=\'\' dwphone=\'13000000001\' dwmobile=\'13000000002\' printfooter=\'示例商店-----示例办事处测试用户13000000002-13000000001，\' rem=\'\' oper=\'管理员\'   cash=\'0\'  card=\'0\' card2=\'0\' daishou=\'0\' remit=\'0\'  verifysum=\'10468\'  totalnum=\'6\' totalsum=\'1920\' cardname=\'\' balancetype=\'1\' paymethod=\'1\'  printdetrem=\'1\'  ><sizehead parentid=\'2\'  name=\'均码\' /><det code=\'3443\' name=\'Tuutgyii\' num=\'6\' price=\'320\' discount=\'1.00\' stdprice1=\'320\' flag=\'0\' stdpricetype=\'1\'  secondsale=\'1\' rem=\'\' /><verifydet id=\'10\' prodate=\'14-03-14\' balance=\'-800\' balancetype=\'1\' num=\'0\'/><verifydet id=\'4\' prodate=\'14-03-11\' balance=\'-4800\' balancetype=\'1\' num=\'24\'/><verifydet id=\'31\' prodate=\'14-03-31\' balance=\'-200\' balancetype=\'1\' num=\'2\'/><verifydet id=\'33\' prodate=\'14-03-31\' balance=\'-2260\' balancetype=\'1\' num=\'21\'/><verifydet id=\'41\' prodate=\'14-03-31\' balance=\'14260\' balancetype=\'4\' num=\'0\'/><verifydet id=\'52\' prodate=\'14-04-14\' balance=\'400\' balancetype=\'4\' num=\'0\'/><verifydet id=\'59\' prodate=\'14-04-15\' balance=\'-1250\' balancetype=\'1\' num=\'5\'/><verifydet id=\'73\' prodate=\'14-04-16\' balance=\'508\' balancetype=\'4\' num=\'0\'/><verifydet id=\'74\' prodate=\'14-04-16\' balance=\'-480\' balancetype=\'1\' num=\'6\'/><verifydet id=\'76\' prodate=\'14-04-16\' balance=\'1280\' balancetype=\'4\' num=\'0\'/><verifydet id=\'79\' prodate=\'14-04-16\' balance=\'1120\' balancetype=\'4\' num=\'0\'/><verifydet id=\'82\' prodate=\'14-04-16\' balance=\'2860\' balancetype=\'4\' num=\'0\'/><verifydet id=\'104\' prodate=\'14-04-18\' balance=\'60\' balancetype=\'4\' num=\'0\'/><verifydet id=\'131\' prodate=\'14-04-24\' balance=\'-841\' balancetype=\'1\' num=\'13\'/><verifydet id=\'136\' prodate=\'14-04-25\' balance=\'-2180\' balancetype=\'1\' num=\'14\'/><verifydet id=\'171\' prodate=\'14-04-29\' balance=\'1\' balancetype=\'4\' num=\'0\'/><verifydet id=\'186\' prodate=\'14-05-20\' balance=\'-900\' balancetype=\'1\' num=\'3\'/><verifydet id=\'216\' prodate=\'14-05-26\' balance=\'2000\' balancetype=\'4\' num=\'0\'/><verifydet id=\'221\' prodate=\'14-05-27\' balance=\'1920\' balancetype=\'4\' num=\'0\'/><verifydet id=\'225\' prodate=\'14-05-27\' balance=\'178\' balancetype=\'3\' num=\'-2\'/><verifydet id=\'302\' prodate=\'14-05-30\' balance=\'-408\' balancetype=\'1\' num=\'6\'/></main>";
		xml = "<?xml version='1.0' encoding='UTF-8'?><main id='54' epid='1497' balance='0' lastbalance='0' version='6.41' printnum='1' type='21' optime='2014-06-14'  clientname='' clientaddr='' sellername='测试用户(006)'  invalidflag='0'  printhead='           示例商店' dwaddr='示例地址'  accountname='测试用户'  accountno='农行：6200 0000 0000 0000 000（同行转免手续费）' accountname2='测试用户'  accountno2='建行：6200 0000 0000 0000 000' accountname3='测试用户'  accountno3='工行：6200 0000 0000 0000 000' accountname4=''  accountno4='' accountname5=''  accountno5='' accountname6=''  accountno6='' dwphone='档电020-00000000    仓库020-00000001    00000002' dwmobile='档口13000000003   13000000004    仓库13000000005' printfooter='温馨提醒：货物售出，概不换色换款，如有质量问题，凭小票 换货，无小票一律不换，七天内有效，逾期无效。                                                      监督电话：13000000007（时间12：00-15：00）' rem='测试用户' oper='管理员'   cash='1610'  card='0' card2='0' daishou='0' remit='0'  verifysum='0'  totalnum='35' totalsum='1610' cardname='' balancetype='1' paymethod='1'  printdetrem='1'  ><sizehead parentid='1'  name='均码,S,M,L,XL' /><det code='8023' name='连衣裙' num='5' price='46' discount='1.00' stdprice1='46' flag='0' stdpricetype='1'  color='黑色' size='M'  secondsale='' rem='' /><det code='8023' name='连衣裙' num='5' price='46' discount='1.00' stdprice1='46' flag='0' stdpricetype='1'  color='黑色' size='L'  secondsale='' rem='' /><det code='8023' name='连衣裙' num='5' price='46' discount='1.00' stdprice1='46' flag='0' stdpricetype='1'  color='白色' size='M'  secondsale='' rem='' /><det code='8023' name='连衣裙' num='5' price='46' discount='1.00' stdprice1='46' flag='0' stdpricetype='1'  color='白色' size='L'  secondsale='' rem='' /><det code='3073' name='连衣裙' num='5' price='46' discount='1.00' stdprice1='46' flag='0' stdpricetype='1'  color='白色' size='M'  secondsale='' rem='' /><det code='3073' name='连衣裙' num='5' price='46' discount='1.00' stdprice1='46' flag='0' stdpricetype='1'  color='白色' size='L'  secondsale='' rem='' /><det code='3073' name='连衣裙' num='2' price='46' discount='1.00' stdprice1='46' flag='0' stdpricetype='1'  color='深蓝' size='M'  secondsale='' rem='' /><det code='3073' name='连衣裙' num='3' price='46' discount='1.00' stdprice1='46' flag='0' stdpricetype='1'  color='深蓝' size='L'  secondsale='' rem='' /></main>";
		paperId = 410;
		xml = "<?xml version='1.0' encoding='UTF-8'?><main id='696' epid='3' balance='0' lastbalance='0' version='6.43' printnum='1' type='21' optime='2014-06-18'  clientname='' clientaddr='' sellername='(0)'  invalidflag='0'  printhead='示例商店' dwaddr='示例地址'  accountname='测试用户'  accountno='农行：620000000000000' accountname2='测试用户'  accountno2='交行：360000000000000' accountname3=''  accountno3='' accountname4=''  accountno4='' accountname5=''  accountno5='' accountname6=''  accountno6='' dwphone='020-00000000' dwmobile='13000000002' printfooter='提醒：钱款、件数请当面点清，离店概不负责。清版不换。' rem='' oper='管理员'   cash='2400'  card='0' card2='0' daishou='0' remit='0'  verifysum='0'  totalnum='20' totalsum='2400' cardname='' balancetype='1' paymethod='8'  printdetrem='1'  protype='kidcloth' ><det code='6666' name='Yay' groupnum='4' num='20' price='120.00' discount='1' stdprice1='120' flag='0' stdpricetype='1'  color='均色' size='pa(5)'  /></main>";
		paperId = 450;
		paperId = 460;
		
		// The bill that reaches the printer mixes two product rows that carry group counts with
		// three rows that have flag 2 and an empty colour, size and group count.
		xml = "<?xml version='1.0' encoding='UTF-8'?><main id='1756' epid='3' balance='0' lastbalance='0.00' version='6.46' printnum='1' type='21' optime='2014-08-20'  clientname='测试用户' clientaddr=' ' sellername='测试用户(159)'  invalidflag='0'  printhead='示例商店' dwaddr='示例地址'  accountname='测试用户'  accountno='农行 10000000000' accountname2='测试用户'  accountno2='工行 10000000000000000' accountname3=''  accountno3='' accountname4=''  accountno4='' accountname5=''  accountno5='' accountname6=''  accountno6='' dwphone='027-1234567' dwmobile='123456789012' printfooter='' rem='' oper='管理员' discountedpricemode='0'  cash='7607'  card='0' card2='0' daishou='0' remit='0'  verifysum='0'  totalnum='40' totalsum='7607' cardname='' balancetype='1' paymethod='1'  printdetrem='1'  score='0'  maindiscount='1'  protype='kidcloth' ><det code='Tz002' name='童装2' groupnum='5' num='25' price='190' discount='1' flag='0' stdpricetype='1' stdprice1='0'  color='大红' size='童装尺码'  /><det code='Tz002' name='童装2' groupnum='3' num='15' price='190' discount='1' flag='0' stdpricetype='1' stdprice1='0'  color='淡黄' size='童装尺码'  /><det code='00000' name='抹零' groupnum='' num='-1' price='6' discount='1' flag='2' stdpricetype='0' stdprice1='0'  color='' size=''  /><det code='00001' name='打包费' groupnum='' num='1' price='6' discount='1' flag='2' stdpricetype='0' stdprice1='0'  color='' size=''  /><det code='00002' name='免单' groupnum='' num='1' price='7' discount='1' flag='2' stdpricetype='0' stdprice1='0'  color='' size=''  /></main>";

		// Printing goes through the constructor and printContent just as main does, with a fixed
		// printer name instead of a command-line one.
		ExcelPrintServer server = new ExcelPrintServer(xml, "PDFCreator", paperId);
		server.printContent();
		// Holds the calling thread for a further second after printContent has returned.
		Thread.sleep(1000);
	}
}
