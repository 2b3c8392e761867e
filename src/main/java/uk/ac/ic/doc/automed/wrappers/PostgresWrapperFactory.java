/*
 * Creates PostgresWrapper instances and supplies "public" as every wrapper's default schema name.
 */
package uk.ac.ic.doc.automed.wrappers;

public class PostgresWrapperFactory extends SQLWrapperFactory {
    
    public PostgresWrapperFactory() {
    }

    public String getDefaultSchemaName(AutoMedWrapper w) { return "public"; }
    
    protected AutoMedWrapper newAutoMedWrapper()  {
        return new PostgresWrapper();
    }
}
