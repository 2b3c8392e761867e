/*
 * Gets the XMLDSS for the wrapper's URI from NXDBSchemaManager, stores it on the wrapper, and then
 * assigns CIDs to that stored document.
 */
package uk.ac.evmerel.dcs.automed.xml.wrappers;

import org.xmldb.api.base.XMLDBException;

import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;

public class XMLDSSNXDB {
    private XMLDSSNXDB() {
    }

    protected static void getXMLDSSNXDB(NXDBWrapper wrapper, XMLWrapperFactory factory) throws XMLException, XMLDBException, DataSourceException {
        wrapper.setSchemaUIDDoc(NXDBSchemaManager.getXMLDSS(wrapper.getURI()));
        XMLWrapper.assignCIDs(wrapper.getSchemaUIDDoc());
    }

}
