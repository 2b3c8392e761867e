/*
 * Specialises the generic SQL wrapper for Transact-SQL drivers, keeping its IQL-to-SQL translation
 * and query execution unchanged.
 */
package uk.ac.ic.doc.automed.wrappers;

import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Protocol;

/**************************************************************************************************
 * Wrapper for Transact-SQL databases (Sybase and Microsoft SQL Server), registered for their
 * JDBC drivers.
 */
public class TransactSQLWrapper extends SQLWrapper{
	static{
		// Runs once, when the class is first initialised, so both driver and URL-prefix pairs are
		// registered under the jdbc protocol before any instance is made.
		registerWrapper(TransactSQLWrapper.class, Protocol.assertProtocol("jdbc"), "com.sybase.jdbc2.jdbc.SybDriver", "jdbc:sybase:Tds:");
		registerWrapper(TransactSQLWrapper.class, Protocol.assertProtocol("jdbc"), "com.microsoft.jdbc.sqlserver.SQLServerDriver", "jdbc:microsoft:sqlserver:");
	}

	/**************************************************************************************************
	 * @param localDataSource
	 * @param fileBase
	 * @throws DataSourceException 
	 */
	public TransactSQLWrapper(AccessMethod localDataSource, String fileBase) throws DataSourceException{
		// SQLWrapper's constructor also sets the "SQL Schema" option key.
		super(localDataSource, fileBase);
	}
	
	/**
	 * Implicitly calls SQLWrapper(), which sets the same option keys.
	 */
	public TransactSQLWrapper(){
	}
	
	/**
	 * @see SQLWrapper#getDefaultWrapperFactory()
	 */
	public AutoMedWrapperFactory getDefaultWrapperFactory(){
		// Its factory gives "dbo" as the default schema name.
		return new TransactSQLWrapperFactory();
	}
}
