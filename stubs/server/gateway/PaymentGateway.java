// Stand-in for the payment gateway and its IVU Loto service, which can't be had here: a small
// HTTP server on loopback (plain JDK server) that does the work from each request. It knows the
// demo merchant (company pgs, username demotest, password DEMO_PASSWORD) and the accounts given
// when it starts. Run alone with: java stubs/server/gateway/PaymentGateway.java [port] [company:username:password ...]
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class PaymentGateway {

	private final HttpServer mServer;
	private final Set<String> mMerchants = new HashSet<String>();
	private final AtomicLong mConfirmations = new AtomicLong(100000);
	private final AtomicLong mIvuNumbers = new AtomicLong(0);

	/** Port 0 takes any free port; accounts are "company:username:password". */
	public PaymentGateway(int pPort, String... pAccounts) throws IOException {
		mMerchants.add("pgs:demotest:DEMO_PASSWORD");
		for (String lAccount : pAccounts) {
			mMerchants.add(lAccount);
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
		mServer.createContext("/swspost.asp", this::post);
		mServer.createContext("/IvulotoWebApi/api/number/Get", this::ivuLoto);
		mServer.start();
	}

	/** The base address to give the app in its paypocket.payments setting. */
	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int lPort = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		String[] lAccounts = new String[Math.max(0, args.length - 1)];
		System.arraycopy(args, Math.min(1, args.length), lAccounts, 0, lAccounts.length);
		System.out.println("Payment gateway stand-in on " + new PaymentGateway(lPort, lAccounts).url());
	}

	private boolean knows(String pCompany, String pUsername, String pPassword) {
		for (String lAccount : mMerchants) {
			String[] lParts = lAccount.split(":", 3);
			if (lParts[0].equals(pCompany) && lParts[1].equals(pUsername)
					&& (pPassword == null || lParts[2].equals(pPassword))) {
				return true;
			}
		}
		return false;
	}

	private void post(HttpExchange pExchange) throws IOException {
		Map<String, String> lForm = parse(new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String lReply;
		if (!knows(lForm.get("company"), lForm.get("username"), String.valueOf(lForm.get("password")))) {
			lReply = "9999\n\n\n";
		} else {
			String[] lData = (lForm.containsKey("iData") ? lForm.get("iData") : "").split(",", -1);
			String lResult = lData[0].equals("CC") ? card(lData) : ach(lData);
			lReply = "0\n" + new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()) + "\n" + lResult + "\n";
		}
		reply(pExchange, lReply);
	}

	/** CC,type,number,MM/yyyy,amount,... */
	private String card(String[] pData) {
		String lNumber = field(pData, 2);
		String lLastFour = lNumber.length() >= 4 ? lNumber.substring(lNumber.length() - 4) : lNumber;
		if (!luhn(lNumber)) {
			return "CC," + lLastFour + ",5,Invalid card number";
		}
		if (!notExpired(field(pData, 3))) {
			return "CC," + lLastFour + ",6,Card expired";
		}
		if (amount(field(pData, 4)) <= 0) {
			return "CC," + lLastFour + ",7,Invalid amount";
		}
		return "CC," + lLastFour + ",1," + mConfirmations.incrementAndGet() + ",APPROVED";
	}

	/** CA,aba,account,check number,amount,... */
	private String ach(String[] pData) {
		String lAba = field(pData, 1);
		String lAccount = field(pData, 2);
		String lHead = "CA," + lAba + "," + lAccount + ",";
		if (!pData[0].equals("CA")) {
			return lHead + "D12-Unknown request";
		}
		if (!routingNumber(lAba)) {
			return lHead + "D12-Invalid routing number";
		}
		if (lAccount.isEmpty() || field(pData, 3).isEmpty()) {
			return lHead + "D12-Missing account or check number";
		}
		if (amount(field(pData, 4)) <= 0) {
			return lHead + "D12-Invalid amount";
		}
		return lHead + "A01-Approved," + mConfirmations.incrementAndGet();
	}

	private void ivuLoto(HttpExchange pExchange) throws IOException {
		Map<String, String> lQuery = parse(pExchange.getRequestURI().getRawQuery());
		String lError = "";
		if (!knows(lQuery.get("CompanyId"), lQuery.get("UserName"), null)) {
			lError = "Unknown merchant";
		} else if (amount(lQuery.get("SaleAmount")) <= 0) {
			lError = "Invalid sale amount";
		}
		Calendar lDraw = Calendar.getInstance();
		lDraw.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY + 7 - lDraw.get(Calendar.DAY_OF_WEEK));
		String lNumber = lError.isEmpty() ? String.format("%010d", mIvuNumbers.incrementAndGet() * 7919 % 10000000000L) : "";
		String lJson = "{\"Number\":\"" + lNumber + "\",\"DrawDate\":\"" + new SimpleDateFormat("MM/dd/yyyy").format(lDraw.getTime())
				+ "\",\"DrawNumber\":\"" + lDraw.get(Calendar.WEEK_OF_YEAR) + "\",\"Processor\":\"IVU LOTO\",\"ShowNumber\":\""
				+ lError.isEmpty() + "\",\"Error\":\"" + lError + "\"}";
		reply(pExchange, "\"" + lJson.replace("\"", "\\\"") + "\"\n");
	}

	private static void reply(HttpExchange pExchange, String pBody) throws IOException {
		byte[] lBytes = pBody.getBytes(StandardCharsets.UTF_8);
		pExchange.sendResponseHeaders(200, lBytes.length);
		try (OutputStream lOut = pExchange.getResponseBody()) {
			lOut.write(lBytes);
		}
	}

	private static Map<String, String> parse(String pEncoded) {
		Map<String, String> lValues = new HashMap<String, String>();
		for (String lPair : (pEncoded == null ? "" : pEncoded).split("&")) {
			int lEquals = lPair.indexOf('=');
			if (lEquals > 0) {
				lValues.put(lPair.substring(0, lEquals), URLDecoder.decode(lPair.substring(lEquals + 1), StandardCharsets.UTF_8));
			}
		}
		return lValues;
	}

	private static String field(String[] pData, int pIndex) {
		return pIndex < pData.length ? pData[pIndex].trim() : "";
	}

	private static double amount(String pAmount) {
		try {
			return Double.parseDouble(pAmount);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static boolean luhn(String pNumber) {
		if (!pNumber.matches("\\d{12,19}")) {
			return false;
		}
		int lSum = 0;
		for (int i = 0; i < pNumber.length(); i++) {
			int lDigit = pNumber.charAt(pNumber.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				lDigit = lDigit * 2 > 9 ? lDigit * 2 - 9 : lDigit * 2;
			}
			lSum += lDigit;
		}
		return lSum % 10 == 0;
	}

	/** A card is good through the last day of its MM/yyyy month. */
	static boolean notExpired(String pExpiry) {
		if (!pExpiry.matches("\\d{2}/\\d{4}")) {
			return false;
		}
		Calendar lNow = Calendar.getInstance();
		int lMonths = Integer.parseInt(pExpiry.substring(3)) * 12 + Integer.parseInt(pExpiry.substring(0, 2));
		return lMonths >= lNow.get(Calendar.YEAR) * 12 + lNow.get(Calendar.MONTH) + 1;
	}

	static boolean routingNumber(String pAba) {
		if (!pAba.matches("\\d{9}")) {
			return false;
		}
		int[] lWeights = { 3, 7, 1 };
		int lSum = 0;
		for (int i = 0; i < 9; i++) {
			lSum += (pAba.charAt(i) - '0') * lWeights[i % 3];
		}
		return lSum % 10 == 0;
	}
}
