/*
 * Turns a query whose root is a single scheme into an SQL SELECT of that scheme's columns from its
 * table, and turns a data source result into a list of tuples. Each value in those tuples is held
 * in a cell of type 13.
 */
package uk.ac.evmerel.dcs.automed.wrappers;

import java.util.ArrayList;
import java.util.List;

import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.qproc.iql.SchemeInfo;
import uk.ac.ic.doc.automed.wrappers.AutoMedQuery;
import uk.ac.ic.doc.automed.wrappers.AutoMedResult;
import uk.ac.ic.doc.automed.wrappers.AutoMedTuple;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;
import uk.ac.ic.doc.automed.wrappers.SQLQuery;

public class SQLTranslator extends Translator {

    // TODO or NOT TODO? should the X priamry key be included?  <<project_pk>>-->[Y,X]
    public AutoMedQuery AMQfromIQL(ASG query) {
        Cell node = query.root();
        if (!node.isScheme()) {
            throw new RuntimeException("Can't translate this.");
        }
        SchemeInfo si = (SchemeInfo)node.data();
        // Two leading and two trailing characters are stripped from the comma-separated names, so
        // a string "<<t,a,b>>" gives the table t with the columns a and b.
        String schemes[] = si.getSchemeNamesString(false).split(",");
        int len = schemes.length;
        schemes[0] = schemes[0].substring(2);
        schemes[len-1] = schemes[len-1].substring(0,schemes[len-1].length()-2);

        // 1) schemes[0] is table name
        // 2) schemes[1..len-1] are column names
        Object columnNames[] = new Object[len];
        // Slot 0 is left free for the FROM clause, so the SELECT operands are FROM first, then one
        // FIELD for each column in scheme order.
        for (int i = 1; i < len; i++) {
            columnNames[i] = new SQLQuery(SQLQuery.FIELD,
                                          new Object[]{schemes[0], schemes[i]});
        }
        SQLQuery tabName = new SQLQuery(SQLQuery.TABLE, new Object[]{schemes[0]});
        columnNames[0] = new SQLQuery(SQLQuery.FROM, new Object[]{null, tabName});
        return new SQLQuery(SQLQuery.SELECT, columnNames);
    }

    public ASG IQLfromResult(AutoMedResult result) throws DataSourceException {
        ArrayList tuples = new ArrayList();
        while(result.next()) {
            AutoMedTuple tuple = result.getAutoMedTuple();
            ArrayList cells = new ArrayList();

            // Attributes are numbered from 1, and every value is wrapped as a type 13 cell
            // whatever its source type.
            for (int j = 1; j <= tuple.size(); j++) {
                // 13: string cell
                cells.add(new Cell(13, tuple.getAttribute(j)));
            }
            // Only the root of each tuple ASG is kept, and these roots are gathered into one list
            // ASG.
            tuples.add(ASG.toASGTuple(cells).root());
        }
        ASG tuplesBag = ASG.toASGList(tuples);
        return tuplesBag;
    }
    
}
