// Makes the schemas of the data lineage example (DemoDLT, dltInterface) from database rel_ld
// (data/dw/rel_ld.sql, which setup.sh loads), with the login of the repository settings:
// rel_ld_src wraps the database and rel_ld is its schema, with a table <<mac01>> of students and
// its column <<mac01,mark>> for each course; rel_us_vir unites them into one table <<ustab>>, keyed
// by department, course and student, with the column <<ustab,mark>>; rel_gd holds the courses,
// <<gstab>>, and the highest mark of each, <<gstab,themax>>. Schemas of these names made before
// are retracted first.
import java.io.FileReader;
import java.util.*;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.reps.*;
import uk.ac.ic.doc.automed.wrappers.*;

Properties settings = new Properties();
settings.load(new FileReader(DSRConfiguration.getDefaultConfigFileName()));
AutoMedWrapper w = AutoMedWrapper.selectNewAutoMedWrapper(settings.getProperty("user"), settings.getProperty("password"),
        null, null, settings.getProperty("url") + "rel_ld");
AutoMedWrapperFactory f = w.getAutoMedWrapperFactory();
f.setFeatures(2);
Schema.retract("rel_ld_src");
Schema.retract("rel_ld");
w.getSchema("rel_ld_src");
Schema ld = f.createAutoMedSchema(w, "rel_ld");

String[] courses = {"mac01", "mac02", "mac03", "mac04", "mac05", "mac06", "csc01", "csc02", "csc03", "csc04", "csc05", "csc06"};
// the department and the course of a mark table, 'MA','MAC01' for mac01
String dept(String t) {
    return t.startsWith("mac") ? "'MA'" : "'CS'";
}
String course(String t) {
    return dept(t) + ",'" + t.toUpperCase() + "'";
}
Construct table = ld.getSchemaObject("<<mac01>>").getConstruct();
Construct column = ld.getSchemaObject("<<mac01,mark>>").getConstruct();
StringBuffer students = new StringBuffer();
StringBuffer marks = new StringBuffer();
for (String t : courses) {
    students.append(students.length() > 0 ? " ++ " : "").append("[{" + course(t) + ",k}|k<-<<" + t + ">>]");
    marks.append(marks.length() > 0 ? " ++ " : "").append("[{" + course(t) + ",k,x}|{k,x}<-<<" + t + ",mark>>]");
}
Schema s = ld.applyAddTransformation(table, new Object[] {"ustab"}, students.toString(), null);
s = s.applyAddTransformation(column, new Object[] {s.getSchemaObject("<<ustab>>"), "mark"}, marks.toString(), null);

// The mark tables are deleted with the queries that recover them from ustab, the wrapper's other
// objects of rel_ld contracted; an object goes after those that refer to it.
List<String> rest = new ArrayList<>();
for (SchemaObject o : ld.getSchemaObjects())
    rest.add(o.getSchemeNamesString());
while (!rest.isEmpty()) {
    for (String n : new ArrayList<>(rest)) {
        String t = n.substring(2, n.length() - 2);
        String c = t.endsWith(",mark") ? t.substring(0, t.length() - 5) : t;
        String query = !Arrays.asList(courses).contains(c) ? "Range Void Any"
                : (t.endsWith(",mark") ? "[{k,x}|{d,c,k,x}<-<<ustab,mark>>" : "[k|{d,c,k}<-<<ustab>>")
                        + ";(=)d " + dept(c) + ";(=)c '" + c.toUpperCase() + "']";
        try {
            s = query.startsWith("Range") ? s.applyContractTransformation(s.getSchemaObject(n), query, null)
                    : s.applyDeleteTransformation(s.getSchemaObject(n), query, null);
            rest.remove(n);
        } catch (IntegrityException e) {
        }
    }
}
s.setName("rel_us_vir");

s = s.applyAddTransformation(table, new Object[] {"gstab"}, "distinct [{d,c}|{d,c,k}<-<<ustab>>]", null);
s = s.applyAddTransformation(column, new Object[] {s.getSchemaObject("<<gstab>>"), "themax"},
        "[{d,c,m}|{{d,c},m}<-gc max [{{d,c},x}|{d,c,k,x}<-<<ustab,mark>>]]", null);
s = s.applyContractTransformation(s.getSchemaObject("<<ustab,mark>>"), "Range Void Any", null);
s = s.applyContractTransformation(s.getSchemaObject("<<ustab>>"), "Range Void Any", null);
s.setName("rel_gd");
s.listSchema();
/exit
