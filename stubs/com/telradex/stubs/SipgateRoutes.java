/*
 * Each POSTed call is parsed with the JDK's DOM parser, its params are turned into Java maps and
 * scalars by value(), and answer() checks the Basic credentials before it looks at the method
 * name, so even ClientIdentify gets 401 for a wrong password. write() serializes the returned
 * status struct into a text/xml methodResponse.
 */
package com.telradex.stubs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the sipgate XML-RPC API that SipgateProvider calls (POST to PATH, Basic
 * credentials): samurai.ClientIdentify, samurai.BalanceGet (CurrentBalance: Currency,
 * TotalIncludingVat) and samurai.SessionInitiate with TOS "fax" (RemoteUri "sip:NUMBER@...",
 * Content the PDF in Base64; stores the fax to +NUMBER and takes its cost from the balance).
 * Each answer is a struct with StatusCode and StatusString: 200 done, 401 wrong user or
 * password, 508 a RemoteUri without a fax number, 402 (this stand-in's own) a balance that does
 * not cover the fax. Point the app at it with "SipgateProvider.url=" + url(PATH) in
 * debug.properties.
 */
public class SipgateRoutes extends FaxProviderRoutes {

	public static final String PATH = "/sipgate/RPC2";

	public SipgateRoutes() {
		super(PATH, "sipgate", 0.079);
	}

	@Override
	protected void handle(StandInServer.Exchange exchange) throws IOException {
		Element call;
		try {
			call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(exchange.body())).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("not an XML-RPC call", e);
		}
		String method = call.getElementsByTagName("methodName").item(0).getTextContent().trim();
		List<Object> params = new ArrayList<Object>();
		for (Node param = first(call.getElementsByTagName("params").item(0)); param != null; param = next(param))
			params.add(value(first(param)));
		exchange.respond(200, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><params><param>"
				+ write(answer(exchange, method, params)) + "</param></params></methodResponse>").getBytes(StandardCharsets.UTF_8), "text/xml");
	}

	private Map<String, Object> answer(StandInServer.Exchange exchange, String method, List<Object> params) throws IOException {
		String[] credentials = basicCredentials(exchange);
		String user = credentials[0];
		Account account = login(user, credentials[1]);
		if (account == null)
			return status(401, "Unauthorized");
		if (method.equals("samurai.ClientIdentify"))
			return status(200, "Method success");
		if (method.equals("samurai.BalanceGet")) {
			Map<String, Object> balance = new HashMap<String, Object>();
			balance.put("Currency", "EUR");
			balance.put("TotalIncludingVat", account.balance);
			Map<String, Object> result = status(200, "Method success");
			result.put("CurrentBalance", balance);
			return result;
		}
		if (method.equals("samurai.SessionInitiate")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> session = params.isEmpty() ? new HashMap<String, Object>() : (Map<String, Object>) params.get(0);
			String uri = String.valueOf(session.get("RemoteUri"));
			String number = uri.startsWith("sip:") && uri.contains("@") ? "+" + uri.substring(4, uri.indexOf('@')) : null;
			if (!"fax".equals(session.get("TOS")) || !isFaxNumber(number))
				return status(508, "Invalid RemoteUri");
			SentFax fax = send(user, Base64.getMimeDecoder().decode(String.valueOf(session.get("Content"))), Collections.singletonList(number));
			if (fax == null)
				return status(402, "Insufficient funds");
			Map<String, Object> result = status(200, "Method success");
			result.put("SessionID", "fax-" + (sent.indexOf(fax) + 1));
			return result;
		}
		return status(405, "Unknown method " + method);
	}

	private static Map<String, Object> status(int code, String text) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("StatusCode", code);
		result.put("StatusString", text);
		return result;
	}

	private static Node first(Node parent) {
		return parent == null ? null : skip(parent.getFirstChild());
	}

	private static Node next(Node node) {
		return skip(node.getNextSibling());
	}

	private static Node skip(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			node = node.getNextSibling();
		return node;
	}

	/** A value element: struct as Map, int/i4, double, boolean, anything else as its text. */
	private static Object value(Node value) {
		Node typed = first(value);
		if (typed == null)
			return value.getTextContent();
		String type = typed.getNodeName();
		if (type.equals("struct")) {
			Map<String, Object> struct = new HashMap<String, Object>();
			for (Node member = first(typed); member != null; member = next(member)) {
				Element m = (Element) member;
				struct.put(m.getElementsByTagName("name").item(0).getTextContent(), value(m.getElementsByTagName("value").item(0)));
			}
			return struct;
		}
		String text = typed.getTextContent().trim();
		if (type.equals("int") || type.equals("i4"))
			return Integer.valueOf(text);
		if (type.equals("double"))
			return Double.valueOf(text);
		if (type.equals("boolean"))
			return text.equals("1");
		// Any other type, array included, comes back as its whole text content, whereas XML-RPC
		// defines an array as a list of values.
		return typed.getTextContent();
	}

	private static String write(Object value) {
		if (value instanceof Map) {
			StringBuilder struct = new StringBuilder("<value><struct>");
			for (Map.Entry<?, ?> member : ((Map<?, ?>) value).entrySet())
				struct.append("<member><name>").append(member.getKey()).append("</name>").append(write(member.getValue())).append("</member>");
			return struct.append("</struct></value>").toString();
		}
		if (value instanceof Integer)
			return "<value><i4>" + value + "</i4></value>";
		if (value instanceof Double)
			return "<value><double>" + value + "</double></value>";
		return "<value><string>" + escape(value) + "</string></value>";
	}
}
