/*
 * Stand-in for the host platform's container access. getUserTransaction() hands out a
 * transaction of this thread: begin binds one database connection to the thread, which
 * QueryEngine.getConnection() then hands out (its close does nothing), and commit or rollback
 * ends it.
 */
package nds.control.util;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import nds.query.QueryEngine;

public class EJBUtils {
	public static UserTransaction getUserTransaction() {
		return new UserTransaction() {
			private boolean rollbackOnly;

			public void begin() throws SystemException {
				try {
					QueryEngine.getInstance().beginTransaction();
				} catch (Exception e) {
					throw (SystemException) new SystemException(e.getMessage()).initCause(e);
				}
			}

			public void commit() throws SystemException {
				end(!rollbackOnly);
			}

			public void rollback() throws SystemException {
				end(false);
			}

			private void end(boolean commit) throws SystemException {
				try {
					QueryEngine.getInstance().endTransaction(commit);
				} catch (Exception e) {
					throw (SystemException) new SystemException(e.getMessage()).initCause(e);
				}
			}

			public void setRollbackOnly() {
				rollbackOnly = true;
			}

			public int getStatus() {
				return QueryEngine.getInstance().inTransaction() ? Status.STATUS_ACTIVE : Status.STATUS_NO_TRANSACTION;
			}

			public void setTransactionTimeout(int seconds) {
			}
		};
	}
}
