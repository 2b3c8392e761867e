package uk.ac.ic.doc.automed.wrappers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.InconsistentException;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.SchemaObject;
import uk.ac.ic.doc.automed.reps.TypeHierarchy;

/**
 * Describes XML documents by the structure an XML Schema would give them, in the model
 * "xmlschema" that {@link uk.ac.ic.doc.automed.reps.HighLevelToHDM} translates into the HDM:
 * a rootElement <code>&lt;&lt;name&gt;&gt;</code>; a complexElement
 * <code>&lt;&lt;parent,name,minOccurs,maxOccurs&gt;&gt;</code> for an element holding elements; a
 * simpleElement <code>&lt;&lt;parent,name,type,minOccurs,maxOccurs&gt;&gt;</code> for one holding
 * text, of type integer or string; an attribute <code>&lt;&lt;parent,name,type,required&gt;&gt;</code>;
 * a key <code>&lt;&lt;name,element,simpleElement&gt;&gt;</code>. The structure is read from the
 * document itself: a complexElement's minOccurs is 1 if every instance of its parent holds it,
 * else 0; a simpleElement's is 0, as the document cannot tell that a value may not be left out;
 * maxOccurs is unbounded where a parent holds the element more than once, and such a repeated
 * element is keyed by its first simple element whose values are all there and all different.
 * <p>
 * The source schema is the AutoMed schema: {@link #createAutoMedSchema} returns it.
 */
public class XMLSchemaWrapperFactory extends AutoMedWrapperFactory {

    public static final String MODEL_NAME = "xmlschema";

    /** The types of the model, each after its parent, with its HDM equivalent. */
    private static final String[][] TYPES = {
        {"anyType", null, TypeHierarchy.HDM_TYPE_ANY},
        {"string", "anyType", TypeHierarchy.HDM_TYPE_STRING},
        {"integer", "anyType", TypeHierarchy.HDM_TYPE_INTEGER}
    };

    /** The constructs of the model, set by {@link #getModel()}. */
    protected Construct rootElement, complexElement, simpleElement, attribute, key;

    public XMLSchemaWrapperFactory() {
        setModelBaseName(MODEL_NAME);
    }

    /** @return the xmlschema model, defined in the MDR if need be; sets the construct fields */
    public Model getModel() {
        try {
            // The model is defined only once in the MDR. Later calls just look it up, so changing
            // the definitions here does not alter a model that already exists.
            if (!Model.exists(MODEL_NAME)) {
                Model m = Model.createModel(MODEL_NAME);
                Construct root = m.createConstruct("rootElement", 1, true);
                root.addNodeNameScheme(true);
                // Non-key schemes in order: minOccurs, then maxOccurs. Their positions must match
                // the arrays addChildren passes to createSchemaObject.
                Construct complex = m.createConstruct("complexElement", 2, false);
                complex.addReferenceScheme(root, true);
                complex.addNodeNameScheme(true);
                complex.addNodeNameScheme(false);
                complex.addNodeNameScheme(false);
                // The three non-key schemes are type, minOccurs and maxOccurs, in that order,
                // matching addChildren.
                Construct simple = m.createConstruct("simpleElement", 2, false);
                simple.addReferenceScheme(root, true);
                simple.addNodeNameScheme(true);
                for (int i = 0; i < 3; i++) {
                    simple.addNodeNameScheme(false);
                }
                // The two non-key schemes are type, then required.
                Construct attr = m.createConstruct("attribute", 2, false);
                attr.addReferenceScheme(root, true);
                attr.addNodeNameScheme(true);
                attr.addNodeNameScheme(false);
                attr.addNodeNameScheme(false);
                // The constraint scheme holds the key's name, followed by the keyed element and
                // its simple element.
                Construct k = m.createConstruct("key", 4, false);
                k.addConstraintScheme(true);
                k.addReferenceScheme(complex, true);
                k.addReferenceScheme(simple, true);
                // in the HDM: the element's node (0) determines the simple element's edge (1)
                k.addConstructConstraint(k.getCID(), "2192", "0:n:1:e");
                TypeHierarchy th = m.getTypeHierarchy();
                for (int i = 0; i < TYPES.length; i++) {
                    th.addTypeToHierarchy(TYPES[i][0], TYPES[i][1], TYPES[i][2]);
                }
            }
            // The model is read back even just after it is created, so the construct fields are
            // set on either path.
            Model m = Model.getModel(MODEL_NAME);
            rootElement = m.getConstruct("rootElement");
            complexElement = m.getConstruct("complexElement");
            simpleElement = m.getConstruct("simpleElement");
            attribute = m.getConstruct("attribute");
            key = m.getConstruct("key");
            return m;
        } catch (AutoMedException e) {
            throw new InconsistentException("Cannot define the " + MODEL_NAME + " model: " + e.getMessage(), e);
        }
    }

    public Model getAutoMedModel() {
        return getModel();
    }

    /** Reads the structure of the wrapper's document into its source schema (see the class comment). */
    protected void populateSchema(AutoMedWrapper wrapper) throws DataSourceException {
        Model m = getModel();
        factoryInUse = true;
        try {
            Schema s = wrapper.getSchema();
            // The wrapper must be an XMLSchemaWrapper whose connect has already read the document.
            Element root = ((XMLSchemaWrapper) wrapper).document.getDocumentElement();
            SchemaObject r = s.createSchemaObject(rootElement, new Object[] {root.getTagName()});
            addChildren(s, m, r, List.of(root));
        } catch (AutoMedException e) {
            throw new DataSourceException("Failed to read the structure of " + wrapper.url + ": " + e.getMessage(), e);
        }
    }

    /** Adds the attributes and child elements of the instances of <code>parent</code>, and their keys. */
    private void addChildren(Schema s, Model m, SchemaObject parent, List parents)
            throws AutoMedException {
        Map attributes = new LinkedHashMap(); // name -> number of instances that have it
        Map children = new LinkedHashMap(); // name -> its instances
        Set repeated = new HashSet();
        for (int i = 0; i < parents.size(); i++) {
            Element p = (Element) parents.get(i);
            NamedNodeMap atts = p.getAttributes();
            for (int j = 0; j < atts.getLength(); j++) {
                String name = atts.item(j).getNodeName();
                // This counts how many parent instances carry the attribute. The count is compared
                // with parents.size() to decide required.
                attributes.put(name, Integer.valueOf(attributes.containsKey(name) ? ((Integer) attributes.get(name)) + 1 : 1));
            }
            // seen is reset for each parent, so an element counts as repeated only when one parent
            // holds it twice, not when two parents each hold it once.
            Set seen = new HashSet();
            for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    String name = ((Element) n).getTagName();
                    if (!seen.add(name)) {
                        repeated.add(name);
                    }
                    if (!children.containsKey(name)) {
                        children.put(name, new ArrayList());
                    }
                    ((List) children.get(name)).add(n);
                }
            }
        }
        for (Object name : attributes.keySet()) {
            List values = new ArrayList();
            for (int i = 0; i < parents.size(); i++) {
                if (((Element) parents.get(i)).hasAttribute((String) name)) {
                    values.add(((Element) parents.get(i)).getAttribute((String) name));
                }
            }
            // required is "true" only if every parent instance has the attribute. If 3 of 4 have
            // it, it is "false".
            String required = String.valueOf(((Integer) attributes.get(name)).intValue() == parents.size());
            SchemaObject a = s.createSchemaObject(attribute, new Object[] {parent, name, type(values), required},
                    m.getTypeHierarchy().getType(type(values)).getTypeId());
        }
        for (Object name : children.keySet()) {
            List instances = (List) children.get(name);
            String max = repeated.contains(name) ? "unbounded" : "1";
            // If any instance holds an element, the name becomes a complexElement, and the text of
            // the other instances is ignored.
            if (holdsElements(instances)) {
                int in = 0;
                for (int i = 0; i < parents.size(); i++) {
                    in += XMLUtilities.getElementChildren((Element) parents.get(i), (String) name).isEmpty() ? 0 : 1;
                }
                // minOccurs is 1 only if every parent instance has at least one such child.
                String min = in == parents.size() ? "1" : "0";
                SchemaObject c = s.createSchemaObject(complexElement, new Object[] {parent, name, min, max});
                // Recursion takes the instances under all parents together, so the structure found
                // is their union.
                addChildren(s, m, c, instances);
                if (repeated.contains(name)) {
                    // The key is added after the recursion, because addKey searches the simple
                    // elements that the recursion has just created.
                    addKey(s, c, instances);
                }
            } else {
                List values = new ArrayList();
                for (int i = 0; i < instances.size(); i++) {
                    values.add(((Element) instances.get(i)).getTextContent().trim());
                }
                // minOccurs is always "0" here.
                SchemaObject e = s.createSchemaObject(simpleElement, new Object[] {parent, name, type(values), "0", max},
                        m.getTypeHierarchy().getType(type(values)).getTypeId());
            }
        }
    }

    /** Keys the repeated element by its first simple element found once in each instance, with values all different. */
    private void addKey(Schema s, SchemaObject element, List instances) throws AutoMedException {
        SchemaObject[] deps = s.getDependentSchemaObjects(element, simpleElement);
        for (int i = 0; i < deps.length; i++) {
            Set values = new HashSet();
            boolean unique = true;
            for (int j = 0; j < instances.size() && unique; j++) {
                List one = XMLUtilities.getElementChildren((Element) instances.get(j), deps[i].getValue());
                // A candidate fails if any instance lacks it, holds it twice, or repeats an
                // earlier value. values.add runs only when there is exactly one such child. Values
                // 1, 2, 2 fail at the third instance.
                unique = one.size() == 1 && values.add(((Element) one.get(0)).getTextContent().trim());
            }
            if (unique) {
                // The key is named after the element, for example item_key for item.
                s.createSchemaObject(key, new Object[] {element.getValue() + "_key", element, deps[i]});
                // Only the first qualifying simple element becomes the key. If none qualifies, the
                // element gets no key.
                return;
            }
        }
    }

    private static boolean holdsElements(List elements) {
        for (int i = 0; i < elements.size(); i++) {
            for (Node n = ((Element) elements.get(i)).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return integer if every value is one, else string */
    private static String type(List values) {
        // An empty list yields integer. Empty text, or a number outside the int range, yields
        // string. "007" and "-5" count as integers.
        for (int i = 0; i < values.size(); i++) {
            try {
                Integer.parseInt((String) values.get(i));
            } catch (NumberFormatException e) {
                return "string";
            }
        }
        return "integer";
    }

    /**
     * The wrapper's source schema is returned, not a new one. A null name is accepted; any
     * other name must equal that schema's name.
     */
    public Schema createAutoMedSchema(AutoMedWrapper w, String name) throws IntegrityException, NotFoundException {
        // A null name skips the check, so the wrapper's own schema is returned.
        if (name != null && !name.equals(w.getSchema().getName())) {
            throw new IntegrityException("For XML Schema wrappers, the AutoMed and source schemas"
                    + " must be the same (with the same name)", "Schema", 0, -1);
        }
        return w.getSchema();
    }

    protected AutoMedWrapper newAutoMedWrapper() {
        return new XMLSchemaWrapper();
    }
}
