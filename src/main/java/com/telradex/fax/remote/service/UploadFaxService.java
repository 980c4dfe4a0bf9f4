/*
 * Works like the HTTP fax service, but routes upload, login and send to paths under UploadServlet
 * on the same base URL. estimate and fetchResults return null without contacting the server, so
 * callers of this variant get null for those two operations.
 */
package com.telradex.fax.remote.service;

import android.content.Context;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UploadFaxService extends AbstractFaxService {

	FxLog logger = LogFactory.getLogger(UploadFaxService.class);
	private String baseUrl;
    private String appSecret,appId,host;
    private int port;

    protected UploadFaxService(Context ctx, String baseUrl,String host, int port,String appId, String appSecret) {
		super(ctx);
        this.baseUrl = baseUrl;
        this.host=host;
		this.appSecret=appSecret;
        this.appId=appId;
        this.port=port;
	}

	/**
	 * Uploads the file to the given method path.
	 * 
	 * @throws IOException
	 * @see FaxService#upload(File)
	 */
	private String postFile(String method, File file) throws IOException {
        // Calls the inherited upload with baseUrl and the method path directly and returns its
        // response as is.
        String response = upload(baseUrl, method, file);
		return response;
	}

	/**
	 * @param file
	 *            file to upload
	 * @return the server response
	 * @throws IOException
	 * @see FaxService#upload(File)
	 */
	public String upload(File file) throws IOException {
		return postFile("UploadServlet/add/", file);
	}
	
	
	/**
	 * @param user
	 *            Username
	 * @param pass
	 *            Password, encoded before sending
	 */
	public String login(String db, String user, String pass,String devid) {
        // Only login passes the stored host, port and app credentials to setCredentials. The other
        // posts reuse whatever that call left in place.
        setCredentials(host,port,appId,appSecret);
        Map<String,String> values=new HashMap<String, String>();
        values.put("username",user);
        values.put("password",encodePassword(pass));
        values.put("imei",devid);
        values.put("provider",db);
        String ret= post2(baseUrl,"UploadServlet/login/",values,false);
		return ret;
	}


	
	
	public String send(FaxJob faxJob) {
		
        HashMap<String, String> m = new HashMap<String, String>();
        // fillParams writes every job field, including unset ones as null, before the post.
        faxJob.fillParams(m);
		String ret=post2(baseUrl,"UploadServlet/send/",m,false);
		return ret;
	}
	
	public String estimate(FaxJob faxJob) {
        return null;
	}

    @Override
    public String fetchResults(String[] jobList) {
        return null;
    }
}
