/*
 * A client for a scan proxy server. Each method builds a parameter map and posts it, or uploads a
 * file, to a path under serverUrl, and returns the server's response string. Only login calls
 * registerSession, using the host, port, scheme and device id kept from construction. Form and
 * field queries are keyed by provider, mandant and form. Scan jobs are described by a FaxJob that
 * fills in its own parameters.
 */
package com.telradex.android.scan.client;

import android.content.Context;

import com.telradex.android.fax.data.StructuredForms;
import com.telradex.android.net.UrlEncoder;
import com.telradex.fax.remote.service.FaxJob;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ScanClient extends UrlEncoder {
  FxLog log = LogFactory.getLogger(ScanClient.class);
  /**
   * The base URL passed with each request path, such as "scan/login/".
   */
  private String serverUrl;
  /**
   * host, port, scheme and deviceId are read only by login, for registerSession.
   */
  private String host;
  private String deviceId;
  private String scheme;
  private int port;

  public ScanClient(Context context, String session, String serverUrl, String host, int port,
	  String scheme, String deviceId) {
	super(context,true);
	log.debug("Construct Examplesoft Scan Proxy Client");
	this.serverUrl = serverUrl;
	this.host = host;
	this.deviceId = deviceId;
	this.scheme = scheme;
	this.port = port;
  }

  /**
   * Uploads the file to scan/add/; an IOException from the transfer reaches the caller.
   */
  public String uploadFile(File scanFile) throws IOException {
	log.info("#Action: upload");
	return upload(serverUrl, "scan/add/", scanFile);
  }

  /**
   * Registers the session before the credentials, provider and imei are posted to scan/login/.
   */
  public String login(String provider, String username, String password, String imei) {
	/* Register Session */
	registerSession(host, port, scheme, deviceId);
	/* Call scan proxy to log in */
	log.info("#Action: login");
	Map<String, String> params = new HashMap<String, String>();
	params.put("username", username);
	params.put("password", password);
	params.put("imei", imei);
	params.put("provider", provider);
	return post2(serverUrl, "scan/login/", params, false);
  }

  /**
   * Sends the same FaxJob-built parameters as estimateScan, but to scan/commit/.
   */
  public String commitScan(FaxJob scanData) {
	log.info("#Action: send");
	HashMap<String, String> params = new HashMap<String, String>();
	scanData.fillParams(params);
	return post2(serverUrl, "scan/commit/", params, false);
  }

  public String estimateScan(FaxJob scanData) {
	log.info("#Action: estimate");
	HashMap<String, String> estimateParams = new HashMap<String, String>();
	scanData.fillParams(estimateParams);
	return post2(serverUrl, "scan/estimate/", estimateParams, false);
  }

  /**
   * Joins the ids with '|' and then drops the trailing separator, so {"7","9"} becomes "7|9". At
   * least one id is needed: with an empty array the buffer is empty, and setLength(-1) throws.
   */
  public String getResults(String[] jobIds) {
	log.info("#Action: results");
	Map<String, String> params = new HashMap<String, String>();
	StringBuffer jobList = new StringBuffer();
	for (String jobId : jobIds) {
	  jobList.append(jobId);
	  jobList.append('|');
	}
	jobList.setLength(jobList.length() - 1);
	params.put("jobList", jobList.toString());
	params.put("provider", "paypal");
	return post2(serverUrl, "scan/results/", params, false);
  }

  public String getForms(String provider, String mandant) {
	log.info("#Action: forms");
	Map<String, String> params = new HashMap<String, String>();
	params.put("provider", provider);
	params.put("mandant", mandant);
	return post2(serverUrl, "scan/forms/", params, false);
  }

  public String getFields(String provider, String mandant, String form) {
	log.info("#Action: fields");
	Map<String, String> params = new HashMap<String, String>();
	params.put("provider", provider);
	params.put("mandant", mandant);
	params.put("form", form);

	return post2(serverUrl, "scan/fields/", params, false);
  }

  public String getFieldContent(String provider, String mandant, String form, String fieldId) {
	log.info("#Action: fieldcontent");
	Map<String, String> params = new HashMap<String, String>();
	params.put("provider", provider);
	params.put("mandant", mandant);
	params.put("form", form);
	params.put("fieldId", fieldId);
	return post2(serverUrl, "scan/fieldcontent/", params, false);
  }

  /**
   * The whole StructuredForms object travels as one JSON string in the structuredForm parameter.
   */
  public String sendData(StructuredForms forms) {
	log.info("#Action: data");
	String serializedForm = new Gson().toJson(forms);
	Map<String, String> params = new HashMap<String, String>();
	params.put("structuredForm", serializedForm);
	return post2(serverUrl, "scan/data/", params, false);
  }

}
