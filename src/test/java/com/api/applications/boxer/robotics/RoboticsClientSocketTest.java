/*
 * Wires a RoboticsClientSocket on an accepted loopback connection to a RoboticsMessageHandler,
 * writes a GetVersionNumber SOAP request from the robot end and waits up to 5 s for the handler's
 * listener to receive it. It then sends a VersionNumber answer back and reads it byte by byte
 * until the envelope closes.
 */
package com.api.applications.boxer.robotics;

import static org.junit.Assert.assertTrue;

import com.api.applications.boxer.robotics.messages.GetVersionNumber;
import com.api.applications.boxer.robotics.messages.VersionNumber;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Robotics / Remote Control: a remote client on localhost sends a SOAP request over the
 * automation socket; the connection the server accepted reads it, the message handler parses it
 * and the answer goes back to the client.
 */
public class RoboticsClientSocketTest
{
	@Test(timeout = 10000)
	public void requestFromTheRobotIsParsedAndAnswered() throws Exception
	{
		InetAddress localhost = InetAddress.getLoopbackAddress();
		// Backlog 1 is enough: the robot connects before accept is called, and its connection
		// waits in the backlog until accept takes it.
		try (ServerSocket server = new ServerSocket(0, 1, localhost);
			Socket robot = new Socket(localhost, server.getLocalPort());
			Socket accepted = server.accept())
		{
			RoboticsMessageHandler handler = new RoboticsMessageHandler();
			BlockingQueue<String> received = new LinkedBlockingQueue<String>();
			// The queue hands the message from whichever thread the socket reads on to the test
			// thread waiting in poll.
			handler.setRoboticsClientMessageListener(received::add);
			RoboticsClientSocket clientSocket = new RoboticsClientSocket(accepted);
			clientSocket.setRoboticsClientSocketListener(handler);

			robot.getOutputStream().write(new GetVersionNumber().getSoapMessage().getBytes(StandardCharsets.US_ASCII));
			robot.getOutputStream().flush();
			// poll returns null after 5 s, and the contains call then throws, failing the test.
			assertTrue(received.poll(5, TimeUnit.SECONDS).contains("<m:GetVersionNumber/>"));
			assertTrue(handler.getCurrentRoboticsMessage() instanceof GetVersionNumber);

			clientSocket.sendMessage(new VersionNumber().getSoapMessage());
			StringBuilder answer = new StringBuilder();
			InputStream in = robot.getInputStream();
			// A closed stream makes read return -1 on every call, so this loop would not end by
			// itself; the 10 s test timeout bounds it.
			while (answer.indexOf("</soap:Envelope>") < 0)
			{
				answer.append((char) in.read());
			}
			assertTrue(answer.toString().contains("<m:VersionNumber><m:Id>7.0</m:Id>"));
			clientSocket.closeSocket();
		}
	}
}
