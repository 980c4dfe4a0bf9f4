/*
 * Checks two parts of how HttpHelper handles request lifetimes. First, a response body must stay
 * readable after its request and client are released, following the order createHttpClient,
 * createRequest, execute, releaseRequest, releaseClient. Second, abort must end a call that is
 * blocked on a server that never answers.
 */
package com.telradex.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.telradex.stubs.StandInServer;
import com.telradex.stubs.UpdateRoutes;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void bodyStaysReadableAfterRequestAndClientAreReleased() throws Exception {
		// Serves files from a folder under the temporary root; the try block closes the server.
		try (StandInServer server = StandInServer.start(folder.getRoot())) {
			Files.write(new File(server.folder("updates"), "a").toPath(), "body".getBytes(StandardCharsets.UTF_8));
			HttpHelper helper = new HttpHelper();
			HttpClient client = helper.createHttpClient();
			// UpdateRoutes.PATH plus the file name maps to the file written in the updates folder.
			HttpRequestBase request = helper.createRequest(client, HttpHelper.HttpMethod.GET, server.url(UpdateRoutes.PATH + "a"));
			HttpResponse response = client.execute(request);
			helper.releaseRequest(client, request);
			helper.releaseClient(client);
			// The body is read only after both releases, so the entity must not depend on the
			// released connection.
			assertEquals("body", HttpHelper.readContent(response.getEntity()));
		}
	}

	/**
	 * The timeout fails the test if abort leaves execute waiting.
	 */
	@Test(timeout = 10000)
	public void abortEndsARunningCall() throws Exception {
		// Port 0 picks any free port. The socket queues the connection in a backlog of one but
		// never reads it, so the request gets no reply.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final HttpHelper helper = new HttpHelper();
			HttpClient client = helper.createHttpClient();
			HttpRequestBase request = helper.createRequest(client, HttpHelper.HttpMethod.GET, "http://127.0.0.1:" + silent.getLocalPort() + "/");
			new Thread() {
				@Override
				public void run() {
					try {
						// The 300 ms delay gives execute time to block before abort is called.
						Thread.sleep(300);
					} catch (InterruptedException e) {
						// An interrupted sleep ends the thread without aborting.
						return;
					}
					helper.abort();
				}
			}.start();
			try {
				client.execute(request);
				fail("answered");
			} catch (IOException expected) {
			}
		}
	}
}
