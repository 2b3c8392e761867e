package uk.ac.ic.doc.automed.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.EmptyStackException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** A convenience class for the programmed writing of XML.  Benefits over hand-coding:
 * <ul>
 * <li>You need to know less about the little oddities and subtleties of XML.
 * <li> The code is cleaner and easier to maintain. 
 * <li> Tag and attribute names are checked to ensure they are valid XML names.
 * <li> Character data and attribute values are protected as required.
 * <li> CDATA sections can be output with blocks of unprotected text; a "]]>" sequence
 *      in the text causes the text to be written as several CDATA sections.
 * </ul>
 *
 * <p>There is one "begin output" method (one of {@link #start()}, {@link #start(OutputStream)} or
 * {@link #start(Writer)}).  After it, there are methods to insert tags, attributes, and character data.</p>
 *
 * <p>Tags may nest as deeply as is required.</p>
 *
 * <p>Each element and attribute name is validated to be a valid XML name.</p>
 *
 * <p>Each character data section and attribute value is protected.</p>
 *
 * <p>The methods are described in a top-down fashion in the following list.</p>
 *
 * <dl><dt><b>{@link #start()}</b>
 * <dd>This method prints the XML header
 *
 * <dt><b>{@link #getParentTagNames()}</b>, <b>{@link #getFullTagNames()}</b>, <b>{@link #getCurrentTagName()}</b>
 * <dd>These methods return the currently nested tags.  They are designed
 *     to be used in debugging code.
 *
 * <dt><b>{@link #getPrettifyAttributes()}</b>, <b>{@link #setPrettifyAttributes(boolean)}</b>
 * <dd>These methods get and set a property that tells whether or not to attempt
 *     to keep attributes from running out past the line length
 *     by neatly breaking the line.
 *
 * <dt><b>{@link #getUseSplitCDATA()}</b>, <b>{@link #setUseSplitCDATA(boolean)}</b>
 * <dd>These methods get and set a property that tells whether the {@link #writeCDATA} method should
 * use {@link XMLSyntax#splitCDATA} to break the text into CDATA sections.
 *
 * <dt><b>{@link #getEncoding()}</b>, <b>{@link #setEncoding(java.lang.String)}</b>
 * <dd>These methods get and set the character encoding specification provided in 
 *     the XML header in future calls to the start methods.  {@link #start(OutputStream)} also
 *     uses it to encode the output.
 *
 * <dt><b>{@link #createDomDocAsWell(java.io.OutputStream)}</b>
 * <dd>If this method is called with a non-null {@link OutputStream} object, 
 *     then as this class builds an XML document, it also builds a parallel
 *     DOM document.  Calling the method with <code>null</code> 
 *     reverses this decision.
 *
 * <dt><b>{@link #getDTD()}</b>, <b>{@link #setDTD(java.lang.String)}</b>
 * <dd>The first of these methods returns the DTD specification to be used until future
 *     DTD specifications are set with the second of these methods. The speci-
 *     fication is the URL of the DTD itself.  The default is <code>null</code>, 
 *     indicating that no DOCTYPE declaration is written (and so the
 *     standalone attribute in the XML header will be set to "yes").
 *
 * <dt><b>{@link #getPublicName()}</b>, <b>{@link #setPublicName(java.lang.String)}</b>
 * <dd>The first of these methods returns the DTD's public name, to be used until
 *     future public names are set with the second of these methods.  The default
 *     is <code>null</code>.
 *
 * <dt><b>{@link #getXMLVersioni()}</b>, <b>{@link #setXMLVersion(java.lang.String)}</b>
 * <dd>The first of these methods returns the XML version specification to be used
 *     until future XML version specifications are set with the second of these
 *     methods.  The default is "1.0".
 *
 * <dt><b>{@link #getIndentSize()}</b>, <b>{@link #setIndentSize(int)}</b>
 * <dd>These methods get and set the number of spaces by
 *     which lines are indented at each tagging level.  The default is 2.
 *
 * <dt><b>{@link #getTotalColumns()}</b>, <b>{@link #setTotalColumns(int)}</b>
 * <dd>These methods get and set the number of columns beyond which
 *     attributes are moved to the next line if there is 
 *     not enough room to fit the attribute into the current line.  The default
 *     is 80.
 *
 * <dt><b>{@link #openTag(java.lang.String)}</b>
 * <dd>This method does all sorts of tests and operations to get the line started
 *     with one or more blanks, and then outputs "&lt;<i>tag-name</i>".
 *
 * <dt><b>{@link #writeAttribute(java.lang.String, boolean)},
 *        {@link #writeAttribute(java.lang.String, byte)},
 *        {@link #writeAttribute(java.lang.String, char)},
 *        {@link #writeAttribute(java.lang.String, double)},
 *        {@link #writeAttribute(java.lang.String, int)},
 *        {@link #writeAttribute(java.lang.String, float)},
 *        {@link #writeAttribute(java.lang.String, long)},
 *        {@link #writeAttribute(java.lang.String, short)},
 *        {@link #writeAttribute(java.lang.String, java.lang.Object)},
 *        {@link #writeAttribute(java.lang.String, java.lang.String)}</b>
 * <dd>These methods do all sorts of tests and operations to get the line 
 *     started with one or more blanks if necessary, and then outputs 
 *     "&nbsp;<i>name1</i>=&quot;<i>value1</i>&quot;" etc.
 *
 * <dt><b>{@link #writeCharData(java.lang.String)}</b>, <b>{@link #writeCDATA(java.lang.String)}</b>
 * <dd>These methods write character data; the first protects it as character data, the
 *     second writes it as one or more CDATA sections.
 *
 * <dt><b>{@link #closeTag()}</b>
 * <dd>Either does all sorts of tests and operations to get the line started with 
 *     one or more blanks and then outputs "&lt;/<i>tag-name</i>&gt;", or outputs " /&gt;".
 *
 * </dl>
 *
 */
public class XMLWriter {
    private static String defaultEncoding = "UTF-8";
    /** Accessor for #defaultEncoding.
     * @return the default character encoding
     */
    public static String getDefaultEncoding() {
        return defaultEncoding;
    }
    /** Accessor for #defaultEncoding
     * @param de the default character encoding
     */
    public static void setDefaultEncoding(String de) { defaultEncoding = de; }

    /** The number of spaces by which lines are to be indented per level of
     *  descent. */
    private int indentSize = 2;
    /** The number of columns beyond which attributes are moved to the next
     *  line. */
    private int totalColumns = 80;
    /** The version number for the XML to be found in the XML declaration 
     *  that begins the output XML document. */
    private String xmlVersion = "1.0";
    /** <p>The character encoding named in the XML declaration that begins the
     *  output XML document.  {@link #start(OutputStream)} also uses it to encode
     *  the output; for other Writer objects the programmer must make sure that
     *  they actually use this encoding.<p> 
     *
     *  <p>The default is that declared by the XMLWriter class. */
    private String encoding = defaultEncoding;
    /** The URL of the DTD to be used in conjunction with verifying the output 
     *  XML document.  Used in the DOCTYPE declaration ({@link #openTag}).
     *  A value of <code>null</code> means that the root element has no DOCTYPE
     *  declaration and the document is declared standalone. */
    private String DTD  = null;
    /** The public name of the DTD to be used in conjunction with verifying the 
     *  output XML document.  Used in the DOCTYPE declaration ({@link #openTag}).
     *  A value of <code>null</code> means that the DOCTYPE declaration uses
     *  a SYSTEM identifier. */
    private String publicName = null;
    /** The main Java Writer object to which output XML is written. */
    private Writer writer = null;
    /** Should an attempt be made to keep attributes from running out past 
     *  {@link #totalColumns} by neatly breaking the line?  The default is
     *  <code>true</code>.  This attribute may be accessed or modified by the
     *  {@link #getPrettifyAttributes}, {@link #setPrettifyAttributes} methods. */
    private boolean prettifyAttributes = true;
    /** The current number of spaces to be used in front of the next tag. */
    private int currentIndent;
    /** The number of characters that have been written since the last newline 
     *  character. */
    private int currentColumn;
    /** A String of blanks with indentString.length() == totalColumns. */
    private String indentString;
    /** <code>true</code> iff an open tag has been started but its closing
     *  "&gt;" has not yet been written. */
    private boolean inOpenPhase;
    /** A Stack of the the tag names for the open tags for which close tags have
     *  not yet been seen. The tags are stored without enclosing angle 
     *  brackets. */
    private Stack openTags = new Stack();
    /** A Stack of Integers of the column at which the attributes of the open tags
     *  in the openTags Stack begin.  The Stack "openTags" and this Stack are kept 
     *  strictly synchronized with pairs of openTags.push/pop() and
     *  attributeColumns.push/pop() calls. */
    private Stack attributeColumns = new Stack();
    /** The column at which the attributes of the current open tag begin. */
    private int curAttributeColumn;
    /** <code>true</code> iff a root element has been closed. */
    private boolean rootTagDone = false;
    /** A HashSet of the names of the attributes for the current open tag.  This
     *  is basically so that the same attribute name doesn't get defined twice
     *  for the same element. */
    private HashSet attributeNames = new HashSet();
    /** <code>true</code> iff a CDATA section was output since the most recent 
     *  "open tag written" operation. */
    private boolean cdataInTag = false;
    /** The DOM Document being allocated if the user specifies that this should
     *  be done. */
    private Document domDoc = null;
    /** The DOM stack of nested elements. */
    private Stack domStack = null;
    /** The output stream given for the DOM document. */
    private OutputStream domOutputStream = null;
    /** Should {@link #writeCDATA} use {@link XMLSyntax#splitCDATA} to split the
     *  given data into CDATA sections? */
    private boolean useSplitCDATA = false; 
    
    /** Specify that a DOM document should be constructed as well
     * @param domOutputStream the output stream for the DOM document, or <code>null</code> to stop building it
     */
    public void createDomDocAsWell(OutputStream domOutputStream) throws ParserConfigurationException {
    	if (domOutputStream==null) {
	    domDoc = null;
	    this.domOutputStream = null;
	}
	else {
	    domDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	    this.domOutputStream = domOutputStream;
        }
    }

    /** Accessor for {@link #useSplitCDATA} */
    public boolean getUseSplitCDATA() {
	return useSplitCDATA;
    }
    /** Modifier for {@link #useSplitCDATA} */
    public void setUseSplitCDATA(boolean b) {
	useSplitCDATA = b;
    }
    /** Accessor for the {@link #xmlVersion} attribute (see {@link #xmlVersion})
     *  @return  the XML version specification to be used until future XML version specifications are set with 
     *           the {@link #setXMLVersion} method */
    public String getXMLVersioni() {
	return xmlVersion;
    }

    /** Modifier for the {@link #xmlVersion} attribute (see {@link #xmlVersion})
     */
    public void setXMLVersion(String version) {
	this.xmlVersion = version;
    }

    /** Accessor for the {@link #encoding} attribute.
     * 
     * See {@link #encoding} for the significance of non-standard settings.
     */
    public String getEncoding() {
	return encoding;
    }

    /** Modifier for the {@link #encoding} attribute.  N.B. that except for
     *  {@link #start(OutputStream)}, it is the programmer who must make sure
     *  that the Java Writer object to which this XMLWriter object writes
     *  actually uses the character encoding described in <code>encoding</code>.
     */
    public void setEncoding(String encoding) {
	this.encoding = encoding;
    }

    /** Accessor for the {@link #DTD} attribute. See {@link #DTD} for the significance of a <code>null</code> value.
     */
    public String getDTD() {
	return DTD;
    }

    /** Modifier for the {@link #DTD} attribute. See {@link #DTD} for the significance of non-<code>null</code> values.
     */
    public void setDTD(String DTD) {
	this.DTD = DTD;
    }

    /** Accessor for the {@link #publicName} attribute. See {@link #publicName} for the significance of a <code>null</code> value.
     */
    public String getPublicName() {
	return publicName;
    }

    /** Modifier for the {@link #publicName} attribute. See {@link #publicName} for the significance of non-<code>null</code> values.
     */
    public void setPublicName(String s) {
	publicName = s;
    }

    /** Accessor for {@link #indentSize}. */
    public int getIndentSize() {
      return indentSize;
    }

    /** Modifier for {@link #indentSize}.
     * @param indentSize the new indentation size
     *        (applies at each indent level, not just to the current level) 
     */
    public void setIndentSize(int indentSize) {
      this.indentSize = indentSize;
    }


    /** Accessor for {@link #totalColumns}.
     * @return number of columns beyond which attributes are moved to the next line
     */
    public int getTotalColumns() {
      return totalColumns;
    }

    /** Modifier for {@link #totalColumns}; also rebuilds {@link #indentString}.
     * @param totalColumns number of columns beyond which attributes are moved to the next line
     */
    public void setTotalColumns(int totalColumns) {
      this.totalColumns = totalColumns;
      // Each writeSpaces call copies at most totalColumns blanks from this string, so its length
      // must equal totalColumns. A value of zero or less would make writeSpaces divide by zero.
      StringBuffer b = new StringBuffer(totalColumns);
      for (int i = 0; i<totalColumns; i++) b.append(' ');
      this.indentString = b.toString();
    }

    /** Accessor for {@link #prettifyAttributes}.
     * @return whether {@link #writeAttribute} should attempt to prettify attributes
     *         by skipping to the next line before writing long attributes
     */
    public boolean getPrettifyAttributes() {
      return prettifyAttributes;
    }

    /** Modifier for {@link #prettifyAttributes}.
     * @param prettifyAttributes whether {@link #writeAttribute} should attempt to prettify attributes
     *                           by skipping to the next line before writing long attributes
     */
    public void setPrettifyAttributes(boolean prettifyAttributes) {
      this.prettifyAttributes = prettifyAttributes;
    }

    /** Start output to a new StringWriter and write the XML declaration.
     * @return the output document as a StringBuffer
     */
    public StringBuffer start() throws IOException {
        StringWriter w = new StringWriter();
	start(w);
        return w.getBuffer();
    }


    /** Proceed exactly as with {@link #start()}, but send the output to the
     * specified {@link OutputStream}, using {@link #encoding}.
     */
    public void start(OutputStream w) throws UnsupportedEncodingException, IOException {
	start(new OutputStreamWriter(w, encoding)); 
    }


    /** Proceed exactly as with {@link #start()}, but send the output to the
     * specified Writer object, rather than to the default StringWriter object.
     */
    public void start(final Writer w) throws IOException {
        // -- initialize the fields that need initializing --
        writer = new Writer() {
            public void write(char cbuf[], int off, int len) throws IOException 
            {
                w.write(cbuf, off, len);
                int start = off;
                // Clamping to cbuf.length - 1 keeps the scan inside the array even when off + len
                // overruns it; end + 1 - start is then the count of characters scanned.
                final int end = Math.min(cbuf.length - 1, off + len - 1);
                boolean gotNL = false;
                // The scan runs backwards so that only the last newline in the chunk counts:
                // currentColumn becomes the number of characters after it. For "ab\ncd", start is
                // 3 and end is 4, giving column 2.
                for (int i = end; i >= off; --i)
                    if (cbuf[i] == '\n') { gotNL = true; start = i + 1; break; }
                if (gotNL) { 
                    // found a newline, "start" is one beyond the place it occurs
                    XMLWriter.this.currentColumn = end + 1 - start;
                    // The wrapped writer is flushed at each newline, so output reaches it line by
                    // line.
                    w.flush();
                }
                else
                    XMLWriter.this.currentColumn += end + 1 - start;
            }

            // Closing only flushes; the wrapped writer stays open and remains the caller's to
            // close.
            public void close() throws IOException 
            {
                w.flush();
            }

            public void flush() throws IOException 
            {
                w.flush();
            }
        };
        currentIndent = 0; 
        currentColumn = 0;
        curAttributeColumn = 0;
        // A restart discards all nesting state from any earlier document, so the open-tag and
        // attribute-column stacks stay paired, and a new root element is allowed.
        attributeColumns.clear();
        rootTagDone = false;
        // indentString must be at least totalColumns long before writeSpaces runs, so it is
        // rebuilt here in case the field was never set through setTotalColumns.
        this.setTotalColumns(totalColumns); // it rebuilds indentString
        openTags.clear();
        inOpenPhase = false;
        attributeNames.clear();
	cdataInTag = false;

        // -- write the declaration --
        writer.write("<?xml version=\"" + xmlVersion + "\" encoding=\"" + 
                     encoding + "\" standalone=\"" + (DTD==null ? "yes" : "no") + "\" ?>\n\n");

        // -- reset DOM structures as needed.
        if (domDoc!=null) {
            // The DOM stack is only made when a DOM document was requested before start, so
            // createDomDocAsWell must be called first.
            if (domStack==null) domStack = new Stack();
            else                domStack.clear();
        }
    }

    /** Open a new tag literally with the given name, and write it to the output.
     * @param name the name of the tag
     * @exception IOException indicates an underlying I/O error
     * @exception XMLWriterException indicates that a second root element has been specified or some other illegal XML constraint
     */
    public void openTag(String name) throws XMLException, IOException {
        XMLSyntax.checkXMLName(name);

        // Reaching here with no open tags means this is the root element; the DOCTYPE is written
        // only then, so it names the root.
        if (openTags.empty())  {
            if (rootTagDone) throw new XMLWriterException("openTag(\"" + name + "\") : Only one root element is allowed");
            if (DTD!=null) // and we have not written the DOCTYPE...
		writer.write("<!DOCTYPE " + name + " " + (publicName==null ? "SYSTEM" :
                                                  ("PUBLIC \"" + publicName + "\""))
                                  + " \"" + DTD + "\">\n");
        }

        // The previous start tag is still waiting for its ">"; opening a child is what completes
        // it.
        if (inOpenPhase) writer.write(">");
        if (currentColumn != 0) writer.write('\n');
 	writeSpaces (currentIndent);
	writer.write("<" + name);

        inOpenPhase = true;
        attributeNames.clear();
        currentIndent += indentSize;
	openTags.push(name);
	// The column just after "<name" is recorded, so an attribute starting there is the first one
	// and is never wrapped.
	attributeColumns.push(new Integer(currentColumn)); // currentColumn+1 == 1st attr column
	curAttributeColumn = currentColumn;
	cdataInTag = false;
        if (domDoc!=null) {
            // A root element is appended straight to the Document; every other element goes under
            // the innermost open element.
            Node parent = domStack.empty() ? domDoc : (Node) domStack.peek();
            Element newNode = domDoc.createElement(name);
            domStack.push(newNode);
            parent.appendChild(newNode);
        }
    }




    /** Close a tag previously opened via {@link #openTag(String)}
     * @exception XMLWriterException indicates an unwell-formed XML structure
     */
    public void closeTag() throws XMLWriterException, IOException {
        if (openTags.empty()) throw new XMLWriterException("closeTag() : no open tags");
	String curTag = (String) openTags.pop();
	attributeColumns.pop(); // no need for the result
	try {
	  // The enclosing tag's attribute column is restored; an empty stack means the root was just
	  // closed, and openTag will then refuse a second root.
	  curAttributeColumn = ((Integer) attributeColumns.peek()).intValue(); 
	} catch (EmptyStackException e) {
	  curAttributeColumn = 0;
	  rootTagDone = true;
	}
        currentIndent -= indentSize;
        // No content or child was written, so the element is closed with the empty-element form "
        // />".
        if (inOpenPhase) {
            writer.write(" />\n");
            inOpenPhase = false;
        }
        else {
            // After a CDATA section the line may not end in a newline, so one is written before
            // the close tag.
            if (cdataInTag) writer.write("\n");

            if (currentColumn == 0) // ...we are at the start of a line
                writeSpaces(currentIndent);
            writer.write("</" + curTag + ">\n");
        }
	cdataInTag = false;
        if (domDoc!=null) {
            domStack.pop();
            if (openTags.empty()) System.out.println("\n\n********* NEEDS FIXING *************\n\n");
        }
    }




    /** Wrapper for {@link #writeAttribute(String, String)} */
    public void writeAttribute(String name, boolean value) throws XMLException, IOException {
        writeAttribute(name, (new Boolean(value)).toString());
    }

    /** Wrapper for {@link #writeAttribute(String, String)} */
    public void writeAttribute(String name, byte value) throws XMLException, IOException {
        writeAttribute(name, Byte.toString(value));
    }

    /** Wrapper for {@link #writeAttribute(String, String)} */
    public void writeAttribute(String name, char value) throws XMLException, IOException {
        writeAttribute(name, (new Character(value)).toString());
    }

    /** Wrapper for {@link #writeAttribute(String, String)} */
    public void writeAttribute(String name, double value) throws XMLException, IOException {
        writeAttribute(name, Double.toString(value));
    }

    /** Wrapper for {@link #writeAttribute(String, String)} */
    public void writeAttribute(String name, int value) throws XMLException, IOException {
        writeAttribute(name, Integer.toString(value));
    }

    /** Wrapper for {@link #writeAttribute(String, String)} */
    public void writeAttribute(String name, float value) throws XMLException, IOException {
        writeAttribute(name, Float.toString(value));
    }

    /** Wrapper for {@link #writeAttribute(String, String)} */
    public void writeAttribute(String name, long value) throws XMLException, IOException {
        writeAttribute(name, Long.toString(value));
    }

    /** Wrapper for {@link #writeAttribute(String, String)} */
    public void writeAttribute(String name, short value) throws XMLException, IOException {
        writeAttribute(name, Short.toString(value));
    }

    /** Wrapper for {@link #writeAttribute(String, String)} */
    public void writeAttribute(String name, Object value) throws XMLException, IOException {
        if (value==null) throw new XMLSyntaxException("Null is not a valid XML value");
        writeAttribute(name, value.toString());
    }

    /** Writes " <code>name</code>="<code>value</code>"", protecting the value
     * to XML syntax for attribute values. Note the leading blank.
     * First, the current position in the current source line is checked to see if the attribute will fit on this
     * line or not. If not, it goes on the next line.
     * @exception XMLWriterException raised if there is no open tag
     */
    public void writeAttribute(String name, String value) throws XMLException, IOException {
        XMLSyntax.checkXMLName(name);
        String protectedValue = XMLSyntax.protectAttributeValue(value);

        // The name and value are checked before the state checks, so a bad name is reported even
        // with no open tag.
        if (openTags.empty()) throw new XMLWriterException("writeAttribute(\"" + name + "\", \"" + value + "\") : no open tags");
        if (!inOpenPhase) throw new XMLWriterException("writeAttribute(\"" + name + "\", \"" + value + "\") : tag has finished being opened");

        // Repeating an attribute name in one element is not well-formed XML, so it is refused; the
        // set is cleared by each openTag.
        if (attributeNames.contains(name)) throw new XMLWriterException("writeAttribute(\"" + name + "\", \"" + value + "\") : attribute already defined for this element");
        attributeNames.add(name);

        // A wrap happens when the line is already full, or when the attribute would run past
        // totalColumns and is not the tag's first attribute. The 6 covers the leading blank, "=",
        // the two quotes and a little room. The length test uses the raw value, not the protected
        // one.
        if (prettifyAttributes && (currentColumn >= totalColumns ||       // in autowrapping mess-up land
                                   (currentColumn + name.length() + value.length() + 6 > totalColumns && currentColumn != curAttributeColumn))) {
            writer.write('\n');
            writeSpaces(currentIndent);
        }
	writer.write(" " + name + "=\"" + protectedValue + "\"");

	// The DOM gets the raw value, because it does its own escaping when serialised.
	if (domDoc!=null) ((Element) domStack.peek()).setAttribute(name, value);
    }




    /** Protecting character sequences to XML syntax in character data, and write the protected data.
     */
    public void writeCharData(String characterData) throws XMLException, IOException {
        if (openTags.empty()) throw new XMLWriterException("writeCharData(...) : no open tags");
        // Character data ends the start-tag phase, so attributes cannot be added after it.
        if (inOpenPhase) { writer.write(">"); inOpenPhase = false; }
        writer.write(XMLSyntax.protectCharData(characterData));

        if (domDoc!=null) ((Element) domStack.peek()).appendChild(domDoc.createTextNode(characterData));
    }

   

    /** Writes the given text as one or more CDATA sections on a new line.  With {@link #useSplitCDATA}
     *  the sections are those given by {@link XMLSyntax#splitCDATA}; otherwise the text is checked and
     *  split at each "]]&gt;" so that no section contains the end marker.
     */
    public void writeCDATA(String characterData) throws XMLException, IOException {
        if (openTags.empty()) throw new XMLWriterException("writeCDATA(...) : no open tags");
        if (inOpenPhase) { writer.write(">"); inOpenPhase = false; }
        // Each CDATA block starts on a fresh, indented line.
        if (currentColumn!=0) writer.write('\n');
	writeSpaces(currentIndent);
	
	if (useSplitCDATA) {
	    String[] a = XMLSyntax.splitCDATA(characterData);
	    for (int i = 0; i < a.length; i++) writer.write("<![CDATA[" + a[i] + "]]>");
	}
	else {
	    // end each section after the "]]" of an internal "]]>", the ">" starts the next one
            XMLSyntax.checkCDATA(characterData);
	    int i = 0;
	    // For "a]]>b", j is 1, so the first section holds "a]]" and i becomes 3; the second
	    // section then starts with ">b". No section contains "]]>", yet joining them gives back
	    // the original text.
	    for (int j = characterData.indexOf("]]>"); j != -1; 
		    i = j + 2, j = characterData.indexOf("]]>", i)) {
		writer.write("<![CDATA["); 
                writer.write(characterData, i, j+2-i);
                writer.write("]]>");
	    }
	    writer.write("<![CDATA["); 
            writer.write(characterData, i, characterData.length() - i);
            writer.write("]]>");
	}
	cdataInTag = true;

        // The DOM node holds the whole unsplit text as one CDATA section.
        if (domDoc!=null) ((Element) domStack.peek()).appendChild(domDoc.createCDATASection(characterData));
    }

    

    /** A debugger routine that returns the tags names of all the parent tags of
     *  the current tag in the form "&lt;a&gt;&lt;b&gt;". */
    public String getParentTagNames() {
        String result = "";
        if (openTags.empty()) return result;
        Iterator i = openTags.iterator();
        while (i.hasNext()) {
	  String tag = (String) i.next();
	  // The last element, the current tag, is left out; the Stack iterates from the bottom, so the
	  // root comes first.
	  if (i.hasNext()) result = result + "<" + tag + ">";
        }
        return result;
    }
    

    /** A debugger routine that returns the tags names of all the open tags
     *  in the form "&lt;a&gt;&lt;b&gt;". */
    public String getFullTagNames() {
        String result = "";
        if (openTags.empty()) return result;
        Iterator i = openTags.iterator();
        while (i.hasNext()) {
          result = result + "<" + i.next() + ">";
        }
        return result;
    }


    /** A debugger routine that returns the name of the current open tag. */
    public String getCurrentTagName() {
      if (openTags.empty()) return "";
      return (String) openTags.peek();
    }


    /** Utility routine: writes n spaces, in chunks of at most totalColumns.
     */
    private void writeSpaces(int n) throws IOException {
	// For n = 170 with 80 columns, two full chunks of 80 are written and then 10 more.
	for (int i = 0, l = n / totalColumns; i < l; i++) writer.write(indentString, 0, totalColumns);
	if (n % totalColumns != 0) writer.write(indentString, 0, n % totalColumns);
    }
	      

    /** During debug, little test program to exercise some of the methods.
     * @param args command line arguments (ignored)
     */
    public static void main(String[] args) {
        StringBuffer tttt = new StringBuffer(1024);
        for (int i = 0; i < 512; i++) tttt.append((char) i);

        tttt.toString();

        try {
            XMLWriter x = new XMLWriter();

            x.setPrettifyAttributes(false);

            x.setUseSplitCDATA(true);

            StringBuffer s;

            s = x.start();

            x.openTag("ElementOne");
            x.writeAttribute("attr1ForElOne", "alpha");
            x.writeAttribute("attr2ForElOne", "beta");
            x.writeAttribute("attr3ForElOne", "gamma");
            x.writeCharData("Text data for element one.  Now is the time for all good men" +
                            " to come to the aid of the party.\n" + 
                            "The quick brown fox jumps over the lazy white dog.");
            x.openTag("ElementTwo");
            x.writeCDATA("Text <![CDATA[!data for !]]>! element!]]>!two.");
            x.writeCDATA("Text data for element three");
            x.openTag("ElementThree");
            x.writeCDATA("Text data");
            x.writeCDATA("Text data");

            x.closeTag();
            x.closeTag();
            x.openTag("ElementFour");
            x.writeAttribute("attr1ForElFour", "eta");
            x.writeAttribute("attr2ForElFour", "theta");
            x.openTag("ElementFive");
            x.writeAttribute("attr1ForElFive", "iota");
            x.writeAttribute("attr2ForElFive", "kappa");
            x.writeAttribute("attr3ForElFive", "lambda");
            x.writeAttribute("attr4ForElFive", "mu");
            x.writeAttribute("attr5ForElFive", "nu");
            x.writeAttribute("attr6ForElFive", "psi");
            x.writeAttribute("attr7ForElFive", "omicron");
            x.writeAttribute("attr8ForElFive", "pi");
            x.writeAttribute("attr9ForElFive", "rho");
            x.writeAttribute("attr10ForElFive", "sigma");
            x.writeAttribute("attr11ForElFive", "tau");
            x.writeAttribute("attr12ForElFive", "upsilon");
            x.writeCharData("Text data for element five.  Now is the time for all good men" +
                            " to come to the aid of the party.\n" + 
                            "The quick brown fox jumps over the lazy white dog.");
            x.closeTag();
            x.closeTag();
            x.openTag("ElementSix");
            x.writeAttribute("attr1ForElSix", "ki");
            x.writeAttribute("attr2ForElSix", "chi");
            x.writeAttribute("attr3ForElSix", "xi");
            x.writeAttribute("attr4ForElSix", "omega");
            x.writeCharData("Text data for element six.  Now is the time for all good men" +
                            " to come to the aid of the party.\n" + 
                            "The quick brown fox jumps over the lazy white dog.");
            x.closeTag();
            x.openTag("seven"); x.openTag("eight"); x.closeTag(); x.closeTag();

            System.out.println(s.toString());
        }
        catch (Exception ex) { System.err.println(ex); ex.printStackTrace(System.err); }
    }
    
}
