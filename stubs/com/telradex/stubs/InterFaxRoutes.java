/*
 * Every call is parsed into its SOAP method element, answered as a string of result elements and
 * wrapped back into an envelope in the call's namespace; uploads stay in memory by session id
 * until SendfaxEx_2 takes them.
 */
package com.telradex.stubs;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the InterFAX SOAP web services that InterFaxProvider posts to (admin.asmx and
 * dfs.asmx below PATH; the method is the element in the SOAP body, its parameters the child
 * elements): AuthenticateUser, GetAccountProperties, CalculateOfficeCost,
 * GetAccountPPCardsBalance2, StartFileUpload, UploadFileChunk (Base64 chunks, IsLast),
 * CancelFileUpload, SendfaxEx_2 (numbers joined with ";", FileSizes "length/sessionID=id"; stores
 * the fax and takes its cost from the balance). Result codes: -1003 wrong user or password, -112
 * a number that is no fax number, -1063 an upload over MAX_UPLOAD bytes, NO_CREDIT (this
 * stand-in's own) a balance that does not cover the fax, -1 an unknown upload session.
 * Point the app at it with "InterFaxProvider.baseUrl=" + url(PATH) in debug.properties.
 */
public class InterFaxRoutes extends FaxProviderRoutes {

	public static final String PATH = "/interfax/";
	public static final int NO_CREDIT = -1010;
	public static final int MAX_UPLOAD = 5 * 1024 * 1024;

	private final Map<String, ByteArrayOutputStream> uploads = new ConcurrentHashMap<String, ByteArrayOutputStream>();
	private int nextSession;

	public InterFaxRoutes() {
		super(PATH, "interfax", 0.12);
	}

	@Override
	protected void handle(StandInServer.Exchange exchange) throws IOException {
		Element call = methodElement(exchange.body());
		String method = call.getLocalName();
		String answer = answer(method, call);
		exchange.respond(200, ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + "Response xmlns=\"" + call.getNamespaceURI() + "\">" + answer + "</" + method
				+ "Response></soap:Body></soap:Envelope>").getBytes("UTF-8"), "text/xml; charset=utf-8");
	}

	private String answer(String method, Element call) throws IOException {
		if (method.equals("AuthenticateUser"))
			return "<AuthenticateUserResult>" + (login(text(call, "UserID"), text(call, "Password")) != null) + "</AuthenticateUserResult>";
		if (method.equals("CalculateOfficeCost")) {
			if (!accounts.containsKey(text(call, "UserID")))
				return "<ResultCode>-1003</ResultCode>";
			// Receivers are counted by splitting on ";", so "+4930111;+4930222" with 2 pages at
			// 0.12 costs 0.48.
			double cost = cost(Integer.parseInt(text(call, "NumOfPages")), text(call, "PhoneNumbers").split(";").length);
			return "<ResultCode>0</ResultCode><decTotalCost>" + cost + "</decTotalCost><CurrencyType>EUR</CurrencyType>";
		}
		if (method.equals("UploadFileChunk")) {
			ByteArrayOutputStream upload = uploads.get(text(call, "SessionID"));
			if (upload == null)
				return "<UploadFileChunkResult>-1</UploadFileChunkResult>";
			upload.write(Base64.getDecoder().decode(text(call, "Chunk")));
			if (upload.size() > MAX_UPLOAD) {
				uploads.remove(text(call, "SessionID"));
				return "<UploadFileChunkResult>-1063</UploadFileChunkResult>";
			}
			return "<UploadFileChunkResult>" + upload.size() + "</UploadFileChunkResult>";
		}
		if (method.equals("CancelFileUpload")) {
			uploads.remove(text(call, "SessionID"));
			return "<CancelFileUploadResult>0</CancelFileUploadResult>";
		}
		String user = text(call, method.equals("GetAccountPPCardsBalance2") ? "PrimaryUsername" : "Username");
		Account account = login(user, text(call, method.equals("GetAccountPPCardsBalance2") ? "PrimaryPassword" : "Password"));
		if (account == null)
			return method.equals("SendfaxEx_2") ? "<SendfaxEx_2Result>-1003</SendfaxEx_2Result>" : "<ResultCode>-1003</ResultCode>";
		if (method.equals("GetAccountProperties"))
			return "<ResultCode>0</ResultCode><AccountProperties><UserID>" + escape(user) + "</UserID><Currency>EUR</Currency></AccountProperties>";
		if (method.equals("GetAccountPPCardsBalance2"))
			return "<ResultCode>0</ResultCode><Balance>" + account.balance + "</Balance>";
		if (method.equals("StartFileUpload")) {
			String session = "S" + (++nextSession);
			uploads.put(session, new ByteArrayOutputStream());
			return "<StartFileUploadResult>0</StartFileUploadResult><SessionID>" + session + "</SessionID>";
		}
		if (method.equals("SendfaxEx_2")) {
			String sizes = text(call, "FileSizes");
			// FileSizes is read as "length/sessionID=id": "1200/sessionID=S1" takes upload S1 and
			// needs exactly 1200 bytes in it; the upload is removed even when the size differs.
			ByteArrayOutputStream upload = uploads.remove(sizes.substring(sizes.indexOf("sessionID=") + 10));
			if (upload == null || upload.size() != Long.parseLong(sizes.substring(0, sizes.indexOf('/'))))
				return "<SendfaxEx_2Result>-1</SendfaxEx_2Result>";
			List<String> numbers = Arrays.asList(text(call, "FaxNumbers").split(";"));
			for (String number : numbers) {
				if (!isFaxNumber(number))
					return "<SendfaxEx_2Result>-112</SendfaxEx_2Result>";
			}
			SentFax fax = send(user, upload.toByteArray(), numbers);
			return "<SendfaxEx_2Result>" + (fax == null ? NO_CREDIT : sent.indexOf(fax) + 1) + "</SendfaxEx_2Result>";
		}
		throw new IllegalArgumentException("unknown method " + method);
	}

	private static Element methodElement(byte[] body) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			Node node = document.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0).getFirstChild();
			while (node.getNodeType() != Node.ELEMENT_NODE)
				node = node.getNextSibling();
			return (Element) node;
		} catch (Exception e) {
			throw new IOException("not a SOAP request", e);
		}
	}

	/** The text of the call's parameter element, "" when it is missing. */
	private static String text(Element call, String name) {
		Node node = call.getElementsByTagNameNS("*", name).item(0);
		return node == null ? "" : node.getTextContent();
	}
}
