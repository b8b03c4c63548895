/*
 * Drives TestLinkIntegration against the TestLinkServer stub, which is started once for the class
 * on the port in testlink.serverUrl. Each test reports results by test case name, then compares
 * the lines the server kept, whose ids show what it resolved: case 6 or 7, plan 2 and latest build
 * 4.
 */
package com.brisarix.testlink.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import testlink.TestLinkServer;

public class TestLinkIntegrationTest {

	private final HashMap<String, String> files = new HashMap<>();

	@BeforeClass
	public static void startServer() throws Exception {
		TestLinkServer.main(new String[0]);
	}

	@AfterClass
	public static void stopServer() {
		TestLinkServer.stop();
	}

	/**
	 * The server's lists are static and outlive each test, so they are emptied here; without this,
	 * one test would see another's reports.
	 */
	@Before
	public void forgetReportsAndNameFiles() {
		TestLinkServer.executions.clear();
		TestLinkServer.attachments.clear();
		files.put("login.png", "bG9naW4=");
		files.put("error.png", "ZXJyb3I=");
	}

	@Test
	public void reportsResultsToLatestBuildOfPlan() {
		TestLinkIntegration.updateTestResult("Valid login", "p", "logged in");
		// The test expects the uppercase F to reach the server lowercased, as f.
		TestLinkIntegration.updateTestResult("Invalid password", "F", "no message");
		assertEquals(Arrays.asList(
				"testcaseid=6 testplanid=2 buildid=4 status=p notes=logged in platformname=Chrome",
				"testcaseid=7 testplanid=2 buildid=4 status=f notes=no message platformname=Chrome"),
				TestLinkServer.executions);
	}

	@Test
	public void reportsResultWithAttachments() {
		TestLinkIntegration.updateTestResultWithAttachment("Invalid password", "f", "see screenshots", files);
		assertEquals(Arrays.asList(
				"testcaseid=7 testplanid=2 buildid=4 status=f notes=see screenshots platformname=Chrome"),
				TestLinkServer.executions);
		// Compared as sets because the attachments follow the iteration order of a HashMap, which
		// is not fixed.
		assertEquals(new HashSet<>(Arrays.asList(
				"testcaseid=7 title=Invalid password filename=login.png filetype=image content=bG9naW4=",
				"testcaseid=7 title=Invalid password filename=error.png filetype=image content=ZXJyb3I=")),
				new HashSet<>(TestLinkServer.attachments));
	}

	@Test
	public void keepsNothingForTestCaseOutsideSuiteOrNullResult() {
		// Neither a case the server can't find under the suite nor a null result may leave an
		// execution or an attachment behind.
		TestLinkIntegration.updateTestResultWithAttachment("Pay by card", "p", "", files);
		TestLinkIntegration.updateTestResultWithAttachment("Valid login", null, "", files);
		assertTrue(TestLinkServer.executions.isEmpty());
		assertTrue(TestLinkServer.attachments.isEmpty());
	}

}
