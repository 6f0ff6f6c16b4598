/*
 * Stand-in for the host platform's security utilities: users from the users table.
 */
package nds.control.util;

import java.util.List;

import nds.query.QueryEngine;
import nds.security.User;
import nds.util.NDSException;
import nds.util.Tools;

public class SecurityUtils {
	/** The user of the id, with its client's domain. */
	public static User getUser(int id) throws NDSException {
		try {
			List rows = QueryEngine.getInstance().doQueryList(
					"select u.id, u.ad_client_id, u.name, c.domain, u.truename, u.emailuser, u.sgrade, u.isactive from users u, ad_client c where c.id(+)=u.ad_client_id and u.id=?",
					new Object[] { id });
			if (rows.size() == 0)
				throw new NDSException("user id=" + id + " not found");
			List r = (List) rows.get(0);
			User u = new User();
			u.id = Tools.getInt(r.get(0), -1);
			u.adClientId = Tools.getInt(r.get(1), -1);
			u.name = (String) r.get(2);
			u.clientDomain = (String) r.get(3);
			u.truename = (String) r.get(4);
			u.email = (String) r.get(5);
			u.securityGrade = Tools.getInt(r.get(6), 0);
			u.isActive = Tools.getYesNo(r.get(7), true);
			return u;
		} catch (NDSException e) {
			throw e;
		} catch (Exception e) {
			throw new NDSException(e.getMessage(), e);
		}
	}
}
