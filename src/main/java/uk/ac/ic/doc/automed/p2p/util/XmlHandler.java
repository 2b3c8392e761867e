package uk.ac.ic.doc.automed.p2p.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import uk.ac.ic.doc.automed.util.Debugger;
import uk.ac.ic.doc.automed.util.Logger;

public class XmlHandler {

	public static Document parseFile(File file) {

		try {
			// FileNotFoundException is an IOException, so a missing file also returns null.
			return parseInputStream(new FileInputStream(file));
		} catch (IOException ex) {
			Logger.error(ex);
			return null;
		}
	}

	/**
	 * constructs a DOM document from the specified xml string
	 * 
	 * @param xmlDoc
	 *            (of the xml document to be created)
	 * @return null if there is a problem reading it, (or) the
	 *         resulted DOM document.
	 */
	public static Document parseString(String xmlDoc) {
		Document result = null;

		try {
			// Encoded as UTF-8, the encoding that asString's documents declare.
			ByteArrayInputStream is = new ByteArrayInputStream(xmlDoc.getBytes("UTF-8"));

			if (Debugger.atDebugLevel(10)) {
				Logger.debug(XmlHandler.class, "parseString()", "Xml document received: \n\n<<<<<\n" + xmlDoc
						+ ">>>>>\n\n");
			}

			// external entities and DTDs are not resolved for received documents
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// setFeature throws ParserConfigurationException when the parser lacks a feature. That
			// exception is caught below, and null is returned.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			result = factory.newDocumentBuilder().parse(is);
			// normalize merges adjacent text nodes and drops empty ones, so each run of text is
			// read as a single node.
			result.normalize();
		} catch (SAXException ex) {
			Logger.error(ex);
		} catch (IOException ex) {
			Logger.error(ex);

		} catch (ParserConfigurationException ex) {
			Logger.error(ex);
		}

		return result;
	}

	private static String readInString(InputStream is, int length) throws IOException {

		// The full length is allocated up front, which is 1,000,000 bytes on each call from
		// parseInputStream.
		byte[] buffer = new byte[length];
		int offset = 0;
		int size = length;
		int read = 0;

		while (((read = is.read(buffer, offset, size - offset)) != -1) && ((offset += read) < size)) {
		};

		// The result holds only the bytes actually read, decoded with the platform default
		// charset.
		String substring = new String(buffer, 0, offset);

		return substring;
	}

	/**
	 * creates an XML document from the specified inputstream
	 * 
	 * @param is
	 *            the specified stream
	 * @return null if there is a problem reading it, (or) the
	 *         resulted DOM document.
	 */
	public static Document parseInputStream(InputStream is) {
		try {
			// Input longer than 1,000,000 bytes is cut at that length before parsing.
			return parseString(readInString(is, 1000000));
		} catch (IOException ex) {
			Logger.error(ex);
			return null;
		}
	}

	/**
	 * serializes the specified Document to the specified outputstream
	 * 
	 * @param doc
	 *            the xml document to be serialized.
	 * @param outputStream
	 *            the specified outputstream
	 */
	public static void serialize(Document doc, OutputStream outputStream) throws IOException {

		OutputFormat format = new OutputFormat(doc);
		// Output is indented by 4 spaces.
		format.setIndent(4);
		// "\n" is used whatever the platform line separator is.
		format.setLineSeparator("\n");
		XMLSerializer serial = new XMLSerializer(outputStream, format);
		serial.serialize(doc);
	}

	/**
	 * returns the specified Document as a string
	 * 
	 * @param doc
	 *            the xml document to be serialized.
	 * @return a string representation of the doc, (or) null if there is
	 *         any problem serializing it.
	 */
	public static String asString(Document doc) {
		ByteArrayOutputStream baos;

		try {
			baos = new ByteArrayOutputStream();
			serialize(doc, baos);
			// The serializer writes UTF-8.
			return baos.toString("UTF-8");
		} catch (IOException ex) {
			Logger.error(ex);
			return null;
		}
	}

	public static Document newDocument() {
		try {
			// A ParserConfigurationException is logged and null is returned.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			Logger.error(e);
			return null;
		}
	}

}
