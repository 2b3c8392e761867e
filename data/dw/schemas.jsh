// Makes, in the hdm model, the schemas of the reformulation and evolution examples: s1, s2 and
// s3, each with a pathway to its restructured form s1sp, s2sp, s3sp (GAVQueryReformulationProvider),
// and evo_s1 (EvolutionUtility, evolution2.schemaEvolution.ExtensionalSchemaEvolution).
// Schemas of these names made before are retracted first.
import uk.ac.ic.doc.automed.reps.*;

Construct node = Model.getModel("hdm").getConstruct("node");
Construct edge = Model.getModel("hdm").getConstruct("edge");

// staff with their names and the departments they work in
Schema staffSchema(String name) throws Exception {
    Schema.retract(name);
    Schema s = Schema.createSchema(name);
    SchemaObject staff = s.createSchemaObject(node, new Object[] {"staff"});
    SchemaObject dept = s.createSchemaObject(node, new Object[] {"dept"});
    s.createSchemaObject(edge, new Object[] {"_", staff, s.createSchemaObject(node, new Object[] {"name"})});
    s.createSchemaObject(edge, new Object[] {"worksin", staff, dept});
    return s;
}

// the same data as persons that are members of departments, and offices of which nothing is known
Schema restructure(Schema s, String name) throws Exception {
    s = s.applyAddTransformation(node, new Object[] {"person"}, "<<staff>>", null);
    s = s.applyAddTransformation(edge, new Object[] {"_", s.getSchemaObject("<<person>>"), s.getSchemaObject("<<name>>")},
            "<<_,staff,name>>", null);
    s = s.applyAddTransformation(edge, new Object[] {"member", s.getSchemaObject("<<dept>>"), s.getSchemaObject("<<person>>")},
            "[{d,p}|{p,d}<-<<worksin,staff,dept>>]", null);
    s = s.applyDeleteTransformation(s.getSchemaObject("<<worksin,staff,dept>>"), "[{p,d}|{d,p}<-<<member,dept,person>>]", null);
    s = s.applyDeleteTransformation(s.getSchemaObject("<<_,staff,name>>"), "<<_,person,name>>", null);
    s = s.applyDeleteTransformation(s.getSchemaObject("<<staff>>"), "<<person>>", null);
    s = s.applyExtendTransformation(node, new Object[] {"room"}, "Range Void Any", null);
    s = s.applyRenameTransformation(s.getSchemaObject("<<room>>"), new Object[] {"office"});
    s.setName(name);
    return s;
}

for (String n : new String[] {"s1", "s2", "s3"})
    restructure(staffSchema(n), n + "sp").listSchema();
staffSchema("evo_s1").listSchema();
/exit
