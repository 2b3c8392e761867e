/*
 * Creates TransactSQLWrapper instances and supplies "dbo" as the default schema name for any
 * wrapper asked about.
 */
package uk.ac.ic.doc.automed.wrappers;

public class TransactSQLWrapperFactory extends SQLWrapperFactory{
	/**
	 * @see SQLWrapperFactory#getDefaultSchemaName(AutoMedWrapper)
	 */
	public String getDefaultSchemaName(AutoMedWrapper w){
		return "dbo";
	}
	
	/**
	 * @see AutoMedWrapperFactory#newAutoMedWrapper()
	 */
	protected AutoMedWrapper newAutoMedWrapper(){
		return new TransactSQLWrapper();
	}
}
