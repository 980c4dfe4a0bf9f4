/*
 * Lists what a remote fax backend offers: upload a document, log in, estimate, send a job and
 * fetch job results.
 */
package com.telradex.fax.remote.service;

import java.io.File;
import java.io.IOException;

public interface FaxService {

	String upload(File file) throws IOException;

	String send(FaxJob faxJob);

	String login(String db, String user, String pass,String devid);

	String fetchResults(String[] jobList);

	String estimate(FaxJob faxJob);
}
