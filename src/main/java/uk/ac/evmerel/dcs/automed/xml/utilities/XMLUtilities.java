/*
 * Provides static helpers over W3C DOM trees: filtering children and text nodes, and depth, level
 * and path calculations that all measure depth from the document element as 0 through
 * getNodeDepth, plus statistics such as fan-out and maximum depth. Parsing methods build their
 * factories through getDBFactory, which turns off external entities, and on failure either return
 * null or end the process. Several builders write a one-element stub to a fixed file, parse it and
 * delete it to get a new document, then import content into it. Further helpers count steps along
 * schema transformation pathways, strip whitespace-only text, and define or fetch the "xml" model.
 */
package uk.ac.evmerel.dcs.automed.xml.utilities;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import uk.ac.evmerel.dcs.automed.qproc.QProcLogger;
import uk.ac.evmerel.dcs.automed.xml.XMLException;
import uk.ac.evmerel.dcs.automed.xml.wrappers.XMLSchemaValidator;
import uk.ac.ic.doc.automed.NotFoundException;
import uk.ac.ic.doc.automed.reps.Construct;
import uk.ac.ic.doc.automed.reps.Model;
import uk.ac.ic.doc.automed.reps.Schema;
import uk.ac.ic.doc.automed.reps.Transformation;

/**
 * This is a utility class that provides common XML operations.
 */

public class XMLUtilities {
	/**
	 * The writeDOM serializers use these settings; since they also omit the XML declaration, the
	 * version is not written and the encoding governs how characters become bytes.
	 */
	private final static String XML_VERSION  = "1.0";
	private final static String XML_ENCODING = "UTF-8";

	/**
	 * Returns a list of Element nodes that are children of the specified Elemnt
	 * @param parent an Elemnet
	 * @return a list of Element nodes that are children of the specified Elemnt
	 */
	public static LinkedList getElementChildren(Element parent) {

		// Only direct children are scanned, and the result is a separate list, so changing the
		// list does not touch the DOM.
		NodeList list	      = parent.getChildNodes();
		LinkedList elementList = new LinkedList();
		for(int i=0; i < list.getLength(); i++)
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
				elementList.add(list.item(i));

		return elementList;
	}

	/**
	 * Returns a list of child elements of the specified Element, specifically those with the specified name.
	 * @param parent an Element
	 * @param name	name of the child Elements to return
	 * @return  a list of Element nodes that are children of the specified Elemnt, have the specified name
	 */
	public static LinkedList getElementChildren(Element parent, String name) {
		NodeList	list	 = parent.getChildNodes();
		LinkedList elementList = new LinkedList();
		for(int i=0; i < list.getLength(); i++)
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
				if (list.item(i).getNodeName().equals(name))
					elementList.add(list.item(i));

		return elementList;
	}

	/**
	 * Builds a slash path by prepending each node's name while climbing to the document node, then
	 * drops the first ten characters, the "/#document" step the document node contributes. For
	 * element b under root a, exp becomes "/#document/a/b" and the result is "/a/b". The element
	 * must be attached to a document.
	 */
	public static String getElementPathExpression(Element el) {
		Node current = el;
		String exp    = "";
		do {
			exp = '/' + current.getNodeName() + exp;
			current = current.getParentNode();
		} while (current != null);

		return exp.substring(10);
	}

	/**
	 * Calculates the path between node A and node B, if such a path exists.
	 * This is achieved by simultaneously moving one step up the parent-child
	 * tree starting from children node A and children node B, and checking
	 * for whether the nodes have the same parent. When they do, we then
	 * construct the path between A and B (if A is at least as deep as B)
	 * or B and A (if B is deeper than A).
	 *
	 *
	 * @param A the first Node
	 * @param B the  second Node
	 * @param pathA a LinkedList object to store the Nodes of path when they belong to A
	 * @param pathB a LinkedList object to store the Nodes of path when they belong to B
	 * @return 1 - path from A up to its ancestor B, 2 - path from B up to its ancestor A, 3 - path through a common ancestor with A deeper than B, 4 - idem and B deeper than A, 5 - idem and A and B at the same depth
	 */
	public static int findPath(Node A, Node B, LinkedList pathA, LinkedList pathB) {
		// A_level holds the depth of B and B_level the depth of A, so the branch below lifts
		// whichever node is deeper until both sit at the same depth.
		int A_level = getNodeDepth(B);
		int B_level = getNodeDepth(A);
		Node currentA = A;
		Node currentB = B;
		if (A_level < B_level) {
			int eq = B_level - A_level;
			for (int k=0; k < eq; k++)
				currentA = currentA.getParentNode();
		}
		else {
			int eq = A_level - B_level;
			for (int k=0; k < eq; k++)
				currentB = currentB.getParentNode();
		}
		// Equal after lifting means one node is an ancestor of the other, or both are the same
		// node; for A == B the first branch runs, pathA gets only A and 1 is returned.
		if (currentA == currentB) {
			Node copy = B;
			// Here depth(B) <= depth(A), so B is the ancestor; adding at the front leaves pathA
			// ordered from B down to A.
			if (A_level <= B_level) {
				copy    = A;
				while (copy != B) {
					pathA.addFirst(copy);
					copy = copy.getParentNode();
				}

				pathA.addFirst(copy);
				return 1;
			}
			else {
				// A is the ancestor; pathB runs from B up to and including A.
				copy    = B;
				while (copy != A) {
					pathB.addLast(copy);
					copy = copy.getParentNode();
				}

				pathB.addLast(copy);
				return 2;
			}
		}

		// Neither is an ancestor, so both climb in step; being at equal depth, they reach their
		// common ancestor together, which requires both nodes to be in one tree.
		do {
			currentA = currentA.getParentNode();
			currentB = currentB.getParentNode();
		} while (currentA != currentB);

		Node commonParent = currentA;
		// pathA ends up ordered from the common ancestor down to A, including both.
		Node copy = A;
		while (copy != commonParent) {
			pathA.addFirst(copy);
			copy = copy.getParentNode();
		}

		pathA.addFirst(copy);

		// pathB runs from B up to, but not including, the common ancestor.
		copy = B;
		while (copy != commonParent) {
			pathB.addLast(copy);
			copy = copy.getParentNode();
		}

		// A_level < B_level means A is deeper. Siblings at depth 2 give 5; A at depth 3 under one
		// child of the root and B at depth 1 under another give 3.
		if (A_level < B_level)
			return 3;
		if (A_level > B_level)
			return 4;

		return 5;
	}

	/**
	 * Returns a list of the Nodes in the given level in the DOM
	 * @param root the root Node of the DOM
	 * @param level integer representation of the level to return
	 * @return a list of the Nodes in the given level in the DOM
	 */
	public static LinkedList getLevel(Node root, int level) {
		LinkedList list = new LinkedList();
		Node current;
		// A Document argument is replaced by its document element, so level 0 returns that element
		// alone and level 1 its children, matching getNodeDepth.
		if (root.getNodeType() == Node.DOCUMENT_NODE)
			current = ((Document) root).getDocumentElement();
		else
			current = root;

		XMLUtilities.helpGetLevel(list,current,level);

		return list;
	}

	/**
	 * Returns the direct Text and CDATA children of e in document order, or an empty list; the
	 * list is separate from the live NodeList, which lets collapseWhiteSpace remove nodes while
	 * iterating it.
	 */
	public static LinkedList getTextNodes(Element e) {
		LinkedList textChildrenList = new LinkedList();
		if (XMLUtilities.hasTextNodes(e)) {
			textChildrenList    = new LinkedList();
			NodeList childList = e.getChildNodes();
			for (int i=0; i < childList.getLength(); i++)
				if (XMLUtilities.isTextNode(childList.item(i)))
					textChildrenList.add(childList.item(i));
		}

		return textChildrenList;
	}

	/**
	 * Depth-first search that adds a node once its depth equals level and does not descend into
	 * it, so results come in document order; any node type matches, whitespace text included.
	 */
	private static void helpGetLevel(LinkedList levelList, Node current, int level) {
		if (level ==  XMLUtilities.getNodeDepth(current))
			levelList.addLast(current);
		else
			if (current.hasChildNodes()) {
			int childNodes                = XMLUtilities.getChildCount(current);
			NodeList childList = current.getChildNodes();
			for (int i=0; i < childNodes; i++)
				helpGetLevel(levelList,childList.item(i),level);
		}
	}

	/**
	 * Same search as getLevel but only Element nodes are collected.
	 */
	public static LinkedList getElementLevel(Node root, int level) {
		LinkedList list = new LinkedList();
		Node current;
		if (root.getNodeType() == Node.DOCUMENT_NODE)
			current = ((Document) root).getDocumentElement();
		else
			current = root;

		XMLUtilities.helpGetElementLevel(list,current,level);

		return list;
	}

	private static void helpGetElementLevel(LinkedList levelList, Node current, int level) {
		// A non-element at the target depth is not added, but its children are searched; being
		// deeper, none of them can match.
		if ((level == XMLUtilities.getNodeDepth(current)) && (current.getNodeType() == Node.ELEMENT_NODE))
			levelList.addLast(current);
        else
			if (current.hasChildNodes()) {
			int childNodes                = XMLUtilities.getChildCount(current);
			NodeList childList = current.getChildNodes();
			for (int i=0; i < childNodes; i++)
				helpGetElementLevel(levelList,childList.item(i),level);
		}
	}

	/**
	 * This method calculates the average fan-out of the DOM
	 */
	public static float getAverageFanOut(Document d) {
		// The walker is rooted at the document and nextNode never returns the root, so the
		// document node is left out of both totals while every node beneath it, text and comments
		// included, is counted. For <a><b/><c/></a> with no whitespace, child counts 2, 0, 0 give
		// 2/3.
		DocumentTraversal travall = (DocumentTraversal) d;
		TreeWalker treewalk = travall.createTreeWalker(d,
				NodeFilter.SHOW_ALL,
				null,
				false);
		Node root    = treewalk.getRoot();
		Node node    = null;
		float count = 0;
		float art   = 0;
		while ((node = treewalk.nextNode()) != null) {
			count ++;
			art += XMLUtilities.getChildCount(node);
		}

		// A Document with no children leaves count at 0, and float division then yields NaN rather
		// than an exception.
		return ( (float) ((float) art / count));
	}

	/**
	 * This method calculates the depth of the DOM
	 */
	public static int getDepth(Document d) {
		// Returns the greatest getNodeDepth among walked nodes: a lone document element gives 0,
		// and <a><b/></a> or <a>x</a> gives 1 because text nodes count too.
		DocumentTraversal travall = (DocumentTraversal) d;
		TreeWalker treewalk = travall.createTreeWalker(d,
				NodeFilter.SHOW_ALL,
				null,
				false);
		Node root	      = treewalk.getRoot();
		Node node	      = null;
		int level      = 0;
		int currentLevel = 0;
		while ((node = treewalk.nextNode()) != null) {
			int nLevel = XMLUtilities.getNodeDepth(node);
			if (nLevel > currentLevel)
				currentLevel = nLevel;
		}
		return currentLevel;
	}

	/**
	 * Counts ancestors and subtracts one, so the document element is at depth 0 and its children
	 * at 1; the document node also returns 0, and a node with no parent, such as a detached
	 * element, gets -1.
	 */
	public static int getNodeDepth(Node n) {
		int level = 0;
		Node pointer = n;
		if (n.getNodeType() == Node.DOCUMENT_NODE)
			return 0;

		while ((pointer = pointer.getParentNode()) != null)
			level++;

		return level -1;
	}
	/**
	 * This method returns the number of children of the Node n
	 */
	public static int getChildCount(Node n) {
		// hasChildNodes guarantees a first child, so counting starts at one and follows sibling
		// links from there.
		if (n.hasChildNodes()) {
			int childCount = 0;
			Node current   = n.getFirstChild();
			childCount ++;
			while ((current = current.getNextSibling()) != null)
				childCount++;

			return childCount;
		}
		else
			return 0;
	}

	/**
	 * This method returns the number of child Element nodes that the Node n has
	 */
	public static int getElementChildCount(Node n) {
		// The do-while reads the first child without a null check because hasChildNodes has
		// already confirmed one exists.
		if (n.hasChildNodes()) {
			int childCount = 0;
			Node current   = n.getFirstChild();

			do {
				if (current.getNodeType() == Node.ELEMENT_NODE)
					childCount ++;
			} while ((current = current.getNextSibling()) != null);

			return childCount;
		}
		else
			return 0;
	}

	/**
	 * Counts direct Text and CDATA children, the same set getTextNodes returns.
	 */
	public static int getTextChildCount(Node n) {
		if (n.hasChildNodes()) {
			int childCount = 0;
			Node current   = n.getFirstChild();

			do {
				if (XMLUtilities.isTextNode(current))
					childCount ++;
			} while ((current = current.getNextSibling()) != null);

			return childCount;
		}
		else
			return 0;
	}

	/**
	 *  This method returns the "number" of the Node n as a child of its parent
	 *
	 *  @param n a Node
	 *  @return the child order of Node n
	 */
	public static int getNodeOrder(Node n) {
		// Positions are 1-based over siblings of every type, whitespace text included; a null node
		// gives 0, and any other node must have a parent.
		if (n == null) return 0;
		Node current = n.getParentNode().getFirstChild();
		int order = 0;
		order ++;
		while (current != n) {
			current = current.getNextSibling();
			order ++;
		}
		return order;
	}

	/**
	 * Returns the 1-based position of n among its parent's Text and CDATA children; for children
	 * [text, element, cdata], the cdata node gives 2.
	 */
	public static int getTextNodeOrder(Node n) throws XMLException {
		if (!XMLUtilities.isTextNode(n))
			throw new XMLException("Was expecting a text node!");
		Node current = n.getParentNode().getFirstChild();
		int count    = 0;
		if (XMLUtilities.isTextNode(current))
			count ++;
		while (current != n) {
			current = current.getNextSibling();
			if (XMLUtilities.isTextNode(current))
				count ++;
		}
		return count;
	}

	/**
	 * Returns the 1-based position of n among its parent's element children; for children [text,
	 * b, text, c], c gives 2.
	 */
	public static int getElementNodeOrder(Element n) throws XMLException {
		int order   = 0;
		Node current = n.getParentNode().getFirstChild();
		if (current.getNodeType() == Node.ELEMENT_NODE)
			order ++;

		while (current != n) {
			current = current.getNextSibling();
			if (current.getNodeType() == Node.ELEMENT_NODE)
				order ++;
		}

		return order;
	}

	/**
	 * CDATA sections count as text here; isPCDataNode and isCDataNode tell the two kinds apart.
	 */
	public static boolean isTextNode(Node n) {
		if ((n.getNodeType() == Node.TEXT_NODE) || (n.getNodeType() == Node.CDATA_SECTION_NODE))
			return true;
		else
			return false;
	}

	public static boolean isPCDataNode(Node n) {
		if (n.getNodeType() == Node.TEXT_NODE)
			return true;
		else
			return false;
	}

	public static boolean isCDataNode(Node n) {
		if (n.getNodeType() == Node.CDATA_SECTION_NODE)
			return true;
		else
			return false;
	}

	public static boolean isElementNode(Node n) {
		if (n.getNodeType() == Node.ELEMENT_NODE)
			return true;
		else
			return false;
	}

	/**
	 * True when any direct child is Text or CDATA, even if it holds only whitespace.
	 */
	public static boolean hasTextNodes(Element e) {
		if (e.hasChildNodes()) {
			NodeList childList = e.getChildNodes();
			for (int i=0; i < childList.getLength(); i++)
				if (XMLUtilities.isTextNode(childList.item(i)))
					return true;
			return false;
		}
		else
			return false;

	}

	/**
	 * Writes "<nodeName/>" to a fixed file in the working directory, parses it without validation
	 * and deletes it. nodeName is inserted unescaped, so it must be a valid XML name, or
	 * parseFile's SAXException handler ends the process; other parse failures return null.
	 */
	public static Document getEmptyDOM(String nodeName) throws IOException {
		File file       = new File("AutoMedDTDTempFile");
		FileWriter out = new FileWriter(file);
		file.isHidden();
		String xml = "<"+nodeName+"/>";
		out.write(xml);
		out.flush();
		out.close();
		Document doc = parseFile(file.getAbsolutePath(),false);
		file.delete();
		return doc;
	}

	/**
	 * This method returns the document parsed from XMLFile
	 */
	public static Document parseFile(String XMLFile, boolean validate) {
		DocumentBuilderFactory factory = getDBFactory();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Validation runs on the same argument before parsing, and a validation failure ends
			// the process with status -1.
			if (validate) {
				XMLSchemaValidator validator = new XMLSchemaValidator();
				try {
					validator.validateSchema(XMLFile);
				} catch (XMLException e) {
					e.printStackTrace();
					System.exit(-1);
				}
			}

			Document d = builder.parse(XMLFile);

			return d;
		} catch (UTFDataFormatException e) {
			System.err.println("Problem while parsing XML document: check that it escapes all special characters.");
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			System.exit(-1);
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Same flow as parseFile but parses the text itself through a StringReader; the string is also
	 * what the validator receives.
	 */
	public static Document parseString(String theString, boolean validate) {
		DocumentBuilderFactory factory = getDBFactory();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			if (validate) {
				XMLSchemaValidator validator = new XMLSchemaValidator();
				try {
					validator.validateSchema(theString);
				} catch (XMLException e) {
					e.printStackTrace();
					System.exit(-1);
				}
			}
			StringReader reader = new StringReader(theString);
			Document d = builder.parse(new InputSource(reader));
			return d;
		} catch (UTFDataFormatException e) {
			System.err.println("Problem while parsing XML document: check that it escapes all special characters.");
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			System.exit(-1);
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * This method returns the document parsed from XMLFile with namespaceUtils aware
	 */
	public static Document parseFileNS(String XMLFile, boolean validate) {
		// getDBFactory already enables namespace awareness, so this ends with the same factory
		// settings as parseFile.
		DocumentBuilderFactory factory = getDBFactory();
		factory.setNamespaceAware(true);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			if (validate) {
				XMLSchemaValidator validator = new XMLSchemaValidator();
				try {
					validator.validateSchema(XMLFile);
				} catch (XMLException e) {
					e.printStackTrace();
					System.exit(-1);
				}
			}

			Document d = builder.parse(XMLFile);

			return d;
		} catch (UTFDataFormatException e) {
			System.err.println("Problem while parsing XML document: check that it escapes all special characters.");
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			System.exit(-1);
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * String counterpart of parseFileNS, with the same handling of validation and errors.
	 */
	public static Document parseStringNS(String theString, boolean validate) {
		DocumentBuilderFactory factory = getDBFactory();
		factory.setNamespaceAware(true);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			if (validate) {
				XMLSchemaValidator validator = new XMLSchemaValidator();
				try {
					validator.validateSchema(theString);
				} catch (XMLException e) {
					e.printStackTrace();
					System.exit(-1);
				}
			}
			StringReader reader = new StringReader(theString);
			Document d = builder.parse(new InputSource(reader));
			return d;
		} catch (UTFDataFormatException e) {
			System.err.println("Problem while parsing XML document: check that it escapes all special characters.");
			e.printStackTrace();
			return null;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			System.exit(-1);
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Serializes the document into the destination file.
	 *
	 * @param doc the document to be serialized
	 * @param destination the destination file
	 */
	public static void writeDOM(Document doc, File destination) {
		// Only the document element is written, so a doctype and any comments or processing
		// instructions outside the root are dropped.
		writeDOM(doc.getDocumentElement(),destination);
	}

	/**
	 * Serializes the node into the destination file
	 *
	 * @param node
	 * 			the node to be serialized
	 * @param destination
	 * 			the destination file
	 */
	public static void writeDOM(Node node, File destination) {
		try {
			// The destination is created or truncated before serializing, so a failure leaves an
			// empty or partial file; every exception, including a ClassCastException for a
			// non-element node, is printed, not thrown.
			FileOutputStream fout = new FileOutputStream(destination);
			OutputFormat format = new OutputFormat();
			format.setEncoding(XML_ENCODING);
			format.setVersion(XML_VERSION);
			// Output starts directly with the element; without a declaration, XML parsers default
			// to UTF-8, which matches XML_ENCODING.
			format.setOmitXMLDeclaration(true);
			XMLSerializer serial = new XMLSerializer(fout, format);
			serial.serialize((Element) node);
			fout.flush();
			fout.close();
		} catch (Exception e) {
			System.out.println("Unable to serialize file!");
			e.printStackTrace();
		}
	}

	public static void writeDOM(Document doc, String destination) {
		writeDOM(doc, new File(destination));
	}

	public static void writeDOM(Document doc, String destinationdir, String destinationfilename) {
		// The parts are joined with no separator, so destinationdir needs its trailing one: "out/"
		// and "a.xml" give "out/a.xml".
		writeDOM(doc,  destinationdir + destinationfilename);
	}

	/**
	 * Returns a new document whose root has el's qualified name and, for a prefixed element, the
	 * matching xmlns declaration; el's attributes and children are not copied. The stub file is
	 * deleted after parsing, and any failure returns null.
	 */
	public static Document createDOMDocument(Element el, String destinationdir, String destinationfilename) {
		try {
			File f   = new File(destinationdir+destinationfilename);
			FileWriter fw = new FileWriter(f);
			if (el.getPrefix() == null)
				fw.write("<" + el.getNodeName() + "/>");
			else
				fw.write("<" + el.getNodeName() + " xmlns:" + el.getPrefix() + "=\"" + el.getNamespaceURI() + "\"/>");

			fw.flush();
			fw.close();
			DocumentBuilderFactory factory = getDBFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(f);
			f.delete();
			return doc;
		} catch (Exception e) {
			System.out.println("Unable to create file!");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies a document in three steps: a bare root through createDOMDocument using
	 * NodeUtilityTempFile.xml in the working directory, then the root's attributes, then deep
	 * imports of each root child in order.
	 */
	public static Document duplicateDOM(Document toBeDuplicated) {
		Document doc = createDOMDocument(toBeDuplicated.getDocumentElement(),"","NodeUtilityTempFile.xml");
		Element  copiedRoot = doc.getDocumentElement();
		Node    root    = toBeDuplicated.getDocumentElement();
		NamedNodeMap attrList = root.getAttributes();
		for (int j=0; j < attrList.getLength(); j++) {
			Attr currentAttr = (Attr) root.getAttributes().item(j);
			// Unprefixed attributes are copied by name and value; prefixed ones are imported,
			// except the one whose local name equals the root's prefix, which for root p:doc is
			// xmlns:p, already declared by the stub.
			if (currentAttr.getPrefix() == null)
				copiedRoot.setAttribute(currentAttr.getNodeName(), currentAttr.getNodeValue());
			else
				if (!currentAttr.getLocalName().equals(root.getPrefix()))
				copiedRoot.setAttributeNode((Attr) doc.importNode(currentAttr, false));
		}

		// importNode with deep set copies each subtree into doc, leaving the source document as it
		// was.
		NodeList nodeList = root.getChildNodes();
		for (int i=0; i<nodeList.getLength(); i++)
			copiedRoot.appendChild(doc.importNode(nodeList.item(i), true));

		return doc;
	}

	public static Document duplicateDOM(String filename, boolean validate) {
		// Parsing goes through parseFile, so malformed input or a failed validation ends the
		// process.
		Document toBeDuplicated = parseFile(filename, validate);
		return duplicateDOM(toBeDuplicated);
	}

	/**
	 * Wraps a copy of the old root in a new element: for document <a/> and name wrapper the result
	 * is <wrapper><a/></wrapper>. Nodes outside the old root are not carried over, and any failure
	 * returns null.
	 */
	public static Document addGenericRoot(Document toBeIncluded, String rootElementName) {
		try {
			File file       = new File("AutoMedXMLTempFile");
			FileWriter out = new FileWriter(file);
			file.isHidden();
			String xml = "<"+rootElementName+"/>";
			out.write(xml);
			out.flush();
			out.close();
			DocumentBuilderFactory factory = getDBFactory();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(file);
			file.delete();
			Element old    = toBeIncluded.getDocumentElement();
			Element copied = doc.getDocumentElement();
			copied.appendChild(doc.importNode(old, true));
			return doc;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each call builds a new namespace-aware factory, so no caller's settings reach another; if
	 * the parser rejects an entity feature, the error is printed and the factory is returned
	 * without it.
	 */
	private static DocumentBuilderFactory getDBFactory() {
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		fact.setNamespaceAware(true);
		// do not resolve external entities while parsing
		try {
			fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return fact;
	}

	/**
	 * Counts schemas along two walks that each follow the first transformation of the current
	 * schema, starting from 1 and logging each transformation followed. From the source, every
	 * visited schema is counted and the walk stops after crossing a transformation whose action
	 * from the current schema is 6, or on returning to a schema already seen. If both schemas
	 * start with such a transformation, the result is 2.
	 */
	public static int listTransformationPathway(int fromSchemaId, int toSchemaId) {
		Logger log = QProcLogger.getLogger();
		int count    = 1;
		log.finest("Transformation pathway from "+Schema.getKnownSchema(fromSchemaId).getName()+" to "+Schema.getKnownSchema(toSchemaId).getName());
		try {
			Schema schema   = Schema.getSchema(fromSchemaId);
			Transformation[] T;
			ArrayList treated = new ArrayList();
			// The treated list ends the walk once it returns to a schema it has already visited.
			do {
				T = schema.getTransformations();
				log.finest(T[0].toString());
				treated.add(schema);
				count++;
				if (T[0].getActionFrom(schema) == 6) {
					schema = T[0].getOtherSchema(schema);
					break;
				}
				schema = T[0].getOtherSchema(schema);
			} while (!treated.contains(schema));
		} catch (NotFoundException e) { e.printStackTrace();}

		// A lookup failure in the first walk is printed and its partial count kept; this second
		// walk still runs.
		try {
			Schema schema   = Schema.getSchema(toSchemaId);
			Transformation[] T;
			ArrayList treated = new ArrayList();
			do {
				T = schema.getTransformations();
				// Unlike the first walk, the action-6 check comes before counting, so that step is
				// neither counted nor followed.
				if (T[0].getActionFrom(schema) == 6)
					break;
				log.finest(T[0].toString());
				treated.add(schema);
				count++;
				schema = T[0].getOtherSchema(schema);
			} while (!treated.contains(schema));
		} catch (NotFoundException e) { e.printStackTrace();}
		return count;
	}

	/**
	 * Counts the same way as listTransformationPathway, but looks schemas up by name and logs
	 * nothing.
	 */
	public static int getTransformationPathwayLength(String fromSchema, String toSchema) {
		int count    = 1;
		try {
			Schema schema   = Schema.getSchema(fromSchema);
			Transformation[] T;
			ArrayList treated = new ArrayList();
			do {
				T = schema.getTransformations();
				treated.add(schema);
				count++;
				if (T[0].getActionFrom(schema) == 6) {
					schema = T[0].getOtherSchema(schema);
					break;
				}
				schema = T[0].getOtherSchema(schema);
			} while (!treated.contains(schema));
		} catch (NotFoundException e) { e.printStackTrace();}

		try {
			Schema schema   = Schema.getSchema(toSchema);
			Transformation[] T;
			ArrayList treated = new ArrayList();
			do {
				T = schema.getTransformations();
				if (T[0].getActionFrom(schema) == 6) break;
				treated.add(schema);
				count++;
				schema = T[0].getOtherSchema(schema);
			} while (!treated.contains(schema));
		} catch (NotFoundException e) { e.printStackTrace();}
		return count;
	}

	/**
	 * Removes whitespace-only Text and CDATA children throughout an element's subtree, children
	 * first; null and non-element nodes are ignored. Whitespace is judged by String.trim, so any
	 * character up to U+0020 counts.
	 */
	public static void collapseWhiteSpace(Node e) throws XMLException {
		if (e == null) return;
		if (e.getNodeType() == Node.ELEMENT_NODE) {
			LinkedList elements = XMLUtilities.getElementChildren((Element) e);
			for (int i=0; i < elements.size(); i++)
				collapseWhiteSpace((Node) elements.get(i));
            // The text nodes are gathered into a separate list before removing, so a removal does
            // not shift which nodes the loop visits, as it would with a live NodeList.
            LinkedList text     = XMLUtilities.getTextNodes((Element) e);
			for (int i=0; i < text.size(); i++) {
				Node tn = (Node) text.get(i);
				String value = tn.getNodeValue();

				if (value.trim().equals("")) e.removeChild(tn);
			}
		}
	}

	/**
	 * Defines the "xml" model on first use and returns the stored one afterwards; any failure
	 * while defining it becomes a RuntimeException with a fixed message.
	 */
	public static Model getXMLModel() {
		Color backgroundColor = new Color(51,102,153);
		Color fontColor    = new Color(255,153,0);
		if (!Model.exists("xml"))
			try {
				Model model = Model.createModel("xml");
				model.setBackgroundColor(backgroundColor);
				model.setForegroundColor(backgroundColor);
				model.setTextColor(fontColor);

				// Constructs are created in dependency order: xmlElement and text exist before the
				// constructs whose reference schemes point at them, and xmlElementOrPCData exists
				// before xmlNestList.
				Construct nodeC = model.createConstruct("xmlElement",1,true);
				nodeC.addNodeNameScheme(true);

				Construct pcdata = model.createConstruct("text",1,true);
				pcdata.addNodeNameScheme(true);

				Construct edgeC = model.createConstruct("xmlAttribute",2,true);
				edgeC.addEdgeNameScheme(false);
				edgeC.addReferenceScheme(nodeC,true);
				edgeC.addNodeNameScheme(true);
				edgeC.addConstraintScheme(false);
				Construct elementorPCDATA = model.createConstruct("xmlElementOrPCData",5,false);
				elementorPCDATA.addReferenceScheme(nodeC,true);
				elementorPCDATA.addReferenceScheme(pcdata,true);
				Construct edgeN = model.createConstruct("xmlNestList",3,true);
				edgeN.addEdgeNameScheme(true);
				edgeN.addReferenceScheme(nodeC,true);
				edgeN.addReferenceScheme(elementorPCDATA,true);
				edgeN.addConstraintScheme(false);
				return model;
			} catch (Exception e) { throw new RuntimeException("Error defining XML model.");}
		else
			try {
				return Model.getModel("xml");
			} catch (NotFoundException e) { throw new RuntimeException("Model exists but cannot get it (?)"); }

	}

}
