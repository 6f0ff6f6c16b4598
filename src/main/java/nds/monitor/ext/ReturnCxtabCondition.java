/*
 * Builds a text description of the filter conditions for one cross-tab report and returns it. It
 * reads the report's row from ad_cxtab joined with its process queue and turns the "cxtabInput"
 * object into a query string. A report with a pre-procedure reserves a process-instance id, builds
 * its query with ExecuteCxtab.constructQuery and takes the description from
 * ExecuteCxtab.addJparams; any other report has its query parsed by AjaxUtils.parseQuery. The
 * description goes into the result twice: directly, and inside a "restResult" JSON object.
 */
package nds.monitor.ext;

import com.Ostermiller.util.CGIParser;
import com.liferay.util.Validator;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import nds.control.ejb.Command;
import nds.control.ejb.command.ExecuteCxtab;
import nds.control.event.DefaultWebEvent;
import nds.control.util.AjaxUtils;
import nds.control.util.ValueHolder;
import nds.query.ColumnLink;
import nds.query.Expression;
import nds.query.QueryEngine;
import nds.query.QueryRequestImpl;
import nds.query.QuerySession;
import nds.query.QueryUtils;
import nds.schema.Table;
import nds.schema.TableManager;
import nds.security.User;
import nds.util.JSONUtils;
import nds.util.NDSException;
import nds.util.Tools;

import org.json.JSONObject;

public class ReturnCxtabCondition extends Command {

	public ReturnCxtabCondition() {
	}

	/*
	 * 重载，避免事务自动管理
	 */
	@Override
	public boolean internalTransaction(DefaultWebEvent event) {
		return true;
	}

	public ValueHolder execute(DefaultWebEvent event) throws NDSException,
			java.rmi.RemoteException {
		ValueHolder v = null;
		Connection conn = null;
		QueryEngine engine = QueryEngine.getInstance();
		try {
			conn = helper.getConnection(event);
			TableManager manager = TableManager.getInstance();
			User user = helper.getOperator(event);

			JSONObject jo = (JSONObject) event.getParameterValue("jsonObject");
			int userId = user.getId();
			// A missing "cxtab" key makes getInt throw, and the catch below reports that as an
			// NDSException.
			int cxtabId = jo.getInt("cxtab");
			StringBuffer sqlBuf = new StringBuffer(
					"select c.ad_processqueue_id, q.name , c.isbackground,c.name,c.pre_procedure,c.AD_PI_COLUMN_ID, ad_table_id");
			sqlBuf
					.append(" from ad_cxtab c, ad_processqueue q where q.id= c.ad_processqueue_id and c.id=?");

			// The inner join means a report without a matching process queue also yields no row
			// and is reported as a parameter error.
			List list = engine.doQueryList(sqlBuf.toString(),
					new Object[] { cxtabId }, conn);
			if (list.size() == 0)
				throw new NDSException("@parameter-error@:(cxtab=" + cxtabId
						+ ")");
			// Resolves the parent report id, falling back to the report's own id when parent_id is
			// null.
			Object obj = engine.doQueryOne("select nvl(parent_id, id) from ad_cxtab where id="
					+ cxtabId, conn);
			String pcxtabId = String.valueOf(obj);

			// Values are read by position in the select list; numeric columns that are null or
			// unparsable fall back to -1.
			int queueId = Tools.getInt(((List) list.get(0)).get(0), -1);
			String queueName = (String) ((List) list.get(0)).get(1);
			boolean isBackground = Tools.getYesNo(((List) list.get(0)).get(2),
					true);
			String cxtabName = (String) ((List) list.get(0)).get(3);
			String preProcedureValue = (String) ((List) list.get(0)).get(4);
			int piColumnId = Tools.getInt(((List) list.get(0)).get(5), -1);
			int tableId = Tools.getInt(((List) list.get(0)).get(6), -1);
			Table table = TableManager.getInstance().getTable(tableId);

			// Both branches read this object: the pre-procedure branch reads only its param_str,
			// and the other branch passes the whole object to AjaxUtils.parseQuery.
			JSONObject dummyParent = new JSONObject();
			dummyParent.put("qlcid", -1);
			dummyParent.put("table", tableId);
			dummyParent.put("param_str", JSONUtils.toURLQuery(jo
					.getJSONObject("cxtabInput")));

			QueryRequestImpl req = null;
			int piId = -1;
			// pid falls back to -1 when no active CxtabRunner process exists, and the parameter
			// lookup then filters on ad_process_id=-1.
			int pid = Tools.getInt(engine
					.doQueryOne(
							"select id from ad_process where classname='nds.process.CxtabRunner' and isactive='Y'",
							conn), -1);
			List params = engine
					.doQueryList(
							"select name, valuetype,nullable,orderno from ad_process_para where ad_process_id="
									+ pid + " order by orderno asc", conn);
			HashMap jparams = new HashMap();
			String filterNames = null;
			// A reserved process-instance id lets the query be limited to rows whose PI column
			// holds that id.
			if (Validator.isNotNull(preProcedureValue)) {
				// CreatePIId
				piId = engine.getSequence("ad_pinstance");

				// 1. 构造Cxtab条件
				Expression piCond = null;
				// Without a PI column, piCond stays null and the request is built without that
				// restriction; only a debug line records it.
				if (piColumnId != -1)
					piCond = new Expression(new ColumnLink(
							new int[] { piColumnId }), "=" + piId, null);
				else
					logger
							.debug("find ad_pi_column_id=-1 for cxtab id="
									+ cxtabId);

				req = ExecuteCxtab.constructQuery(table, event
						.getQuerySession(), userId, event.getLocale(), piCond);

				// An empty query string leaves filterNames null, so the request's own parameter
				// description is used below.
				String cs = dummyParent.optString("param_str");
				if (Validator.isNotNull(cs)) {
					CGIParser parser = new CGIParser(cs, "UTF-8");
					Enumeration e = parser.getParameterNames();
					HashMap props = new HashMap();
					while (e.hasMoreElements()) {
						String key = (String) e.nextElement();
						props.put(key, parser.getParameter(key));
					}
					filterNames = ExecuteCxtab.addJparams(params, jparams,
							cxtabId, props, event.getQuerySession(), userId,
							event.getLocale(), conn);
				}
			} else {
				// Without a session on the event, a new one is made with the user's security grade
				// under the name "EXECUTECXTAB".
				QuerySession session = event.getQuerySession();
				if (session == null)
					session = QueryUtils.createQuerySession(userId,
							user.getSecurityGrade(), "EXECUTECXTAB", event
									.getLocale());
				req = AjaxUtils
						.parseQuery(dummyParent, session, userId, event.getLocale());
			}
			JSONObject robj = null;
			// Fallback order: the text from addJparams, then req.getParamDesc(true), then "*" when
			// that is null or empty.
			if (filterNames == null)
				filterNames = req.getParamDesc(true);
			if(Validator.isNull(filterNames))
				filterNames = "*";
			v = new ValueHolder();
			v.put("cxtabConditionDesc", filterNames);
			
			robj = new JSONObject();
			robj.put("cxtabConditionDesc", filterNames);
			v.put("restResult", robj);
			return v;
		} catch (Throwable t) {
			// Any other Throwable is wrapped, keeping its message and cause.
			if (t instanceof NDSException)
				throw (NDSException) t;
			else
				throw new NDSException(t.getMessage(), t);
		} finally {
			// Errors while closing are swallowed so they cannot replace the returned result or the
			// exception already thrown.
			try {
				if (conn != null)
					helper.closeConnection(conn, event);
			} catch (Exception ex) {
			}
		}

	}

}
