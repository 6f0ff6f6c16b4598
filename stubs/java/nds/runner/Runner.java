/*
 * The start: does the host's part of starting the module's jobs, and prints what comes back.
 *   command <CommandClass> <operatorId> [key=value ...] [jsonObject=<json>]
 *   process <ProcessClass> <clientId> [queue=<queueId>] [name=value ...]
 *   action <monitorId> <tableId> <objectId> [actionType]
 *   copyAndSend <operatorId> <queryJson>      MessageDispatcher.copyAndSend
 *   notice <noticeId> <operatorId>            Notice2MessageProcess.createMessageAndSend
 *   mms <mmsId> <operatorId>                  MMSService.createMessageAndSend
 *   register                                  RegisterEmay.register()
 *   sql <statement>                           runs SQL on the stand-in database
 * Class names without a package are taken from nds.monitor.ext.
 */
package nds.runner;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.transaction.UserTransaction;

import nds.control.ejb.StateMachine;
import nds.control.event.DefaultWebEvent;
import nds.control.util.EJBUtils;
import nds.control.util.SecurityUtils;
import nds.monitor.ObjectActionEvent;
import nds.monitor.ext.MMSService;
import nds.monitor.ext.MessageDispatcher;
import nds.monitor.ext.Notice2MessageProcess;
import nds.monitor.ext.ObjectActionMonitor;
import nds.monitor.ext.RegisterEmay;
import nds.process.ProcessInfoParameter;
import nds.process.SvrProcess;
import nds.query.QueryEngine;
import nds.query.QueryUtils;

import org.directwebremoting.WebContext;
import org.json.JSONObject;

public class Runner {
	public static void main(String[] args) throws Exception {
		try {
			System.out.println(run(args));
		} catch (Throwable t) {
			System.out.println("ERROR: " + t.getMessage());
			t.printStackTrace();
			System.exit(1);
		}
	}

	public static Object run(String... args) throws Exception {
		switch (args.length == 0 ? "" : args[0]) {
		case "command":
			return command(args[1], Integer.parseInt(args[2]), rest(args, 3));
		case "process":
			return process(args[1], Integer.parseInt(args[2]), rest(args, 3));
		case "action":
			return action(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]),
					args.length > 4 ? ObjectActionEvent.ActionType.valueOf(args[4]) : ObjectActionEvent.ActionType.MODIFY);
		case "copyAndSend":
			return inTransaction(conn -> MessageDispatcher.copyAndSend(new JSONObject(args[2]),
					Integer.parseInt(args[1]), conn));
		case "notice":
			return inTransaction(conn -> Notice2MessageProcess.createMessageAndSend(Integer.parseInt(args[1]),
					Integer.parseInt(args[2]), conn));
		case "mms":
			return inTransaction(conn -> MMSService.createMessageAndSend(Integer.parseInt(args[1]),
					Integer.parseInt(args[2]), conn));
		case "register":
			return new RegisterEmay().register();
		case "sql":
			return sql(args[1]);
		default:
			throw new IllegalArgumentException("usage: command|process|action|copyAndSend|notice|mms|register|sql ...");
		}
	}

	private static String[] rest(String[] args, int from) {
		String[] r = new String[Math.max(0, args.length - from)];
		System.arraycopy(args, from, r, 0, r.length);
		return r;
	}

	private static String className(String name) {
		return name.contains(".") ? name : "nds.monitor.ext." + name;
	}

	/** The state machine runs the command of a CommandEvent with the given parameters. */
	public static Object command(String name, int operatorId, String... params) throws Exception {
		DefaultWebEvent event = new DefaultWebEvent("CommandEvent");
		event.setParameter("command", className(name));
		event.setParameter("operatorid", String.valueOf(operatorId));
		event.setQuerySession(QueryUtils.createQuerySession(operatorId,
				SecurityUtils.getUser(operatorId).getSecurityGrade(), "runner", Locale.CHINA));
		for (String p : params) {
			int eq = p.indexOf('=');
			String key = p.substring(0, eq), value = p.substring(eq + 1);
			if (key.equalsIgnoreCase("jsonObject"))
				event.put("jsonObject", new JSONObject(value).put(WebContext.class.getName(), webContext()));
			else
				event.setParameter(key, value);
		}
		return StateMachine.getInstance().handleEvent(event);
	}

	/** The DWR context of a screen call, with an empty request. */
	private static WebContext webContext() {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(Runner.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("toString")
						? "runner request" : null);
		return (WebContext) Proxy.newProxyInstance(Runner.class.getClassLoader(), new Class[] { WebContext.class },
				(proxy, method, args) -> method.getName().equals("getHttpServletRequest") ? request : null);
	}

	/** The scheduler runs the process in a new process instance of the client (and queue). */
	public static String process(String name, int clientId, String... params) throws Exception {
		List<ProcessInfoParameter> list = new ArrayList<ProcessInfoParameter>();
		Integer queue = null;
		for (String p : params) {
			int eq = p.indexOf('=');
			if (p.startsWith("queue="))
				queue = Integer.valueOf(p.substring(eq + 1));
			else
				list.add(new ProcessInfoParameter(p.substring(0, eq), p.substring(eq + 1)));
		}
		QueryEngine engine = QueryEngine.getInstance();
		int piId = engine.getSequence("ad_pinstance");
		engine.executeUpdate(
				"insert into ad_pinstance(id, ad_client_id, ad_processqueue_id, creationdate) values(?,?,?,sysdate)",
				new Object[] { piId, clientId, queue == null ? (Object) Integer.class : queue });
		SvrProcess process = (SvrProcess) Class.forName(className(name)).getDeclaredConstructor().newInstance();
		return process.startProcess(clientId, piId, list.toArray(new ProcessInfoParameter[0]));
	}

	/** An action on a record, heard by the monitor, in the transaction of the action. */
	public static String action(int monitorId, int tableId, int objectId, ObjectActionEvent.ActionType type)
			throws Exception {
		ObjectActionMonitor monitor = new ObjectActionMonitor();
		monitor.init(monitorId);
		inTransaction(conn -> {
			JSONObject cxt = new JSONObject();
			cxt.put("source", "runner");
			cxt.put("connection", conn);
			cxt.put("statemachine", StateMachine.getInstance());
			monitor.onAction(new ObjectActionEvent(tableId, objectId, monitor.getAdClientId(), type,
					monitor.getOwner(), cxt));
			return null;
		});
		return "action " + type + " on table " + tableId + " id " + objectId + " handled by monitor " + monitorId;
	}

	interface Work {
		Object run(Connection conn) throws Exception;
	}

	/** Runs the work on the connection of a new transaction; commits, or rolls back on failure. */
	public static Object inTransaction(Work work) throws Exception {
		UserTransaction ut = EJBUtils.getUserTransaction();
		ut.begin();
		try {
			Connection conn = QueryEngine.getInstance().getConnection();
			Object ret = work.run(conn);
			ut.commit();
			return ret;
		} catch (Throwable t) {
			ut.rollback();
			throw t instanceof Exception ? (Exception) t : new Exception(t);
		}
	}

	private static Object sql(String statement) throws Exception {
		QueryEngine engine = QueryEngine.getInstance();
		if (statement.trim().toLowerCase().startsWith("select"))
			return engine.doQueryList(statement);
		return engine.executeUpdate(statement, null) + " rows";
	}
}
