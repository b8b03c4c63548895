/*
 * Reports automated test results to a TestLink server through the TestLink Java API client. The
 * server address, key, project, plan, build, suite and platform are read from the PropertyManager
 * resource bundle when the class loads. Each public update first opens a fresh client with
 * connect, then resolves the plan, build and test case ids by name, and reports the result. The
 * attachment variant then uploads files. Failed lookups and reports are logged rather than thrown
 * to the caller.
 */
package com.brisarix.testlink.integration;

import br.eti.kinoshita.testlinkjavaapi.TestLinkAPI;
import br.eti.kinoshita.testlinkjavaapi.constants.ExecutionStatus;

import com.brisarix.automation.property.PropertyManager;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class TestLinkIntegration {

	static Logger log = Logger.getLogger(TestLinkIntegration.class.getName());
	/**
	 * Read once at class initialization and shared by every call.
	 */
	static String ServerURL = PropertyManager.getResourceBundle().getString(
			"testlink.serverUrl");
	static String Devkey = PropertyManager.getResourceBundle().getString(
			"testlink.devkey");
	static String ProjectName = PropertyManager.getResourceBundle().getString(
			"testlink.projectName");
	static String PlanName = PropertyManager.getResourceBundle().getString(
			"testlink.planName");
	static String BuildName = PropertyManager.getResourceBundle().getString(
			"testlink.buildName");
	static String SuiteName = PropertyManager.getResourceBundle().getString(
			"testlink.suiteName");
	static String Platform = PropertyManager.getResourceBundle().getString(
			"testlink.platform");
	 /**
	  * Replaced on every connect call; the lookup helpers use whichever instance it holds, so
	  * connect must run before them.
	  */
	 static TestLinkAPI testlinkAPIClient;

	/**
	 * Returns 0 instead of throwing when the plan lookup fails, including when no client was
	 * created.
	 */
	private static int getPlanID() {
		try {
			
			return testlinkAPIClient.getTestPlanByName(PlanName, ProjectName)
					.getId();
		} catch (Exception e) {
			log.error("Unalbe to get Plan Id from Plan- " + PlanName
					+ " of Project- " + ProjectName + " Error Message:"
					+ e.getMessage());
			return 0;
		}
	}

	/**
	 * The planID argument is not used; the plan is looked up again through getPlanID, and its
	 * latest build is queried; any failure yields 0.
	 */
	private static int getBuildID(int planID) {
		try {
			return testlinkAPIClient.getLatestBuildForTestPlan(getPlanID())
					.getId();
		} catch (Exception e) {
			log.error("Unalbe to get Build Id from PlanId- " + getPlanID()
					+ " Error Message:" + e.getMessage());
			return 0;
		}
	}

	/**
	 * Searches by name within the configured suite and project, with an empty string as the last
	 * argument; returns 0 on failure.
	 */
	private static int getTestCaseID(String testCaseName) {
		try {
			return testlinkAPIClient.getTestCaseIDByName(testCaseName,
					SuiteName, ProjectName, "");
		} catch (Exception e) {
			log.error("Unalbe to get TestCase Id from TestCase Name- "
					+ testCaseName + " Error Message:" + e.getMessage());
			return 0;
		}
	}

	public static void updateTestResult(String testCaseName, String result,
			String ExecutionNotes) {
		try {
			connect();
			// Ids that fail to resolve come back as 0 and are still passed to reportTCResult.
			int plan_id = getPlanID();
			int build_id = getBuildID(plan_id);
			int testCase_id = getTestCaseID(testCaseName);
			log.info("Updating Test Result in Test Link for Test Case : "
					+ testCaseName);
			// The platform is passed by name, and the status comes from getExecutionStatus, so "F"
			// reports FAILED and "Pass" reports PASSED.
			testlinkAPIClient.reportTCResult(testCase_id, 0, plan_id,
					getExecutionStatus(result), build_id, BuildName,
					ExecutionNotes, true, "", 0, Platform, null, true);
			log.info("Status updated in Test Link for Test Case : "
					+ testCaseName);
		} catch (Exception e) {
			log.error("Unalbe to get Update TestCase Result in TestLink for TestCase "
					+ testCaseName + " Error Message:" + e.getMessage());
		}
	}

	public static void updateTestResultWithAttachment(String testCaseName,
			String result, String ExecutionNotes,
			HashMap<String, String> fileContent) {
		try {
			connect();
			int plan_id = getPlanID();
			int build_id = getBuildID(plan_id);
			int testCase_id = getTestCaseID(testCaseName);
			log.info("Updating Test Result in Test Link for Test Case : "
					+ testCaseName);
			testlinkAPIClient.reportTCResult(testCase_id, 0, plan_id,
					getExecutionStatus(result), build_id, BuildName,
					ExecutionNotes, true, "", 0, Platform, null, true);
			log.info("Status updated in Test Link for Test Case : "
					+ testCaseName);

			// Attach each screenshot (file name -> content) to the test case
			Iterator<Map.Entry<String, String>> screenshots = fileContent
					.entrySet().iterator();
			Map.Entry<String, String> entry = null;
			// Uploads start only after the result is reported; an exception on one entry, or a
			// null map, skips the remaining uploads, but the reported result stays.
			while (screenshots.hasNext()) {
				entry = screenshots.next();
				String key = entry.getKey();
				String value = entry.getValue();
				// The map key is sent as the file name and the map value as the content, with the
				// file type "image".
				testlinkAPIClient.uploadTestCaseAttachment(testCase_id,
						testCaseName, "", key, "image", value);
			}
		} catch (Exception e) {
			log.error("Unalbe to get Update TestCase Result in TestLink for TestCase "
					+ testCaseName + " Error Message:" + e.getMessage());
		}
	}

	// "f" (any case) means failed; any other result counts as passed
	private static ExecutionStatus getExecutionStatus(String result) {
		// A null result throws inside the try, and null is returned instead of a status.
		try {
			if (result.equalsIgnoreCase("f")) {
				return ExecutionStatus.FAILED;
			} else {
				return ExecutionStatus.PASSED;
			}
		} catch (Exception e) {
			log.error("Unalbe to get the Execution Status from TestCase Result Error Message:"
					+ e.getMessage());
			return null;
		}
	}

	private static void connect() {
		try {
			
			// A malformed URL is only logged, which leaves the previous client, or null, in place.
			testlinkAPIClient = new TestLinkAPI(new URL(ServerURL), Devkey);
			
		} catch (Exception e) {
			log.error("Not able to connect to Test Link URL " + ServerURL
					+ ". Error is : "
					+ e.getMessage());
		}
	}

}
