/*
 * Stand-in for a TestLink server, which can't be had here: it answers over XML-RPC the calls that
 * TestLinkIntegration makes, from the data in data.txt beside it, and keeps what is reported to it.
 */
package testlink;

import com.brisarix.automation.property.PropertyManager;

import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

public class TestLinkServer {

	/** The rows of data.txt: kind, id, parent id, name. */
	static final List<String[]> rows = new ArrayList<>();
	/** One line for each execution and attachment kept. */
	public static final List<String> executions = new ArrayList<>();
	public static final List<String> attachments = new ArrayList<>();
	private static WebServer server;

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/testlink/data.txt")))
			if (!line.startsWith("#"))
				rows.add(line.split(" ", 4));
		PropertyHandlerMapping mapping = new PropertyHandlerMapping() {
			// Checks the developer key of every call, and answers a failed call as TestLink does.
			@Override
			public XmlRpcHandler getHandler(String name) throws XmlRpcException {
				XmlRpcHandler handler = super.getHandler(name);
				return request -> {
					try {
						row("devkey", null, 3, ((Map<?, ?>) request.getParameter(0)).get("devKey"));
						return handler.execute(request);
					} catch (XmlRpcException e) {
						return new Object[] { struct("code", e.code, "message", e.getMessage()) };
					}
				};
			}
		};
		mapping.addHandler("tl", TestLinkServer.class);
		int port = new URL(PropertyManager.getResourceBundle().getString("testlink.serverUrl")).getPort();
		server = new WebServer(port, InetAddress.getLoopbackAddress());
		((XmlRpcServerConfigImpl) server.getXmlRpcServer().getConfig()).setEnabledForExtensions(true);
		server.getXmlRpcServer().setHandlerMapping(mapping);
		server.start();
	}

	public static void stop() {
		server.shutdown();
	}

	public boolean checkDevKey(Map<String, Object> p) {
		// The key was checked before the call.
		return true;
	}

	public Object[] getTestPlanByName(Map<String, Object> p) throws XmlRpcException {
		String[] project = row("project", null, 3, p.get("testprojectname"));
		String[] plan = row("plan", project[1], 3, p.get("testplanname"));
		return new Object[] { struct("id", plan[1]) };
	}

	public Map<String, Object> getLatestBuildForTestPlan(Map<String, Object> p) throws XmlRpcException {
		String[] plan = row("plan", null, 1, p.get("testplanid"));
		String[] latest = null;
		for (String[] r : rows)
			if (r[0].equals("build") && r[2].equals(plan[1])
					&& (latest == null || Integer.parseInt(r[1]) > Integer.parseInt(latest[1])))
				latest = r;
		return struct("id", latest[1]);
	}

	public Object[] getTestCaseIDByName(Map<String, Object> p) throws XmlRpcException {
		String[] project = row("project", null, 3, p.get("testprojectname"));
		String[] suite = row("suite", project[1], 3, p.get("testsuitename"));
		String[] testCase = row("testcase", suite[1], 3, p.get("testcasename"));
		return new Object[] { struct("id", testCase[1]) };
	}

	/**
	 * Any status is kept as sent, and the test case is not checked to be linked to the plan; a
	 * TestLink server rejects an unknown status and a test case outside the plan.
	 */
	public Object[] reportTCResult(Map<String, Object> p) throws XmlRpcException {
		row("testcase", null, 1, p.get("testcaseid"));
		String[] plan = row("plan", null, 1, p.get("testplanid"));
		row("build", plan[1], 1, p.get("buildid"));
		return new Object[] { struct("id",
				keep("execution", executions, p, "testcaseid", "testplanid", "buildid", "status", "notes", "platformname")) };
	}

	public Map<String, Object> uploadTestCaseAttachment(Map<String, Object> p) throws XmlRpcException {
		row("testcase", null, 1, p.get("testcaseid"));
		return struct("id", keep("attachment", attachments, p, "testcaseid", "title", "filename", "filetype", "content"));
	}

	/** The row of that kind, under that parent where one is named, whose id (1) or name (3) column is value. */
	private static String[] row(String kind, String parent, int column, Object value) throws XmlRpcException {
		for (String[] r : rows)
			if (r[0].equals(kind) && (parent == null || r[2].equals(parent)) && r[column].equals(String.valueOf(value)))
				return r;
		throw new XmlRpcException(3000, kind + " " + value + " not found");
	}

	private static int keep(String kind, List<String> kept, Map<String, Object> p, String... keys) {
		StringBuilder line = new StringBuilder();
		for (String key : keys)
			line.append(line.length() == 0 ? "" : " ").append(key).append('=').append(p.get(key));
		System.out.println(kind + " " + line);
		kept.add(line.toString());
		return kept.size();
	}

	private static Map<String, Object> struct(Object... keysAndValues) {
		Map<String, Object> struct = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			struct.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return struct;
	}

}
