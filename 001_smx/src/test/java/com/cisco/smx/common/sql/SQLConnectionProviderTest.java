/*
 * Checks that SQLConnectionProvider connects to an in-memory H2 database with plain credentials
 * and with credentials encrypted by its own encryptForJDBC, and that a wrong password fails.
 */
package com.cisco.smx.common.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

public class SQLConnectionProviderTest {

	private static final String DRIVER = "org.h2.Driver";
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after each connection closes, so all
	 * three providers reach the same database.
	 */
	private static final String URL = "jdbc:h2:mem:sqlprovidertest;DB_CLOSE_DELAY=-1";

	private static int queryOne(ISQLConnectionProvider provider) throws SQLException {
		// Closing the connection and result set here keeps one test connection from holding the
		// next one open.
		try (Connection conn = provider.getConnection(); ResultSet rs = conn.createStatement().executeQuery("SELECT 1")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void plainAndEncryptedCredentialsConnectAndWrongPasswordFails() throws Exception {
		SQLConnectionProvider plain = new SQLConnectionProvider(DRIVER, URL, "smx", "s3cret-pass", false);
		assertEquals(1, queryOne(plain));

		// The true flag makes the provider decrypt both values, so this succeeds only if
		// decrypting gives back the plain user and password.
		SQLConnectionProvider encrypted = new SQLConnectionProvider(DRIVER, URL,
				plain.encryptForJDBC("smx"), plain.encryptForJDBC("s3cret-pass"), true);
		assertEquals(1, queryOne(encrypted));

		SQLConnectionProvider wrong = new SQLConnectionProvider(DRIVER, URL, "smx", "wrong", false);
		// The database already exists with the first password, so this connection is refused.
		assertThrows(SQLException.class, () -> queryOne(wrong));
	}
}
