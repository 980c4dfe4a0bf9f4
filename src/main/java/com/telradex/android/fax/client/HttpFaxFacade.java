/*
 * Shared base for HTTP fax providers that turns an HTTP response into a FaxResult and reports
 * cancellation through the thread's interrupt flag.
 */
package com.telradex.android.fax.client;

import android.content.Context;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import org.apache.http.HttpResponse;

/**
 * Base class for fax providers that talk to their service over HTTP.
 */
public abstract class HttpFaxFacade extends FaxFacade
{
	private static FxLog log = LogFactory.obtainLogger(HttpFaxFacade.class, FileLogWriter.class);

	public HttpFaxFacade(Context context)
	{
		super(context);
	}

	/**
	 * Builds a result from the response; a 403 status marks the user as unknown.
	 */
	protected FaxResult checkResponse(HttpResponse response)
	{
		FaxResult result = new FaxResult(context);
		result.success = isSuccessful(response);
		// Status 403 sets UNKNOWN_USER whatever isSuccessful returned.
		if (response.getStatusLine().getStatusCode() == 403)
			result.errorType = FaxResult.ErrorType.UNKNOWN_USER;

		return result;
	}

	/**
	 * Returns and clears the interrupt flag of the current thread.
	 */
	protected boolean isCancelled()
	{
		// Thread.interrupted clears the flag, so a second call returns false unless the thread is
		// interrupted again.
		return Thread.interrupted();
	}

}
