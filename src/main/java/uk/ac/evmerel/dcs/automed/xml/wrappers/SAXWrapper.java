package uk.ac.evmerel.dcs.automed.xml.wrappers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.xerces.parsers.SAXParser;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.QueryParser;
import uk.ac.evmerel.dcs.automed.qproc.annotate.grammars.schemes.Schemes;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.evmerel.dcs.automed.qproc.iql.Cell;
import uk.ac.evmerel.dcs.automed.wrappers.TranslationException;
import uk.ac.evmerel.dcs.automed.xml.utilities.UIDUtility;
import uk.ac.evmerel.dcs.automed.xml.utilities.XMLUtilities;
import uk.ac.ic.doc.automed.IntegrityException;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.AccessMethod;
import uk.ac.ic.doc.automed.reps.Protocol;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapper;
import uk.ac.ic.doc.automed.wrappers.AutoMedWrapperFactory;
import uk.ac.ic.doc.automed.wrappers.DataSourceException;

/**
 * A class that allows access to XML data using the SAX parser.
 */
public class SAXWrapper extends XMLWrapper {
    /** The SAXQueryHandler used by this SAX wrapper */
    SAXQueryHandler handler;

    static {
        // Registration runs in the static initialiser, so the "sax" protocol maps to this class
        // once the class has been loaded.
        AutoMedWrapper.registerWrapper(
            SAXWrapper.class,
            Protocol.assertProtocol("sax"),
            "org.saxproject.driver",
            null);
    }

    @Override
    public QueryParser getQueryParser(final ASG asg) {
        // The parser reads the textual form of the ASG, so a query this wrapper accepts must
        // survive a round trip through asg.toString().
        final BufferedReader reader = new BufferedReader(new StringReader(asg.toString()));
        return new Schemes(reader);
    }

    /** Constructs a SAXWrapper. */
    SAXWrapper() {}

    /**
     * Constructs a SAXWrapper for the data source specified in the given access method.
     * Also associates with this wrapper the given schemaID.
     *
     * @param accessMethod the access method
     * @param schemaID the schemaID
     * @throws DataSourceException if the string representation is not consistent with the content of accessMethod
     * @throws IOException if some I/O error occurs
     * @throws SAXException if a sax error occurs
     * @throws IntegrityException if a sem error occurs
     */
    public SAXWrapper(final AccessMethod accessMethod, final String schemaID)
        throws DataSourceException, IOException, SAXException, IntegrityException {
        super();
        initialiseWrapper(accessMethod, schemaID);
    }

    /**
     * Evaluates the given textQuery command.
     *
     * @return the query evaluation result
     * @exception TranslationException iff arises a problem during the query evaluation
     * @throws NotFoundException
     */
    @Override
    protected final ASG textQuery() throws TranslationException, NotFoundException {
        try {
            // Every query gets a fresh parser, but the single handler field is reinitialised and
            // reused. Queries on one wrapper must therefore run one at a time, and getResult
            // returns what the last parse collected.
            final XMLReader reader = setupSAXParser("textQuery", null, null, -1);
            // The whole source at url is parsed again for every query; nothing is kept between
            // calls.
            reader.parse(new InputSource(url));
        } catch (final IOException ioe) {
            throw new TranslationException("Problem in evaluating query", ioe);
        } catch (final SAXException sax) {
            throw new TranslationException("Problem in evaluating query due to SAX exception", sax);
        }
        return handler.getResult();
    }

    /**
     * Evaluates the given elementQuery command.
     *
     * @param elementUID the first element
     * @return the query evaluation result
     * @exception TranslationException iff arises a problem during the query evaluation
     * @throws NotFoundException
     */
    @Override
    protected final ASG elementQuery(final String elementUID) throws TranslationException, NotFoundException {
        try {
            final XMLReader reader = setupSAXParser("elementQuery", elementUID, null, -1);
            reader.parse(new InputSource(url));
        } catch (final IOException ioe) {
            throw new TranslationException("Problem in evaluating query", ioe);
        } catch (final SAXException sax) {
            throw new TranslationException("Problem in evaluating query due to SAX exception", sax);
        }
        return handler.getResult();
    }

    /**
     * Evaluates the given elementAttributeQuery command.
     *
     * @param elementUID the element
     * @param attributeName the attribute
     * @return the query evaluation result
     * @exception TranslationException iff arises a problem during the query evaluation
     * @throws NotFoundException
     */
    @Override
    protected final ASG elementAttributeQuery(final String elementUID, final String attributeName)
        throws TranslationException, NotFoundException {

        try {
            final XMLReader reader =
                setupSAXParser("elementAttributeQuery", elementUID, attributeName, -1);
            reader.parse(new InputSource(url));
        } catch (final IOException ioe) {
            throw new TranslationException("Problem in evaluating query", ioe);
        } catch (final SAXException sax) {
            throw new TranslationException("Problem in evaluating query due to SAX exception", sax);
        }
        return handler.getResult();
    }

    /**
     * Evaluates the given elementElementQuery command.
     *
     * @param el1CID the first element CID
     * @param el2CID the second element CID
     * @return the query evaluation result
     * @param order an int which indicates whether this is an <<_,_>> or an order <<_,_>> query
     * @exception TranslationException iff arises a problem during the query evaluation
     */
    @Override
    protected final ASG elementElementQuery(final String el1CID, final String el2CID, final int order)
        throws TranslationException {

        try {
            // Check whether the element containment exists at all. If it does then query wrapper
            String el1DP = UIDUtility.getElementName(el1CID);
            String el2DP = UIDUtility.getElementName(el2CID);
            String xpath;
            XMLReader reader;

            // An order of -1 means an unordered query. Any other value is used as a 1-based XPath
            // position: with element names a and b and order 2 the path is "(//a/b)[2]".
            if (order == -1) {
                reader = setupSAXParser("elementElementQuery", el1CID, el2CID, order);
                xpath = "//" + el1DP + "/" + el2DP;
            } else {
                reader = setupSAXParser("elementElementOrderQuery", el1CID, el2CID, order);
                xpath = "(//" + el1DP + "/" + el2DP + ")[" + order + "]";
            }
            // The path is evaluated against schemaUIDDoc, not the data. This checks that the
            // schema has the second element directly under the first before any data is parsed.
            final NodeList nl = XPathAPI.eval(schemaUIDDoc, xpath).nodelist();

            try {
                // If this first part is null then pointer exception will be thrown and we know
                // there is no plist for this query
                nl.item(0).getAttributes().getNamedItem("AutoMedID").getNodeValue();

                // The data is parsed only when the first schema match exists and carries an
                // AutoMedID attribute; otherwise the NullPointerException below turns the query
                // into an empty list.
                reader.parse(new InputSource(url));
            } catch (final NullPointerException npe) {
                // Return an empty list
                return ASG.emptyList();
            }
        } catch (final SAXException sax) {
            throw new TranslationException("Problem in evaluating query due to SAX exception", sax);
        } catch (final Exception ex) {
            // Any other failure, including XPath evaluation errors, is reported as a
            // TranslationException carrying the cause.
            throw new TranslationException("Problem in evaluating query", ex);
        }
        return handler.getResult();
    }

    /**
     * Evaluates the given elementPCDataQuery command.
     *
     * @param el1CID the element CID
     * @return the query evaluation result
     * @param order an int which indicates whether this is a PCData or an order PCData query
     * @exception TranslationException iff arises a problem during the query evaluation
     */
    @Override
    protected final ASG elementPCDataQuery(final String el1CID, final int order)
        throws TranslationException {

        try {
            XMLReader reader;

            // -1 selects the unordered PCData query; any other value selects the order variant.
            if (order == -1) {
                reader = setupSAXParser("elementPCDataQuery", el1CID, null, order);
            } else {
                reader = setupSAXParser("elementPCDataOrderQuery", el1CID, null, order);
            }
            reader.parse(new InputSource(url));
        } catch (final Exception ex) {
            ex.printStackTrace();
            throw new TranslationException("Problem in evaluating query due to SAX exception", ex);
        }
        return handler.getResult();
    }

    @Override
    protected ASG compositeQuery(final ASG asg) throws TranslationException {
        // Composite queries are always rejected by this wrapper.
        throw new TranslationException("Cannot handle composite queries yet.");
    }

    /*
     * (non-Javadoc)
     * @see uk.ac.ic.doc.automed.wrappers.AutoMedWrapper#getProtocolName()
     */
    @Override
    public String getProtocolName() {
        return "sax";
    }

    @Override
    protected final AutoMedWrapperFactory getDefaultWrapperFactory() {
        // The factory is created on first request, and the same instance is returned afterwards.
        if (awf == null) {
            awf = new SAXWrapperFactory();
        }
        return awf;
    }

    /**
     * Private method which sets up the various SAX Handler interfaces that can
     * be used to deal with XML data in a document independent way.
     *
     * @param type
     *            the actual query being evaluated, e.g. 'textQuery'
     * @param el1CID
     *            a search node
     * @param el2CID
     *            another search node
     * @param order
     *            an int which indicates whether this is a PCData or an order PCData query
     */
    private XMLReader setupSAXParser(
                                    final String type,
                                    final String el1CID,
                                    final String el2CID,
                                    final int order)
                                                    throws TranslationException, NotFoundException {

        XMLReader reader = null;
        try {
            // The handler is built once and reinitialised for later queries. initialise also
            // resets path, cdata and textElementFlag, so an aborted parse does not affect the next.
            if (handler == null) {
                handler = new SAXQueryHandler(this, type, el1CID, el2CID, order);
            } else {
                handler.initialise(this, type, el1CID, el2CID, order);
            }
            // Create the XMLReader object
            reader = new SAXParser();
            // External general and parameter entities are not resolved and no external DTD is
            // loaded, so parsing reads nothing but the document itself. Content that relies on
            // such entities is not expanded.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Without this property the parser never calls startCDATA and endCDATA. cdata would
            // then stay false, and CDATA text would be treated as ordinary character data.
            reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);

            // Set the content handler of the parser to our customised class for the get extent activity
            reader.setContentHandler(handler);

            // Set an error handler that we can use
            reader.setErrorHandler(handler);
        } catch (final SAXNotRecognizedException snre) {
            // A rejected feature or property is only printed. The reader is still returned with
            // whatever settings were applied before the failure.
            snre.printStackTrace();
        } catch (final SAXNotSupportedException snse) {
            snse.printStackTrace();
        }
        return reader;

    }

    /**
     * An inner class which is a SAX event handler.
     *
     * @see org.xml.sax.DocumentHandler
     * @see org.xml.sax.HandlerBase
     */
    private class SAXQueryHandler extends DefaultHandler implements LexicalHandler {
        /** the actual query being evaluated, e.g. 'textQuery' */
        String type, cdataText, el1CID, el2CID;

        /** an int which indicates whether this is an order <<..>> query */
        int order;
        Cell extentEntry;

        /** a node data */
        String nodeData;

        /** an ArrayList containing a <<_,_>> object */
        ArrayList<Cell> edgeTupleList;

        /** the ASG representation of the result of the data source evaluation */
        ASG tupleASG, result;

        /** the UIDs of an element in a nest-list construct */
        String elem1UID, elem2UID;

        /** the GUID of a PCData element */
        String PCDataElementUID = "";

        /** indicates whether the parser is currently inside a CDATA section */
        boolean cdata;

        /** instance numbers of the elements in a nest-list which we are recording */
        int elem1Instance = 0, elem2Instance = 0;

        /**
         * path is the slash-joined chain of local names of the open elements, e.g. "/root/a" while
         * inside <root><a>. Matches are plain string comparisons against element1Path,
         * element2Path and nestListPath.
         */
        String path = "", element1Path, element2Path, nestListPath;

        /** indicates whether the current node being recorded is the first element of an <<_,_>> object
         * or its pcData element */
        boolean textElementFlag;

        /**
         * In PCData queries elemCount counts starts at element1Path, and textCount becomes
         * elemCount once the current instance has text. When they differ, an element instance has
         * ended without any text yet.
         */
        int elemCount, textCount, totaltextchildren;

        /** the SAXWrapper which started off this query handler */
        XMLWrapper xw;

        /**
         * Constructs a SAXQueryHandler object
         *
         * @param xw, type, el1CID, el2CID, order
         * @throws NotFoundException
         */
        SAXQueryHandler(
                        final XMLWrapper xw,
                        final String type,
                        final String el1CID,
                        final String el2CID,
                        final int order)
                                        throws TranslationException, NotFoundException {
            // All state is set in initialise, so a reused handler and a new one start each query
            // alike.
            initialise(xw, type, el1CID, el2CID, order);
        }

        void initialise(
                        final XMLWrapper xw,
                        final String type,
                        final String el1CID,
                        final String el2CID,
                        final int order)
                                        throws TranslationException, NotFoundException {
            // Store the type of query which called the handler and the context objects
            this.xw = xw;
            this.type = type;
            this.el1CID = el1CID;
            this.el2CID = el2CID;
            this.order = order;
            // Counters restart at zero. resultList is replaced just below, so entries from an
            // earlier query never reach the next result.
            elemCount = 0;
            textCount = 0;
            path = "";
            cdata = false;
            textElementFlag = false;

            // Create the objects which will store the results
            resultList = new ArrayList<>();

            // We initialise depending on what the extent request is
            elem1UID = el1CID;
            elem1Instance = 0;
            elem2Instance = 0;

            // Attribute query
            if (this.type.equals("elementAttributeQuery")) {
                // For attribute queries the second argument is the attribute name, passed through
                // from elementAttributeQuery. startElement looks it up with attributes.getIndex.
                elem2UID = el2CID;
                // Only need to process in on subelement of the main element so we create a pointer here
                element1Path = xpathForElementQuery(schemaUIDDoc, elem1UID);

                // Element-element query
            } else if (this.type.equals("elementElementQuery")) {
                elem2UID = el2CID;
                // Only need to process in on subelement of the main element so we create a pointer here
                element1Path = xpathForElementQuery(schemaUIDDoc, elem1UID);
                // nestListPath below is element1Path plus the second element's name, e.g.
                // "/root/a" and "b" give "/root/a/b". Only a second element directly under the
                // first therefore produces a pair.
                element2Path = xpathForElementQuery(schemaUIDDoc, elem2UID);

                // Path of the second element nested directly under the first element
                nestListPath = element1Path + '/' + UIDUtility.getElementName(elem2UID);

            } else if (this.type.equals("elementQuery")) {
                // Only need to process in on subelement of the main element so we create a pointer here
                element1Path = xpathForElementQuery(schemaUIDDoc, elem1UID);
            }

            // PCData query
            else if (this.type.equals("elementPCDataQuery")) {
                // Only need to process in on subelement of the main element so we create a pointer here
                element1Path = xpathForElementQuery(schemaUIDDoc, elem1UID);
                totaltextchildren = XMLUtilities.getTextChildCount(UIDUtility.getElementByCID(schemaUIDDoc, elem1UID));
            } else if (this.type.equals("textQuery")) {
            }
        }

        /**
         * Returns an ASG list representing the result of the query evaluation.
         *
         * @return an ASG representing the result of the query evaluation
         */
        ASG getResult() {
            // Wraps whatever startElement, characters, endCDATA and endDocument added during the
            // last parse.
            return ASG.toASGList(resultList);
        }

        /**
         * Overrides the DefaultHandler methods endElement
         *
         * @param String uri the name space URI or an empty String if there is no namespace
         * @param String localName the element name (local) or an empty String if namespaces are not being processed
         * @param String qName the element name (qualified)
         */
        @Override
        public void endElement(final String uri, final String localName, final String qName) {
            // Begin with the full query path to a schema object. Check when we have a match.
            path = path.substring(0, path.lastIndexOf("/"));
            logger.fine("path: " + path);
            logger.fine("element1Path: " + element1Path);
            // path equals element1Path here only when a child of the first element has just
            // closed. Clearing the flag stops text after that child from advancing the instance
            // number.
            if (path.equals(element1Path)) {
                textElementFlag = false;
            }
        }

        /**
         * Overrides the DefaultHandler methods startElement
         *
         * @param String uri the name space URI or an empty String if there is no namespace
         * @param String localName the element name (local) or an empty String if namespaces are not being processed
         * @param String qName the element name (qualified)
         * @param Attributes attributes the attributes attached to the element
         */
        @Override
        public void startElement(
                                 final String uri,
                                 final String localName,
                                 final String qName,
                                 final Attributes attributes) {
            // Begin with the full query path to a schema object. Check when we have a match.
            path = path + "/" + localName;

            // This is checked before the element's own elemCount increment below, so it looks at
            // the previous instance. If that instance produced no text, an empty '' pair is
            // emitted for it and textCount catches up.
            if (type.equals("elementPCDataQuery") && elemCount != textCount && path.equals(element1Path)) {
                logger.fine("in here1");
                textCount++;
                logger.fine("textCount1: " + textCount);
                edgeTupleList = new ArrayList<Cell>();

                String UID = UIDUtility.getInstUID(elem1UID, xw.sid, elem1Instance);
                // Every instance UID placed in a result has ':' replaced by '*'. Keep this the
                // same in all query types so the UIDs match.
                UID = UID.replace(':', '*');
                // String values go into a Cell wrapped in single quotes.
                extentEntry = new Cell(13, '\'' + UID + '\'');

                edgeTupleList.add(extentEntry);
                extentEntry = new Cell(13, "''");
                edgeTupleList.add(extentEntry);

                tupleASG = ASG.toASGTuple(edgeTupleList);
                resultList.add(tupleASG.root());
            } else {
                logger.fine("[SAXWrapper] Start element currentPath: " + path);
                logger.fine("[SAXWrapper] Start element element1Path: " + element1Path);
            }
            if (type.equals("elementQuery")) {
                if (path.equals(element1Path)) {
                    // Incremented before use, so the first matching element is instance 1.
                    elem1Instance++;
                    nodeData = UIDUtility.getInstUID(elem1UID, xw.sid, elem1Instance);
                    nodeData = nodeData.replace(':', '*');
                    extentEntry = new Cell(13, '\'' + nodeData + '\'');
                    resultList.add(extentEntry);
                }
            } else if (type.equals("elementAttributeQuery")) {
                if (path.equals(element1Path)) {
                    elem1Instance++;
                    // The instance counter advances for every match. Elements without the
                    // attribute still use up a number, so instance numbers line up with
                    // elementQuery.
                    if (attributes.getIndex(elem2UID) != -1) {
                        edgeTupleList = new ArrayList<Cell>();

                        nodeData = UIDUtility.getInstUID(elem1UID, xw.sid, elem1Instance);
                        nodeData = nodeData.replace(':', '*');
                        extentEntry = new Cell(13, '\'' + nodeData + '\'');
                        edgeTupleList.add(extentEntry);

                        nodeData = attributes.getValue(elem2UID);
                        extentEntry = new Cell(13, '\'' + nodeData + '\'');
                        edgeTupleList.add(extentEntry);

                        tupleASG = ASG.toASGTuple(edgeTupleList);
                        resultList.add(tupleASG.root());
                    }
                }
            } else if (type.equals("elementElementQuery")) {
                if (path.equals(element1Path)) {
                    elem1Instance++;
                } else if (path.equals(element2Path)) {
                    elem2Instance++;
                }

                // This is checked after the counters. When element2Path equals nestListPath, the
                // pair uses the number just given to this element, while elem1Instance still names
                // the enclosing first element.
                if (path.equals(nestListPath)) {
                    edgeTupleList = new ArrayList<Cell>();

                    nodeData = UIDUtility.getInstUID(elem1UID, xw.sid, elem1Instance);
                    nodeData = nodeData.replace(':', '*');
                    extentEntry = new Cell(13, "'" + nodeData + "'");
                    edgeTupleList.add(extentEntry);

                    nodeData = UIDUtility.getInstUID(elem2UID, xw.sid, elem2Instance);
                    nodeData = nodeData.replace(':', '*');
                    extentEntry = new Cell(13, "'" + nodeData + "'");
                    edgeTupleList.add(extentEntry);

                    tupleASG = ASG.toASGTuple(edgeTupleList);
                    resultList.add(tupleASG.root());
                }
            } else if (type.equals("elementElementOrderQuery")) {
                logger.fine("[SAXWrapper] Order queries not working yet for SAX wrapper!");

                // Recorded a PCData element to be later associated with a text node
            } else if (type.equals("elementPCDataQuery")) {
                if (path.equals(element1Path)) {
                    // From this start until a child closes, the first text inside the element
                    // advances elem1Instance.
                    textElementFlag = true;
                    elemCount++;
                }
            } else if (type.equals("elementPCDataOrderQuery")) {
                logger.fine("[SAXWrapper] Order queries not working yet for SAX wrapper!");

                // Neither element nor PCData query instruction specified
            } else if (!type.equals("textQuery")) {
                // Unknown types are only logged; the parse still completes and returns an empty
                // result.
                logger.fine("[SAXWrapper] Invalid query type: " + type);
            }
        }

        /**
         * Overrides the DefaultHandler method characters
         *
         * @param char[] ch the characters from the XML document
         * @param int start the start position in the array
         * @param int length the number of characters to read from the array
         * @exception SAXException any SAX exception, possibly wrapping another exception
         */
        @Override
        public void characters(final char[] ch, final int start, final int length)
            throws SAXException {
            // A SAX parser may split one text node across several calls, so each chunk is handled
            // and recorded separately. Whitespace between elements arrives here too.
            String nodeData = new String(ch, start, length);

            // Feature 4: strip tabs, newlines and double spaces, then trim
            if (getAutoMedWrapperFactory().isFeatureInUse(4)
                && !cdata) {
                // Feature 4 is checked before feature 2, so it wins when both are in use. Only
                // '\t' and '\n' are dropped; '\r' stays.
                char[] cArray = nodeData.toCharArray();
                String newData = "";

                for (int i = 0; i < cArray.length; i++) {
                    if (cArray[i] != '\t' && cArray[i] != '\n') {
                        newData = newData + cArray[i];
                    }
                }

                // Now go through and remove any instances of double spaces
                newData = newData.replaceAll("  ", "");
                // The "  " replacement above deletes each pair of spaces rather than collapsing
                // it: "a  b" becomes "ab", and "a   b" keeps one space. Whitespace-only text ends
                // up as ''.
                nodeData = '\'' + newData.trim() + '\'';
            } else if (
                // Feature 2: strip tabs and newlines only
                getAutoMedWrapperFactory().isFeatureInUse(2)
                    && !cdata) {
                char[] cArray = nodeData.toCharArray();
                String newData = "";

                for (int i = 0; i < cArray.length; i++) {
                    if (cArray[i] != '\t' && cArray[i] != '\n') {
                        newData = newData + cArray[i];
                    }
                }
                nodeData = '\'' + newData + '\'';

            } else if (cdata) {
                // Inside a CDATA section the chunk is only accumulated. The value recorded for the
                // chunk itself becomes '', and the whole section is reported in endCDATA.
                cdataText = cdataText + nodeData;
                nodeData = "''";
            } else {
                nodeData = '\'' + nodeData + '\'';
            }

            if (type.equals("elementPCDataQuery")) {
                // Process the text node to see if we need to store it
                if (path.equals(element1Path)) {
                    textCount = elemCount;
                    logger.fine("textCount2: " + textCount);
                    edgeTupleList = new ArrayList<Cell>();
                    // elem1Instance advances once per element, on the first text chunk between the
                    // element's start and the close of its first child.
                    if (textElementFlag) {
                        elem1Instance++;
                        textElementFlag = false;
                    }

                    logger.fine(
                        "[SAXWrapper] "
                            + nodeData
                            + ", "
                            + textElementFlag
                            + ", "
                            + path
                            + " == "
                            + element1Path);
                    String UID = UIDUtility.getInstUID(elem1UID, xw.sid, elem1Instance);
                    UID = UID.replace(':', '*');
                    extentEntry = new Cell(13, '\'' + UID + '\'');
                    edgeTupleList.add(extentEntry);

                    extentEntry = new Cell(13, nodeData);
                    edgeTupleList.add(extentEntry);

                    tupleASG = ASG.toASGTuple(edgeTupleList);
                    resultList.add(tupleASG.root());
                }
            }

            // Deal with the case of a "//_" query with no order information
            else if (type.equals("textQuery")) {
                // Every character chunk in the document, at any depth, becomes one entry.
                textCount++;
                logger.fine("textCount3: " + textCount);
                extentEntry = new Cell(13, nodeData);
                resultList.add(extentEntry);
            }
        }

        /**
         * Overrides the DefaultHandler method endCDATA
         *
         * @exception SAXException any SAX exception, possibly wrapping another exception
         */
        @Override
        public void endCDATA() throws SAXException {
            cdata = false;
            // The accumulated section is quoted as a single value.
            cdataText = '\'' + cdataText + '\'';
            if (type.equals("elementPCDataQuery") && !PCDataElementUID.equals("")) {
                edgeTupleList = new ArrayList<Cell>();
                extentEntry = new Cell(13, PCDataElementUID);
                edgeTupleList.add(extentEntry);

                extentEntry = new Cell(13, cdataText);
                edgeTupleList.add(extentEntry);

                tupleASG = ASG.toASGTuple(edgeTupleList);
                resultList.add(tupleASG.root());
            } else if (type.equals("textQuery")) {
                // A textQuery gets the whole CDATA section as one entry.
                extentEntry = new Cell(13, cdataText);
                resultList.add(extentEntry);
            }
        }

        /**
         * Overrides the DefaultHandler method startCDATA
         *
         * @exception SAXException any SAX exception, possibly wrapping another exception
         */
        @Override
        public void startCDATA() throws SAXException {
            cdata = true;
            // Reset so each CDATA section is reported on its own.
            cdataText = "";
        }

        /**
         * Overrides the DefaultHandler methods endDocument
         */
        @Override
        public void endDocument() {
            // A last element instance with no text gets its '' pair here, since no later start
            // element triggers the check in startElement.
            if (type.equals("elementPCDataQuery")) {
                if (elemCount != textCount) {
                    logger.fine("in here2: " + elemCount + " " + textCount);

                    textCount++;

                    edgeTupleList = new ArrayList<Cell>();

                    String UID = UIDUtility.getInstUID(elem1UID, xw.sid, elem1Instance);
                    UID = UID.replace(':', '*');
                    extentEntry = new Cell(13, '\'' + UID + '\'');
                    edgeTupleList.add(extentEntry);
                    extentEntry = new Cell(13, "''");
                    edgeTupleList.add(extentEntry);

                    tupleASG = ASG.toASGTuple(edgeTupleList);
                    resultList.add(tupleASG.root());
                }
            }
        }

        /**
         * Overrides the DefaultHandler of LexicalHandler comment method
         *
         * @param char[] ch the comment text
         * @param int start the start position in the char[] array
         * @param int length the number of characters to read from the array
         * @exception SAXException any SAX exception, possibly wrapping another exception
         */
        @Override
        public void comment(final char[] ch, final int start, final int length)
            throws SAXException {
        }

        /**
         * Overrides the DefaultHandler of LexicalHandler startDTD method
         *
         * @param String name the name of this DTD
         * @param String publicId this DTD's public identifier
         * @param String systemId this DTD's system identifier
         * @exception SAXException any SAX exception, possibly wrapping another exception
         */
        @Override
        public void startDTD(final String name, final String publicId, final String systemId)
            throws SAXException {
            // Not doing anything at the moment
        }

        /**
         * Overrides the DefaultHandler of LexicalHandler endDTD method
         *
         * @exception SAXException any SAX exception, possibly wrapping another exception
         */
        @Override
        public void endDTD() throws SAXException {
            // Not doing anything at the moment
        }

        /**
         * Overrides the DefaultHandler of LexicalHandler method startEntity
         *
         * @param String name the name of the entity
         * @exception SAXException any SAX exception, possibly wrapping another exception
         */
        @Override
        public void startEntity(final String name) throws SAXException {
            // Not doing anything at the moment
        }

        /**
         * Overrides the DefaultHandler of LexicalHandler endEntity method
         *
         * @param String name the name of the entity
         * @exception SAXException any SAX exception, possibly wrapping another exception
         */
        @Override
        public void endEntity(final String name) throws SAXException {
            // Not doing anything at the moment
        }
    }
}
