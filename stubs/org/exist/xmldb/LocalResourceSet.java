// Stand-in written for this project, part of the embedded XML:DB driver that replaces the
// eXist client (see DatabaseImpl): the result of a query.
package org.exist.xmldb;

import java.util.ArrayList;
import java.util.List;

import org.xmldb.api.base.ErrorCodes;
import org.xmldb.api.base.Resource;
import org.xmldb.api.base.ResourceIterator;
import org.xmldb.api.base.ResourceSet;
import org.xmldb.api.base.XMLDBException;

/**
 * The resources of a query result, one per item, in result order.
 */
final class LocalResourceSet implements ResourceSet {

	private final LocalCollection collection;
	private final List<Resource> resources = new ArrayList<Resource>();

	LocalResourceSet(LocalCollection collection) {
		this.collection = collection;
	}

	private int index(long i) throws XMLDBException {
		if (i < 0 || i >= resources.size())
			throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, "No resource " + i + " in a set of " + resources.size());
		return (int) i;
	}

	public Resource getResource(long index) throws XMLDBException {
		return resources.get(index(index));
	}

	public void addResource(Resource res) throws XMLDBException {
		resources.add(res);
	}

	public void addAll(ResourceSet other) throws XMLDBException {
		ResourceIterator i = other.getIterator();
		while (i.hasMoreResources())
			resources.add(i.nextResource());
	}

	public void removeResource(long index) throws XMLDBException {
		resources.remove(index(index));
	}

	/**
	 * @return an iterator over the resources as they are now
	 */
	public ResourceIterator getIterator() throws XMLDBException {
		final List<Resource> snapshot = new ArrayList<Resource>(resources);
		return new ResourceIterator() {
			private int next = 0;

			public boolean hasMoreResources() throws XMLDBException {
				return next < snapshot.size();
			}

			public Resource nextResource() throws XMLDBException {
				if (next >= snapshot.size())
					throw new XMLDBException(ErrorCodes.NO_SUCH_RESOURCE, "No more resources");
				return snapshot.get(next++);
			}
		};
	}

	/**
	 * @return one XML resource <code>&lt;resources&gt;...&lt;/resources&gt;</code> holding the
	 *		   content of every member in order, text results as text
	 */
	public Resource getMembersAsResource() throws XMLDBException {
		StringBuilder xml = new StringBuilder("<resources>");
		for (Resource res : resources) {
			Object content = res.getContent();
			String text = (content == null) ? "" : content.toString();
			boolean plain = res instanceof LocalXMLResource && ((LocalXMLResource) res).getKind() == LocalXMLResource.TEXT;
			if (plain)
				text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			xml.append(text);
		}
		xml.append("</resources>");
		return LocalXMLResource.forResult(collection, null, xml.toString(), LocalXMLResource.DOCUMENT, null);
	}

	public long getSize() throws XMLDBException {
		return resources.size();
	}

	public void clear() throws XMLDBException {
		resources.clear();
	}
}
