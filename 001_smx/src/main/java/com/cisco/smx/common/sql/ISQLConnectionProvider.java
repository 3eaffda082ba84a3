/*
 * Single-method contract for obtaining a JDBC Connection, possibly failing with SQLException.
 */
package com.cisco.smx.common.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hands out JDBC connections.
 */
public interface ISQLConnectionProvider {

	Connection getConnection() throws SQLException;
}
