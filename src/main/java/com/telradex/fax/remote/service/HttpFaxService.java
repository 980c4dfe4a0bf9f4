/*
 * Talks to the fax server through "fax/..." paths under baseUrl and returns each raw server
 * response as a string. Only login passes the stored host, port and app credentials to the
 * inherited setCredentials. send and estimate post the same FaxJob parameters to different paths.
 * fetchResults joins the job ids into a single field before posting.
 */
package com.telradex.fax.remote.service;

import android.content.Context;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpFaxService extends AbstractFaxService {

	FxLog logger = LogFactory.getLogger(HttpFaxService.class);
	private String baseUrl;
    private String appSecret,appId,host;
    private int port;

    protected HttpFaxService(Context ctx, String baseUrl,String host, int port,String appId, String appSecret) {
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
		return postFileWithFields(method, new HashMap<String, String>(), file);
	}

	/**
	 * Uploads the file to the given method path; the query fields are not sent.
	 * 
	 * @throws IOException
	 * @see FaxService#upload(File)
	 */
	private String postFileWithFields(String method, Map<String, String> queryFields, File file) throws IOException {
		// Hands the server base and the method path to the inherited upload and returns its
		// response unchanged.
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
		return postFile("fax/add/", file);
	}
	
	
	/**
	 * @param user
	 *            Username
	 * @param pass
	 *            Password, encoded before sending
	 */
	public String login(String db, String user, String pass,String devid) {
        setCredentials(host,port,appId,appSecret);
        Map<String,String> values=new HashMap<String, String>();
        values.put("username",user);
        // Only the password goes through encodePassword first. The user name, the device id and
        // the provider, which comes from db, are sent as given.
        values.put("password",encodePassword(pass));
        values.put("imei",devid);
        values.put("provider",db);
        String ret= post2(baseUrl,"fax/login/",values,false);
		return ret;
	}


	
	
	public String send(FaxJob faxJob) {
		
        // Builds a fresh map on each call, so parameters from an earlier job never carry over into
        // this request.
        HashMap<String, String> m = new HashMap<String, String>();
        faxJob.fillParams(m);
		String ret=post2(baseUrl,"fax/send/",m,false);
		return ret;
	}
	
	public String estimate(FaxJob faxJob) {
        HashMap<String, String> m = new HashMap<String, String>();
        faxJob.fillParams(m);
        String ret=post2(baseUrl,"fax/estimate/",m,false);
        return ret;
	}

    @Override
    public String fetchResults(String[] jobList) {
        Map<String,String> values=new HashMap<String, String>();
        StringBuffer sb=new StringBuffer();
        // Joins the ids with '|' and then drops the trailing separator, so {"a","b"} becomes
        // "a|b". The array needs at least one id: with none the buffer stays at length 0 and
        // setLength(-1) throws.
        for (String s : jobList) {
            sb.append(s).append('|');
        }
        sb.setLength(sb.length()-1);
        values.put("jobList",sb.toString());
        // Sends a fixed provider value here, whereas login takes the provider from its caller.
        values.put("provider","paypal");
        String ret= post2(baseUrl,"fax/results/",values,false);
        return ret;
    }
}
