/*
 * Sends one request to a CommandProcessor, and the executor notes whether the thread running the
 * request is a daemon thread. A latch hands the result back to the test thread, which waits at
 * most five seconds for the request to run before it checks the flag.
 */
package com.api.framework.cmdprocessor;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CommandProcessorTest
{
	/** The worker that runs the requests does not keep the application from exiting. */
	@Test
	public void workerIsADaemonThread() throws Exception
	{
		final CountDownLatch ran = new CountDownLatch(1);
		final boolean[] daemon = new boolean[1];
		CommandProcessor processor = new CommandProcessor(new ICommandProcessorExecutor()
		{
			public Object executeCommandProcessorAction(CommandRequest commandRequest)
			{
				// Read on the worker thread itself; the countDown that follows makes this write
				// visible to the test thread once await returns.
				daemon[0] = Thread.currentThread().isDaemon();
				ran.countDown();
				return null;
			}

			public void executeCommandProcessorUIAction(CommandRequest commandRequest, Object object)
			{
			}
		});
		processor.requestAction(new CommandRequest(1, null));

		assertTrue(ran.await(5, TimeUnit.SECONDS));
		assertTrue(daemon[0]);
	}
}
