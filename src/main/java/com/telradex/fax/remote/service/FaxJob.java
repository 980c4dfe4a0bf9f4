/*
 * Holds the fields of one fax order, which callers set one by one, and copies them into a map of
 * request parameters that the fax services post to the server.
 */
package com.telradex.fax.remote.service;

import java.util.Map;

public class FaxJob {
	String faxNr,subject,receiverName,username,password,provider,clientJobId,clientDeviceId;
	int numPages;

	public FaxJob() {
	}
	
	public void setFaxNr(String nr) {
		this.faxNr = nr;
	}
	
	public void setSubject(String s) {
		this.subject = s;
	}
	
	public void setReceiverName(String n) {
		this.receiverName = n;
	}
	
	/**
	 * Writes all nine keys every time and puts null for any field that was never set. numPages is
	 * sent as decimal text, so an unset count becomes "0".
	 */
	public void fillParams(Map<String,String> m) {
		m.put("faxNr",faxNr);
		m.put("receiverName",receiverName);
		m.put("subject",subject);
		
		m.put("username", username);
		m.put("password", password);
		m.put("provider", provider);
		
		m.put("clientJobId", clientJobId);
		m.put("clientDeviceId",clientDeviceId);
		m.put("numPages",""+numPages);
	}

	public void setUsername(String s) {
		username = s;
	}

	public void setPassword(String s) {
		password = s;
	}
	

	public void setProvider(String s) {
		provider = s;
	}
	

	public void setClientJobId(String s) {
		clientJobId = s;
	}
	

	public void setClientDeviceId(String s) {
		clientDeviceId = s;
	}

	public void setNumPages(int numPages) {
		this.numPages = numPages;
	}

}
