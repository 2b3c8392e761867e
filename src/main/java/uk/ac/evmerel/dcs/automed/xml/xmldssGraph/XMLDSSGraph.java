package uk.ac.evmerel.dcs.automed.xml.xmldssGraph;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents an XML document as a graph. This is used to test whether it has
 * only one entry point, so that a tree is generated. 
 * */
public class XMLDSSGraph {
	/**The pre-defined entry point of the document (graph), if the graph is a tree*/
	private XMLDSSGraphElement entryPoint;
	/**A list containing all graph items*/
	private LinkedList elements = new LinkedList();
	/**Receives an XML document and makes it be an XMLGraphDSS. It builds 
	 * the nodes into the graph.
	 * @param xmlDoc The XML document*/
	public XMLDSSGraph(Document xmlDoc) throws XMLDSSGraphException {
		/*the first thing added to a schemaTransitionGraph is its entry point*/
		XMLDSSGraphElement firstNode = new XMLDSSGraphElement(xmlDoc.getDocumentElement().getAttribute("AutoMedID"));
		// The root is added with no parent, so getElementDepth gives it depth 0.
		addElement(firstNode, null);
		// The entry point must be added before this call, since setEntryPoint rejects any element
		// not yet in the list.
		setEntryPoint(firstNode);
		addAttributes(xmlDoc.getDocumentElement(), firstNode);
		treatChildren(xmlDoc.getDocumentElement(), firstNode);
	}
	/**
	 * Anything that is not an element goes to addText, which keeps only text and CDATA. Comments
	 * and PIs are dropped.
	 */
	private void treatChildren(Node parent, XMLDSSGraphElement parentGraphElement) throws XMLDSSGraphException{
		NodeList children = parent.getChildNodes();
		for (int i=0; i<children.getLength();i++){
			Node child = children.item(i);
			if (child.getNodeType()==Node.ELEMENT_NODE){
				treatElement(child, parentGraphElement);
			}
			else{
				addText(child, parentGraphElement);
			}
		}
		
	}
	
	private void treatElement(Node element, XMLDSSGraphElement parentGraphElement) throws XMLDSSGraphException{
		XMLDSSGraphElement addedElement = new XMLDSSGraphElement(((Element)element).getAttribute("AutoMedID"));
		addElement(addedElement, parentGraphElement);
		addAttributes(element, addedElement);
		treatChildren(element, addedElement);
	}
	/** Adds a graph element to those of the graph.
	 * @param toAdd The element being added to the list
	 * @param toSetParent The parent the element being added*/
	public void addElement(XMLDSSGraphElement toAdd, XMLDSSGraphElement toSetParent) throws XMLDSSGraphException{
		// Adding to the list is what lets setEntryPoint and getElement find the element later.
		toAdd.setOwnerGraph(this);
		toAdd.setParent(toSetParent);
		//following line adds the graph element, if any, as one of the parent's children.
		if (toSetParent!=null) toSetParent.addChild(toAdd);
		// Only elements go in this list. Text children live only in their parent's children.
		elements.add(toAdd);
	}
	
	private void addAttributes(Node element, XMLDSSGraphElement nodeToReceive){
		if (element.hasAttributes()){
			NamedNodeMap attrs = element.getAttributes();
			for (int i=0; i<attrs.getLength();i++){
				// Every attribute is recorded, AutoMedID included; printGraphNodes hides AutoMedID
				// when printing.
				nodeToReceive.addAttribute(attrs.item(i).getNodeName());
			}
		}
	}
 	/**
 	 * Text children are added to the parent's children but not to the graph's element list.
 	 */
 	private void addText(Node textNode, XMLDSSGraphElement parentGraphElement) throws XMLDSSGraphException{
		// type 1 marks a text node, type 2 a CDATA section
		if (textNode.getNodeType()==Node.TEXT_NODE){
			parentGraphElement.addChild(new XMLDSSGraphText(parentGraphElement, 1));
		}
		else if (textNode.getNodeType()==Node.CDATA_SECTION_NODE){
			parentGraphElement.addChild(new XMLDSSGraphText(parentGraphElement, 2));
		}
	}
	
	/**
	 * Gets the list of elements in this XMLDSSGraph
	 * @return This XMLDSSGraph's list of elements
	 */
	public LinkedList getElements() {
		return elements;
	}
	/**Gets the element in the graph by its nodeName, or null if not found.
	 * @param theElemName the nodeName of the element to be returned*/
	public XMLDSSGraphElement getElement(String theElemName) throws XMLDSSGraphException{
		// Linear scan that returns the first match, so on a duplicate name the earlier element
		// wins.
		for (int i=0;i<elements.size();i++){
			XMLDSSGraphElement currElem = (XMLDSSGraphElement)elements.get(i);
			if (currElem.getNodeName().equals(theElemName)) return currElem;
		}
		return null;
	}
	
	/**
	 * Gets XMLDSSGraph's entry point
	 * @return XMLDSSGraph's entry point
	 */
	public XMLDSSGraphElement getEntryPoint() {
		return entryPoint;
	}
	/**
	 * Sets the XMLDSSGraph's entry point
	 * @param entryPoint the entry point
	 * @throws XMLDSSGraphException
	 */
	public void setEntryPoint(XMLDSSGraphElement entryPoint) throws XMLDSSGraphException {
		// Reference membership in the list is required; an element not yet added throws.
		if (elements.contains(entryPoint)) this.entryPoint = entryPoint;
		else throw new XMLDSSGraphException("Cannot set entry point, "+
			"since XMLDSSGraph does not contain XMLDSSGraphElement "+entryPoint.getNodeName());
	}
	/**
	 * Verifies if the graph is a tree, to be visited. 
	 * @return true if it is a tree ( no cycles ), false otherwise.
	 */
	public boolean isTree() {
		// From each element, searches its descendants and fails if the element is reached again,
		// which would mean a cycle. Text children are skipped because they have no children. Each
		// element is searched from scratch, so the cost grows with the number of elements times
		// the subtree sizes.
		for (int i=0;i<elements.size();i++) {
			LinkedList toVisit = new LinkedList();
			XMLDSSGraphElement currElem = (XMLDSSGraphElement)elements.get(i);
			toVisit.addAll(currElem.getChildren());
			while (!toVisit.isEmpty()){
				LinkedList tempToVisit = new LinkedList();
				if (toVisit.getFirst().getClass()==XMLDSSGraphElement.class){
					XMLDSSGraphElement theElem = (XMLDSSGraphElement)toVisit.removeFirst();
					if (theElem==currElem) return false;
					tempToVisit.addAll(theElem.getChildren());
					toVisit.addAll(tempToVisit);
				}
				else toVisit.removeFirst();
			}
			
		}
		return true;
	}
	/**Prints tree structure of the graph from its entry point, if the graph is a tree, 
	 * or throw an exception if it is not
	 * @param stream the PrintStream to print them out*/
	public void printTree(PrintStream stream) throws XMLDSSGraphException{
		if (isTree()){ 
			stream.println();
			System.out.println("sam: "+entryPoint);
			printTreeNode(entryPoint, 0, stream);
			
			stream.println();
		}
		else throw new XMLDSSGraphException("Not a tree.");
	}
	/**
	 * Text children are printed but not descended into; only elements recurse.
	 */
	private void printTreeNode(Object node, int level, PrintStream stream) throws XMLDSSGraphException{
		stream.println();
		if (level!=0) for (int i=0;i<level;i++) stream.print("    ");
		else stream.print("o\ufffd\ufffd\ufffd");
		if (level!=0) stream.print(" o"+"\ufffd\ufffd\ufffd");
		stream.print(node);
		XMLDSSGraphElement nodeElem;
		if (node.getClass()==XMLDSSGraphElement.class){
			nodeElem = (XMLDSSGraphElement)node;
			LinkedList children = nodeElem.getChildren();
			for (int i=0;i<children.size();i++)	printTreeNode(children.get(i), level+1, stream);
		}
	}
	public void drawTree(){
		if (isTree()){ 
			
		}
	}
	/**Prints the elements of the graph. 
	 * @param stream the PrintStream to print them out*/
	public void printGraphNodes(PrintStream stream)	throws XMLDSSGraphException{
		XMLDSSGraphElement currElem = null;
		for (int i=0;i<elements.size();i++){
			currElem = (XMLDSSGraphElement)elements.get(i);
			stream.print("Graph item: "+currElem.getNodeName());
			if (entryPoint == currElem ) stream.println(" (entrypoint)");
			else stream.println();
			Iterator iter = currElem.getAttributes().iterator();
			while (iter.hasNext()) {
				XMLDSSGraphAttribute attr = (XMLDSSGraphAttribute)iter.next();
				if (!attr.getName().equals("AutoMedID"))
					stream.println("  - attribute: "+attr.getName());
			}
			Iterator iter2 = currElem.getChildren().iterator();
			while (iter2.hasNext()) {
				Object aux = iter2.next();
				if (aux.getClass()==XMLDSSGraphElement.class)
					stream.println("  - element: "+((XMLDSSGraphElement)aux).getNodeName());
				else if (aux.getClass()==XMLDSSGraphText.class){
					stream.println("  - text: "+((XMLDSSGraphText)aux).getType());
				}
				else
					throw new XMLDSSGraphException("Unexpected class: "+aux.getClass().getName());

			}
		}
	}
	/**
	 * Verifies paths between supposedParent and supposedChild
	 * @param supposedChild The supposed child
	 * @param supposedParent The supposed parent
	 * @param elementsPathTopDown A list which receives the elements on the 
	 * path from the common ancestor (or supposedParent) down to supposedChild.
	 * @param elementsPathBottomUp A list which receives the elements on the 
	 * path from supposedParent up to the common ancestor (or supposedChild).
	 * @return an int as follows: 
	 * 1. supposedParent is an ancestor of (or the same as) supposedChild
	 * 2. supposedChild is an ancestor of supposedParent
	 * 3. Both are connected, but in a transference way: supposedParent < 
	 * supposedChild, in the path to the common ancestors.
	 * 4. Both are connected, but in a transference way: supposedParent > 
	 * supposedChild, in the path to the common ancestors.
	 * 5. Both are connected, but in a transference way: supposedParent = 
	 * supposedChild, in the path to the common ancestors.
	 */
	public int findPath(XMLDSSGraphElement supposedChild, 
		XMLDSSGraphElement supposedParent, LinkedList elementsPathTopDown, 
		LinkedList elementsPathBottomUp) {
		// Finds the path between two elements through their parent links. Both must be in the same
		// tree or the ancestor walk fails at null.
		int depthSupposedChild;
		int depthSupposedParent;
		
		depthSupposedParent = getElementDepth(supposedParent);
		depthSupposedChild = getElementDepth(supposedChild);	
		System.out.println("supposedParent: "+supposedParent+" "+depthSupposedParent);
		System.out.println("supposedChild: "+supposedChild+" "+depthSupposedChild);		
		
		XMLDSSGraphElement walkingParent = supposedParent;
		XMLDSSGraphElement walkingChild = supposedChild;
		// First lifts the deeper side up to the shallower one's depth. Example: parent at depth 3
		// and child at depth 1 means two steps up from the parent.
		if (depthSupposedParent >= depthSupposedChild) {
			// Walking at supposed parent's structure to get to the same depth.
			for (int i=0;i<(depthSupposedParent-depthSupposedChild);i++ ) 
				walkingParent=walkingParent.getParent();
		}
		else {
			// Walking at supposed child's structure to get to the same depth.
			for (int i=0;i<(depthSupposedChild-depthSupposedParent);i++ ) {
				walkingChild=walkingChild.getParent();
				System.out.println("got parent "+walkingChild);		
			}
		}
		/* Verifying whether supposed child or parent is in one of td the paths. */
		if (walkingParent==walkingChild) {
			if (depthSupposedParent <= depthSupposedChild) {
				XMLDSSGraphElement xde = supposedChild;
				// Walks up from the child and inserts at the front, so the list reads top-down
				// from supposedParent to supposedChild.
				for (; xde != supposedParent; xde = xde.getParent()) {
					/* Must invert the path if it's to a children. */
					elementsPathTopDown.addFirst(xde);
				}
				/* The parent was yet not added, since we are not walking on the 
				 * "supposed parent"'s parents.
				 */
				elementsPathTopDown.addFirst(xde);
				return 1;
			}
			else {
				XMLDSSGraphElement xde = supposedParent;
				for (; xde != supposedChild; xde = xde.getParent()) {
					elementsPathBottomUp.addLast(xde);
				}
				/* The child was yet not added, since we are not walking on the 
				 * "supposed child"'s parents. */
				elementsPathBottomUp.addLast(xde);
				return 2;
			}
		} 
		else {
			// Both walkers now share a depth, so stepping up together meets at the nearest common
			// ancestor.
			do {
				walkingParent=walkingParent.getParent();
				walkingChild=walkingChild.getParent();
			} while (walkingParent != walkingChild);
			XMLDSSGraphElement ancestor = walkingParent;
			XMLDSSGraphElement xde = supposedChild;
			for (; xde != ancestor; xde = xde.getParent()) {
				elementsPathTopDown.addFirst(xde);
			}
			/* The common ancestor heads the top-down path; the bottom-up
			 * path stops before it. */
			elementsPathTopDown.addFirst(xde);
			xde = supposedParent;
			for (; xde != ancestor; xde = xde.getParent()) {
				elementsPathBottomUp.addLast(xde);
			}
			// Depth comparison only picks the code; both paths are already filled.
			if (depthSupposedParent < depthSupposedChild) {
				/* There is a path for sure, but it's a transference one: parent < child.
				 */
				return 3;
			}
			else {
				if (depthSupposedParent > depthSupposedChild) {
					/* There is a path for sure, but it's a transference one: parent > child.
					 */
					return 4;
				}
				else {
					/* There is a path for sure, but it's a transference one: parent = child.
					 */
					return 5;
				}
			}
		}
	}
	/**Gets the "depth" of the graph element on the graph's tree, returning its 
	 * level regarding the entrypoint. If the entrypoint is passed, as parameter,
	 * it will return 0, obviously.
	 * @param xurl The node
	 * @return The distance between the entry point and the node passed as parameter
	 */
	private static int getElementDepth (XMLDSSGraphElement xurl) {
		// Recursive walk up to the root; a parent cycle would recurse until the stack overflows.
		XMLDSSGraphElement xde = xurl.getParent();
		if (xde == null)
			return 0;
		else
			return getElementDepth(xde)+1;
	}



	
}
